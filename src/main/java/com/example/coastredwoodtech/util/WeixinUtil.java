/*
 * Holds one static WeChat Open SDK handle and turns plain text into SDK requests and responses
 * sent through it. regToWx must run first: it creates the handle and registers the app ID, and
 * every send method reads the shared api field afterwards. sendReqToWX shares text to a chat,
 * sendRespToWX replies to a message request that came from WeChat, and authReqToWX starts a login
 * authorisation and returns whether the SDK accepted it.
 */
package com.example.coastredwoodtech.util;

import android.content.Context;

import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeixinUtil {
    /**
     * Null until regToWx runs, so calling a send method earlier throws NullPointerException; a
     * later regToWx call replaces the handle.
     */
    private static IWXAPI api;
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String App_Secret = "YOUR_WECHAT_APP_SECRET";

    public static void regToWx(Context context) {
        // The true argument makes the SDK check this app's signature.
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void sendReqToWX(String text){
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // WXSceneSession targets a chat conversation rather than Moments or favourites.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        // 调用api接口发送数据到微信
        api.sendReq(req);

    }

    public static void sendRespToWX(String text){
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = text;

        // 构造一个Resp
        GetMessageFromWX.Resp resp= new GetMessageFromWX.Resp();
        // A reply goes out through sendResp rather than sendReq because it answers a request that
        // WeChat sent to this app.
        resp.message = msg;

        // 调用api接口发送数据到微信
        api.sendResp(resp);

    }

    public static void authRespToWX(String text){
    }
    public static Boolean authReqToWX(String text){
        //初始化一个WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;

        SendAuth.Req req = new SendAuth.Req();
        // snsapi_userinfo asks to read the user's profile; state comes back unchanged in the
        // authorisation response so it can be matched there.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";

        return api.sendReq(req);

    }


    /**
     * 获取微信的api
     * @return IWXAPI
     */
    public static IWXAPI getWXApi() {
        return api;
    }

    /**
     * 获取APP_ID
     * @return String
     */
    public static String getAppId() {
        return APP_ID;
    }

    /**
     * 获取App_Secret
     * @return String
     */
    public static String getAppSecret() {
        return App_Secret;
    }
}

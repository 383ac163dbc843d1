/*
 * Keeps one shared WebSocket connection to the server. Outgoing data is wrapped by packMessage
 * into JSON with pi_serial_id, cmd and data, UTF-8 encoded and sent as a binary frame. Incoming
 * binary frames are decoded, dispatched by cmd and re-published as local broadcasts with their
 * fields copied into a Bundle. All state is static: the client, the sendable flag, the user sent
 * at login and with each heartbeat, the context used for toasts and broadcasts, and the time of
 * the last pong. setContext and set_user need to be called before connecting, since onOpen
 * immediately sends a login with _user.
 */
package com.example.coastredwoodtech.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.service.HeartbeatService;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.Date;
import java.util.Iterator;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyClient extends WebSocketClient {
    /**
     * Sent as the data of both the login and the heartbeat messages.
     */
    private static String _user;
    private static WebSocketClient webSocketClient;
    private static final String serverUri = CmdContent.WS_SERVER_URL + "/cws";
    private static String TAG = "EmptyClient";
    /**
     * True while the client is taken to be connected; sendMessage uses it to decide whether to
     * reconnect before sending.
     */
    private static boolean isSendAble = false;

    @SuppressLint("StaticFieldLeak")
    private static Context mContext;

    /**
     * Wall-clock ms of the last sign of life from the server, set on open and on each heartbeat
     * reply; HeartbeatService compares it with its ping time.
     */
    private static long pongDate;

    private EmptyClient(URI serverUri) {
        super(serverUri);
    }

    /**
     * 建立Client用以心跳检测
     */
    public static void BuildWebSocketConnect() {
        // Builds a new client only when none exists or the current one is not open, so calls made
        // with a live socket do nothing.
        if (webSocketClient == null || !webSocketClient.isOpen()) {
            try {
                webSocketClient = new EmptyClient(new URI(serverUri));
                // Set before connecting because onOpen, and with it the login send, can run before
                // connectBlocking returns. With the flag still clear, sendMessage would try to
                // reconnect instead of sending.
                isSendAble = true;

                // A false result means the connection did not open, which clears the flag so the
                // next send tries to reconnect.
                if (!webSocketClient.connectBlocking()) {
                    isSendAble = false;
                } else {
                    Log.d(TAG, "create");
                }

            } catch (URISyntaxException e) {
                // serverUri is built only from the configured WebSocket base, so this reports a
                // malformed base URL.
                Toast.makeText(mContext, "服务器网址异常，无法连接", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            } catch (InterruptedException e) {
                isSendAble = false;
                // Restores the interrupt status so the calling thread can still see it.
                Thread.currentThread().interrupt();
                Toast.makeText(mContext, "服务器状态异常，无法连接", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

        }
    }

    /**
     * 设置用户信息
     */
    public static void set_user(String _user) {
        EmptyClient._user = _user;
    }

    public static long getPongDate() {
        return pongDate;
    }

    public static void setPongDate(long pongDate) {
        EmptyClient.pongDate = pongDate;
    }

    /**
     * 关闭websocket
     */
    public static void closeWebSocket() {

        if (webSocketClient != null) {
            // Stops heartbeats first, so the heartbeat runnable stops sending and the service
            // stops at its next start instead of rescheduling.
            HeartbeatService.setStartHeartbeatFlag(false);
            Log.d(TAG, "1111");
            try {
                // Waits for the close handshake; onClose also clears the shared client and flag,
                // and the lines below do the same even when the wait is interrupted.
                webSocketClient.closeBlocking();
            } catch (InterruptedException e) {
                Log.e(TAG, "websocketg关闭失败");
                e.printStackTrace();
            }
            webSocketClient = null;
            isSendAble = false;
            Log.d(TAG, "close,已清除WebSocket并设置isSendAble");
        } else {
            // Closing with no client only logs a stack trace; nothing reaches the caller.
            try {
                throw new MyException("WebSocket对象为空，调用closeWebSocket");
            } catch (MyException e) {
                e.printStackTrace();
            }

        }
    }

    static public void setContext(Context context) {
        EmptyClient.mContext = context;
    }


    @Override
    public void onOpen(ServerHandshake handshakedata) {
        Log.i(TAG, "onOpen: ");
        sendUserLogin();
        // Counts the open as a reply, so a fresh connection starts with a current pong time.
        pongDate = new Date().getTime();
    }

    /**
     * 注册用户信息并发送
     */
    private static void sendUserLogin() {
        // Uses serial id 0 with the user as data; a failed send is only logged, and the connection
        // stays open.
        boolean flag = packMessage(0, CmdContent.NMT_LOGIN, _user);
        if (flag) {
            Log.i(TAG, "注册消息已发出");

        } else {
            Log.e(TAG, "注册消息发送失败");

        }
    }


    @Override
    public void onMessage(String message) {
        Log.i(TAG, "onMessage: " + message);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onMessage(ByteBuffer byteBuffer) {

        try {
            // Only binary frames carry commands; text frames are only logged by the other
            // onMessage.
            String message = MessageTurnTool.convertByteToString(byteBuffer);
            JSONObject jsonObject = new JSONObject(message);
            // Every message needs integer pi_serial_id and cmd fields; if either is missing or not
            // numeric, the JSONException drops the whole message.
            int dId = jsonObject.getInt("pi_serial_id");
            int cmd = jsonObject.getInt("cmd");

            Bundle bundle = new Bundle();

            // Example: {pi_serial_id:3, cmd:2, data:{value:1.5, x:0, y:1}} becomes a local
            // broadcast with the NMT_EC suffix and extras device_id 3, value 1.5f, x 0 and y 1.
            // Command codes not handled here are ignored.
            if (cmd == CmdContent.NMT_EC) {

                JSONObject data = jsonObject.getJSONObject("data");
                bundle.putInt("device_id", dId);
                float EC = (float) data.getDouble("value");
                int xIndex = data.getInt("x");
                int yIndex = data.getInt("y");
                bundle.putFloat("value", EC);
                bundle.putInt("x", xIndex);
                bundle.putInt("y", yIndex);
                BroadcastUtil.sendLocalBroadcast(mContext, "NMT_EC", bundle);
            } else if (cmd == CmdContent.NMT_MOIST) {
                JSONObject data = jsonObject.getJSONObject("data");

                bundle.putInt("device_id", dId);
                float moist = (float) data.getDouble("value");
                int xIndex = data.getInt("x");
                int yIndex = data.getInt("y");
                bundle.putFloat("value", moist);
                bundle.putInt("x", xIndex);
                bundle.putInt("y", yIndex);
                BroadcastUtil.sendLocalBroadcast(mContext, "NMT_MOIST", bundle);
            } else if (cmd == CmdContent.UPDATE_PLANT_STATE) {
                JSONObject data = jsonObject.getJSONObject("data");
                int xIndex = data.getInt("x");
                int yIndex = data.getInt("y");
                int plant_id = data.getInt("plant_id");

                bundle.putInt("plant_id", plant_id);
                bundle.putInt("device_id", dId);
                bundle.putInt("x", xIndex);
                bundle.putInt("y", yIndex);
                BroadcastUtil.sendLocalBroadcast(mContext, "UPDATE_PLANT_STATE", bundle);

                // The database write runs on its own thread after the broadcast has gone out, so
                // receivers may see the update before it is stored.
                new Thread(() -> {
                    DBDeviceView.updateView(dId, xIndex, yIndex, plant_id);
                }).start();

            } else if (cmd == CmdContent.PLANT_LONG_TOUCH) {
                JSONObject data = jsonObject.getJSONObject("data");
                int xIndex = data.getInt("x");
                int yIndex = data.getInt("y");
                bundle.putInt("device_id", dId);
                bundle.putInt("x", xIndex);
                bundle.putInt("y", yIndex);
                BroadcastUtil.sendLocalBroadcast(mContext, "PLANT_LONG_TOUCH", bundle);
            } else if (cmd == CmdContent.GET_SYSTEM_SETTING) {
                JSONObject data = jsonObject.getJSONObject("data");
                // Copies each setting by its runtime JSON type; values of other types, such as
                // fractional numbers or nested objects, are not copied.
                Iterator<String> iterator = data.keys();
                while (iterator.hasNext()) {
                    String jsonKey = iterator.next();
                    if (data.get(jsonKey) instanceof Boolean) {
                        bundle.putBoolean(jsonKey, (Boolean) data.get(jsonKey));
                    } else if (data.get(jsonKey) instanceof Integer) {
                        bundle.putInt(jsonKey, (Integer) data.get(jsonKey));
                    } else if (data.get(jsonKey) instanceof String) {
                        bundle.putString(jsonKey, (String) data.get(jsonKey));
                    }
                }
                bundle.putInt("device_id", dId);
                BroadcastUtil.sendLocalBroadcast(mContext, "GET_SYSTEM_SETTING", bundle);
            } else if (cmd == CmdContent.HEARTBEAT_CMD) {
                // Local receipt time, not a server timestamp.
                pongDate = new Date().getTime();
                Log.d(TAG, "心跳包回执");
            } else if (cmd == CmdContent.PI_STATUS_MESSAGE) {
                // Here data is a plain string rather than an object, and it is broadcast under the
                // MESSAGE suffix.
                String messageString = jsonObject.getString("data");
                Log.d("EmptyClinet", String.format("device_id:%d,%s", dId, messageString));
                bundle.putInt("device_id", dId);
                bundle.putString("message", messageString);
                BroadcastUtil.sendLocalBroadcast(mContext, "MESSAGE", bundle);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        Log.i(TAG, "onClose: " + reason);
        // Clearing both lets the next sendMessage rebuild the connection on demand.
        webSocketClient = null;
        isSendAble = false;
    }

    @Override
    public void onError(Exception ex) {
        Log.i(TAG, "onError: " + ex);
    }

    /**
     * 发送ByteBuffer类型的消息
     */
    private static boolean sendMessage(ByteBuffer byteBuffer) {
        Log.d(TAG, "start........");
        // A clear flag triggers one blocking reconnect on the caller's thread. The toast is posted
        // to the main looper because this may run on a worker thread.
        if (!isSendAble) {
            Log.d(TAG, "重连...");
            BuildWebSocketConnect();
            if (!isSendAble) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(mContext, "此消息未发送成功,连接服务器异常", Toast.LENGTH_SHORT).show());
                Log.d(TAG, "重连失败..");
                Log.d(TAG, "send error........");
                return false;
            } else {
                Log.d(TAG, "重连成功..");
                webSocketClient.send(byteBuffer);
            }
        } else {
            // onClose on the socket's thread may clear the shared client meanwhile
            WebSocketClient client = webSocketClient;
            // If the flag says connected but the socket is gone or closed, the message is dropped
            // without reconnecting; once onClose has cleared the flag, the next call reconnects.
            if (client != null && client.isOpen()) {
                client.send(byteBuffer);
            } else {
                return false;
            }
        }
        Log.d(TAG, "send ok........");
        return true;
    }

    /**
     * 打包成JSONObject，再发送
     */
    public static boolean packMessage(int piSerialId, int cmd, Object data) {
        // Example: packMessage(0, 102, "u") sends one binary frame holding the UTF-8 bytes of a
        // JSON object with pi_serial_id 0, cmd 102 and data "u".
        JSONObject jsonObject = new JSONObject();
        boolean flag = false;
        try {
            jsonObject.put("pi_serial_id", piSerialId);
            jsonObject.put("cmd", cmd);
            jsonObject.put("data", data);
            flag = EmptyClient.sendMessage(MessageTurnTool.convertStringToByte(jsonObject.toString()));

        } catch (WebsocketNotConnectedException e) {
            Log.i(TAG, "是个严重错误，注册消息发送失败");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return flag;

    }

    /**
     * 发送心跳包
     */
    public static void sendHeartbeatPacket() {
        // The result is ignored; missing replies show up only through the pong time that
        // HeartbeatService checks.
        packMessage(0, CmdContent.HEARTBEAT_CMD, _user);
    }


}

/*
 * Test screen that lays out a ZoomableView's images in a MyTestViewGroup through a
 * RowImageAdapter, then asks for permission to read contacts. When request code 1 comes back
 * granted, readContacts fetches /test/query from the HTTP server on a background thread and logs
 * each username returned. A denial shows a toast instead.
 */
package com.example.coastredwoodtech;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.RatingBar;
import android.widget.Toast;

import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.view.MyTestViewGroup;
import com.example.coastredwoodtech.view.ZoomableView;
import com.example.coastredwoodtech.view.adapter.RowImageAdapter;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpTestActivity extends MyApplication {
    private RatingBar rb_normal;
    private MyTestViewGroup myTestViewGroup;

    List<String> contactsList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_http_test);
        ZoomableView zoomableView = findViewById(R.id.test_zoomview);

        RowImageAdapter adapter = new RowImageAdapter(zoomableView, this);

         zoomableView.setMyActivity(this);
         myTestViewGroup = findViewById(R.id.test_view_group);
         // One image per row, as many rows as the adapter has.
         myTestViewGroup.setL_NUMBER(1);
         myTestViewGroup.setR_NUMBER(adapter.getCount());
         myTestViewGroup.setBaseViewWidth(48);
         myTestViewGroup.setBaseViewHeight(48);
         myTestViewGroup.setAdapter(adapter);
         // Request code 1 must match the case in onRequestPermissionsResult, which starts the
         // fetch only when permission is granted.
         ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, 1);
    }

    private void readContacts() {
        // The blocking execute() runs on a new thread, because Android rejects network calls made
        // on the main thread.
        new Thread(() -> {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url(CmdContent.HTTP_SERVER_URL + "/test/query").build();
            Call call = client.newCall(request);
            try {
                Response response = call.execute();
                // body().string() reads the whole body at once. Any failure here, in parsing, or
                // in a later field lookup ends the work and is only printed.
                String responseData = response.body().string();
                JSONObject resData = new JSONObject(responseData);
                // Expects {"data": [{"username": ..., "password": ...}, ...]}. getJSONArray and
                // getString throw when a key is missing.
                JSONArray resDatas = resData.getJSONArray("data");

                // Items are handled in order. An item missing a field stops the loop there, and
                // usernames from earlier items stay logged.
                for (int i = 0; i < resDatas.length(); i++) {
                    JSONObject resDataItem = resDatas.getJSONObject(i);
                    // the field must be present, but its value is never logged
                    resDataItem.getString("password");
                    Log.d("HttpTest", resDataItem.getString("username"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // An empty grantResults, which comes back when the request is interrupted, is
                // treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    readContacts();
                } else {
                    Toast.makeText(this, "你拒绝了启用该权限", Toast.LENGTH_SHORT).show();
                }
                break;
            // Any other request code is ignored.
            default:
        }
    }
}

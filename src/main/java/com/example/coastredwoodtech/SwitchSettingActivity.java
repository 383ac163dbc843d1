/*
 * Hosts one on/off switch for one device setting, whose key and label each subclass passes to the
 * constructor. onCreate registers the local broadcast receiver first and only then asks the device
 * for the key's value, so the receiver is in place before the request goes out. A broadcast that
 * carries the key sets the switch through setCheckedFromDevice, which the change listener skips. A
 * toggle by the user sends the new value with SET_SYSTEM_SETTINGS. onDestroy unregisters the
 * receiver.
 */
package com.example.coastredwoodtech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.util.Collections;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings screen with one on/off switch for one device setting key. The key is asked for with a
 * type 41 message on open; toggling sends {key: checked} as a type 40 write.
 */
public abstract class SwitchSettingActivity extends MyApplication {
    private final String settingKey;
    private final String settingName;
    /**
     * From the "deviceId" extra, or -1 when the intent has none; both messages send it as it is.
     */
    private int _deviceId;
    private SwitchCompat switchView;
    private LocalBroadcastManager localBroadcastManager;
    private SettingBroadcastReceiver settingBR;

    SwitchSettingActivity(String settingKey, String settingName) {
        this.settingKey = settingKey;
        this.settingName = settingName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_setting);
        getWindow().setBackgroundDrawable(null);
        _deviceId = getIntent().getIntExtra("deviceId", -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        initBroadcastReceiver();
        // The key goes as a one-element JSON array, e.g. ["touch_enable"] for
        // TouchSettingActivity.
        EmptyClient.packMessage(_deviceId, CmdContent.GET_SYSTEM_SETTING, new JSONArray(Collections.singletonList(settingKey)));

        switchView = findViewById(R.id.setting_switch);
        switchView.setText(settingName);
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settingFromDevice) {
                return;
            }
            JSONObject setting = new JSONObject();
            try {
                setting.put(settingKey, isChecked);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, setting);
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate, so a closed screen gets no further setting
        // broadcasts.
        localBroadcastManager.unregisterReceiver(settingBR);
    }

    void initBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        settingBR = new SettingBroadcastReceiver();
        // Only broadcasts with this action reach SettingBroadcastReceiver, which reads the value
        // as an extra named by settingKey.
        IntentFilter intentFilter = new IntentFilter("com.coastredwoodtech.localbroadcast.GET_SYSTEM_SETTING");
        localBroadcastManager.registerReceiver(settingBR, intentFilter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    class SettingBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();
            // Broadcasts that lack this screen's key leave the switch alone.
            if (bundle.get(settingKey) != null) {
                // Bundle.getBoolean gives false when the extra under the key is not a boolean.
                setCheckedFromDevice(switchView, bundle.getBoolean(settingKey));
            }
        }
    }
}

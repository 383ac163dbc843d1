/*
 * Shows and edits a device's audio settings: a voice on/off switch, a volume bar, start and stop
 * time pickers and a clear-cache button. On creation it registers a local broadcast receiver, then
 * asks the device for audio_enable and audio_volume through EmptyClient, and the receiver's
 * replies move the switch and the bar. User changes to the switch, the volume bar and the clear
 * button are sent back as settings writes for the device id. The picked start and stop times are
 * only shown in their labels here, with selectType telling the shared picker which label to fill.
 */
package com.example.coastredwoodtech;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.java_websocket.client.WebSocketClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceControlActivity extends MyApplication {

    private final String TAG = VoiceControlActivity.class.getSimpleName();

    private Context mContext;

    /**
     * Target device, read from the "deviceId" intent extra; it is -1 when the extra is absent, and
     * every settings write below is skipped in that case.
     */
    private int _deviceId;

    private ConstraintLayout timeStartView;
    private ConstraintLayout timeStopView;
    private AppCompatTextView timeStartTV;
    private AppCompatTextView timeStopTV;
    private SwitchCompat switchView;
    private AppCompatSeekBar seekBar;
    private AppCompatTextView volumeTV;
    private ConstraintLayout clearBtn;
    private WebSocketClient webSocket = null;

    /**
     * Tells the shared picker which label to fill: 0 means the start time and 1 the stop time, set
     * by the row's click just before show().
     */
    private int selectType;

    private settingBroadcastReceiver settingBR;
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Keys requested from the device when the screen opens; the receiver reads the reply under
     * these same keys.
     */
    private final List<String> requestString = Arrays.asList("audio_enable", "audio_volume");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_voice_control);

        // Drops the window background so only the layout draws behind the content.
        getWindow().setBackgroundDrawable(null);

        _deviceId = getIntent().getIntExtra("deviceId", -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The receiver is registered before the request is sent, so the broadcast carrying the
        // reply has a listener.
        initBroadcastReceiver();
        requestSettingData();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyBroadcastReceiver();
    }

    void initBroadcastReceiver() {

        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        settingBR = new settingBroadcastReceiver();
        IntentFilter intentFilter = settingBR.getReceiverIntentFilter("GET_SYSTEM_SETTING");
        localBroadcastManager.registerReceiver(settingBR, intentFilter);
    }

    void destroyBroadcastReceiver() {
        // Pairs with the registration in onCreate; it runs from onDestroy so the manager no longer
        // holds this activity's receiver.
        localBroadcastManager.unregisterReceiver(settingBR);
    }

    // Message type 41 queries the listed settings; type 40 writes settings.
    void requestSettingData() {
        JSONArray jsonArray = new JSONArray(requestString);
        EmptyClient.packMessage(_deviceId, CmdContent.GET_SYSTEM_SETTING, jsonArray);
    }

    void initView() {

        mContext = getContext();

        timeStartView = findViewById(R.id.voice_control_content_1);
        timeStopView = findViewById(R.id.voice_control_content_2);
        timeStartTV = findViewById(R.id.voice_control_start_time_text);
        timeStopTV = findViewById(R.id.voice_control_stop_time_text);
        switchView = findViewById(R.id.voice_switch);
        seekBar = findViewById(R.id.volume_value);
        volumeTV = findViewById(R.id.volume_text);
        clearBtn = findViewById(R.id.voice_control_content_5);
    }

    @SuppressLint("DefaultLocale")
    void initData() {

        // The progress is set before the seek listener is attached, so no callback runs and the
        // label is filled here by hand.
        seekBar.setProgress(0);
        volumeTV.setText(String.format("%d", seekBar.getProgress()));

        // One picker serves both rows, and its callback writes the chosen time as HH:mm, e.g.
        // 14:05, into whichever label selectType names. Only the hour and minute wheels are shown.
        TimePickerView timePickerView = new TimePickerBuilder(this, (date, v) -> {
            if (selectType == 0)
                timeStartTV.setText(getTime(date));
            else if (selectType == 1)
                timeStopTV.setText(getTime(date));
        }).setType(new boolean[]{false, false, false, true, true, false})
                .isDialog(true)
                .build();

        Dialog mDialog = timePickerView.getDialog();
        if (mDialog != null) {

            // Stretches the picker across the full screen width and pins it to the bottom edge.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            timePickerView.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_scale_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
            }
        }
        timeStartView.setOnClickListener(v -> {
            selectType = 0;
            timePickerView.show();
        });
        timeStopView.setOnClickListener(v -> {
            selectType = 1;
            timePickerView.show();
        });

        // Also fires when initVoiceSwitch changes the state from a device reply; that value came
        // from the device and is not written back.
        switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A change made through setCheckedFromDevice returns here without sending anything.
            if (settingFromDevice) {
                return;
            }
            // Both branches send the same settings write and differ only in the audio_enable
            // value.
            if (isChecked) {
                if (_deviceId != -1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("audio_enable",true);
                        EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (_deviceId != -1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("audio_enable",false);
                        EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekBar.setProgress(progress);
                // Runs both for user drags and for initVoiceVolume's setProgress, so the label
                // follows both.
                volumeTV.setText(String.format("%d", progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The volume is sent once, when the finger lifts, not on every step. setProgress
                // from a device reply never reaches this callback, so a reply is not written back.
                if (_deviceId != -1) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("audio_volume", seekBar.getProgress());
                        EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        clearBtn.setOnClickListener(v -> {
            if (_deviceId != -1) {
                JSONObject jsonObject = new JSONObject();
                try {
                    // clear_cache is sent with the value 0. The success toast only means
                    // packMessage returned without a JSONException.
                    jsonObject.put("clear_cache", 0);
                    EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, jsonObject);
                    Toast.makeText(mContext, "命令发送成功", Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, "命令发送失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private String getTime(Date date) {
        // 24-hour hours and minutes, so 9:05 in the evening formats as 21:05.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        return format.format(date);
    }

    private void initVoiceSwitch(boolean status) {

        setCheckedFromDevice(switchView, status);

    }

    private void initVoiceVolume(int volume) {

        // Moves the bar to the device's value, and onProgressChanged then updates the label.
        seekBar.setProgress(volume);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    class settingBroadcastReceiver extends BroadcastReceiver {

        public IntentFilter getReceiverIntentFilter(String action) {

            IntentFilter filter = new IntentFilter();
            // For "GET_SYSTEM_SETTING" the action becomes
            // "com.coastredwoodtech.localbroadcast.GET_SYSTEM_SETTING".
            filter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", action));
            return filter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getExtras();

            // getInt returns -1 when the key is absent, so a reply without audio_volume leaves the
            // bar unchanged.
            int volume = bundle.getInt("audio_volume", -1);
            if (volume != -1) {
                initVoiceVolume(volume);
            }

            // The key's presence is checked first, because getBoolean returns false for a missing
            // key, which would turn the switch off.
            if (null != bundle.get("audio_enable")) {
                boolean status = bundle.getBoolean("audio_enable");
                initVoiceSwitch(status);
            }
        }
    }
}

/*
 * Settings screen for one device, whose id comes from the deviceId intent extra. It asks the
 * device for its power_saving setting and shows the stored device name. Software update, program
 * restart and device reboot (each after a confirm dialog), renaming and the power-saving switch
 * each become a message sent through EmptyClient.packMessage with the device id and a CmdContent
 * command. Two local broadcast receivers handle replies: one updates the switch and one toasts
 * messages. The three command rows are hidden unless the default shared preferences hold root_user
 * = true.
 */
package com.example.coastredwoodtech;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.objectBean.Device;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeneralSettingActivity extends MyApplication {
    private final String TAG = GeneralSettingActivity.class.getSimpleName();
    private Context mContext;

    private ConstraintLayout updateSoftWareBtn;
    private ConstraintLayout restartProgramBtn;
    private ConstraintLayout rebootDeviceBtn;
    private AppCompatTextView deviceNameTV;
    private ConstraintLayout deviceNameView;
    private SwitchCompat powerSaveSwitch;

    /**
     * Set to -1 when the intent has no deviceId extra. That value is still used for the request
     * and the database lookup.
     */
    private int _deviceId;
    private SharedPreferences mSharedPreferences;

    private LocalBroadcastManager localBroadcastManager;
    private SettingBroadcastReceiver settingBR;
    private MessageBroadcastReciver messageBR;

    /**
     * Keys sent in the GET_SYSTEM_SETTING request. The settings receiver reads back only
     * power_saving.
     */
    private final List<String> requestString = Collections.singletonList("power_saving");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_setting);
        // With a null window background, only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);
        _deviceId = getIntent().getIntExtra("deviceId", -1);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Defaults to false, so a missing preference hides the root-only rows.
        boolean is_rootUser = mSharedPreferences.getBoolean("root_user", false);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        // The receivers are registered before the request goes out, so a reply cannot arrive
        // before anything is listening. initView must come before initData and hideRootView, which
        // use the fields it sets.
        initBroadcastReceiver();
        requestSettingData();
        initView();
        initData();

        if (!is_rootUser) {
            hideRootView();
        }
    }

    void initBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        settingBR = new SettingBroadcastReceiver();
        messageBR = new MessageBroadcastReciver();
        // Each filter matches one action of the form com.coastredwoodtech.localbroadcast.<event>,
        // for example com.coastredwoodtech.localbroadcast.MESSAGE.
        IntentFilter messageIF = messageBR.getReceiverIntentFilter("MESSAGE");
        IntentFilter settingIF = settingBR.getReceiverIntentFilter("GET_SYSTEM_SETTING");

        localBroadcastManager.registerReceiver(settingBR, settingIF);
        localBroadcastManager.registerReceiver(messageBR, messageIF);
    }

    void destroyBroadcastReceiver() {
        localBroadcastManager.unregisterReceiver(settingBR);
        localBroadcastManager.unregisterReceiver(messageBR);
    }

    @Override
    protected void onDestroy() {
        Log.d("MainActivity", "GeneralSettingActivity onDestroy");
        super.onDestroy();
        // Unregistering here keeps the receivers from touching this activity's views after it is
        // destroyed.
        destroyBroadcastReceiver();
    }

    @Override
    protected void onResume() {
        Log.d("MainActivity", "GeneralSettingActivity onResume");
        super.onResume();
    }

    void requestSettingData() {
        // The payload is the JSON array ["power_saving"]. packMessage's result is ignored here, so
        // a failed send shows nothing.
        JSONArray msg = new JSONArray(requestString);
        EmptyClient.packMessage(_deviceId, CmdContent.GET_SYSTEM_SETTING, msg);
    }

    void initView() {
        // mContext is set here, so the toasts in the dialogs depend on initView having run first.
        mContext = getContext();
        updateSoftWareBtn = findViewById(R.id.general_setting_content_3);
        restartProgramBtn = findViewById(R.id.general_setting_content_4);
        rebootDeviceBtn = findViewById(R.id.general_setting_content_5);
        deviceNameTV = findViewById(R.id.general_setting_device_name);
        deviceNameView = findViewById(R.id.general_setting_content_1);
        powerSaveSwitch = findViewById(R.id.power_saving_switch);
    }

    /**
     * GONE also takes the rows out of the layout, so the remaining rows close up.
     */
    void hideRootView() {
        updateSoftWareBtn.setVisibility(View.GONE);
        restartProgramBtn.setVisibility(View.GONE);
        rebootDeviceBtn.setVisibility(View.GONE);
    }

    /**
     * Sends only when the positive button is pressed. The toast appears only when packMessage
     * returns true; on false nothing is shown.
     */
    void showConfirmDialog(int deviceID, int command, Object msg, String message) {
        AlertDialog.Builder confirmDialogBuilder = new AlertDialog.Builder(GeneralSettingActivity.this);
        confirmDialogBuilder.setTitle("");
        confirmDialogBuilder.setMessage("请确认执行操作！");
        AlertDialog confirmDialog = confirmDialogBuilder.create();

        confirmDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确定", (confirmDialogInterface, i) -> {
            boolean isSuccess = EmptyClient.packMessage(deviceID, command, msg);
            if (isSuccess) {
                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
            }
            confirmDialogInterface.dismiss();
        });

        confirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "取消", (confirmDialogInterface, i) -> {
            confirmDialogInterface.dismiss();
        });
        confirmDialog.show();
    }

    void initData() {
        // The returned device is used without a check, so _deviceId must match a stored device.
        DBDevice device = DBDevice.findDeviceById(_deviceId);
        deviceNameTV.setText(device.getDeviceName());


        updateSoftWareBtn.setOnClickListener(view -> {
            // Each of the three command rows sends an empty-string payload after confirmation. The
            // last argument is the toast shown when the send succeeds.
            showConfirmDialog(_deviceId, CmdContent.NMT_UPDATE_SOFTWARE, "", "更新程序命令发送成功");
        });

        restartProgramBtn.setOnClickListener(view -> {
            showConfirmDialog(_deviceId, CmdContent.NMT_RESTART_PROGRAM, "", "重启程序命令发送成功");
        });

        rebootDeviceBtn.setOnClickListener(view -> {
            showConfirmDialog(_deviceId, CmdContent.NMT_REBOOT, "", "设备重启命令发送成功");
        });

        deviceNameView.setOnClickListener(view -> {
            // The name currently shown. It fills the input field and is used to spot an unchanged
            // entry.
            String oldStr = deviceNameTV.getText().toString();
            // Inflated with no parent, since the dialog supplies the container through setView.
            View inputView = LayoutInflater.from(GeneralSettingActivity.this).inflate(R.layout.editor_text, null);
            AlertDialog.Builder builder =new AlertDialog.Builder(GeneralSettingActivity.this);

            builder.setTitle("");
            builder.setView(inputView);

            AppCompatEditText editText = inputView.findViewById(R.id.ev_message);
            AppCompatTextView tv_error = inputView.findViewById(R.id.tv_error);

            editText.setText(oldStr);
            tv_error.setText("用户名格式不正确");
            // This error text never appears. Only the empty-name branch makes the view visible,
            // and it sets its own text first.
            tv_error.setVisibility(View.GONE);

            DialogInterface.OnClickListener onConfirm = (dialogInterface, i) -> {
                // check the entered name
                String newDeviceName = Objects.requireNonNull(editText.getText()).toString();
                // An empty entry keeps the dialog open with the error shown. A name of only spaces
                // is not empty and passes this check.
                if(newDeviceName.equals("")) {
                    tv_error.setText("输入用户名不正确，请重新输入");
                    tv_error.setVisibility(View.VISIBLE);
                } else if (newDeviceName.equals(oldStr)) {
                    // An unchanged name closes the dialog without sending anything.
                    dialogInterface.dismiss();
                } else {
                    // The label changes before the send result is known, so it keeps the new name
                    // even when packMessage returns false.
                    deviceNameTV.setText(newDeviceName);
                    Device setDevice = new Device(_deviceId);
                    setDevice.setDeviceName(newDeviceName);
                    // Converts milliseconds to whole seconds, for example 1,700,000,123,456 ms
                    // becomes 1,700,000,123 s. The int cast holds up to 2,147,483,647 seconds.
                    int updateTime = (int) (new Date().getTime()/1000);
                    setDevice.setUpdateTime(updateTime);

                    JSONObject msg = new JSONObject();
                    try {
                        msg.put("device_name", newDeviceName);
                        msg.put("update_time", updateTime);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    boolean isSuccess = EmptyClient.packMessage(_deviceId, CmdContent.ALTER_DEVICE_NAME, msg);
                    if (isSuccess) {
                        Toast.makeText(mContext, "修改命令发送成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "修设备名失败", Toast.LENGTH_SHORT).show();
                    }

                    dialogInterface.dismiss();
                }
            };
            builder.setPositiveButton("确定", onConfirm);

            builder.setNegativeButton("取消", (dialogInterface, i) -> {
                dialogInterface.dismiss();
            });
            AlertDialog editTextDialog = builder.create();
            // show() must come first: the positive button only exists once the dialog is shown,
            // and the override below needs it.
            editTextDialog.show();
            // The button's own listener would close the dialog before an error could be seen.
            editTextDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> onConfirm.onClick(editTextDialog, AlertDialog.BUTTON_POSITIVE));
        });

        // Also fires when the settings receiver calls setChecked with a changed value; that state
        // came from the device and is not sent back.
        powerSaveSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            if (settingFromDevice) {
                return;
            }
            // A user toggle sends {"power_saving": true} or {"power_saving": false} with
            // SET_SYSTEM_SETTINGS. The send result is not checked.
            JSONObject msg = new JSONObject();
            try {
                msg.put("power_saving", b);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, msg);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            finish();
        } else {
            return super.onOptionsItemSelected(item);
        }
        // Reached only after finish() for the home item.
        return false;
    }

    /**
     * Handles GET_SYSTEM_SETTING replies and reads only the power_saving extra.
     */
    class SettingBroadcastReceiver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String event) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", event));
            return intentFilter;
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both receivers use getExtras() with no check, so every broadcast they match must
            // carry extras.
            Bundle extras = intent.getExtras();
            // Checking get() for null first tells a missing key apart from a stored false;
            // getBoolean alone returns false in both cases.
            if (extras.get("power_saving") != null) {
                boolean is_powerSave = extras.getBoolean("power_saving");
                setCheckedFromDevice(powerSaveSwitch, is_powerSave);
            }
        }
    }

    class MessageBroadcastReciver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String event) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", event));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle extras = intent.getExtras();
            // A MESSAGE broadcast's message extra is shown as a short toast using the application
            // context.
            String toastMessage = extras.getString("message");
            Toast.makeText(getApplicationContext(), toastMessage, Toast.LENGTH_SHORT).show();
        }
    }
}

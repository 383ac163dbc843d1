/*
 * Shows light settings for one device: an on/off switch, start and stop times, and a row that
 * opens LightModeSetting. On creation it registers a local broadcast receiver and asks the device
 * for the "light_enable" value, then binds views and wires listeners. A reply carrying that key is
 * passed to the switch through setCheckedFromDevice. The switch listener sends the new state as
 * SET_SYSTEM_SETTINGS unless the inherited settingFromDevice flag is set. The two time rows share
 * one time picker, and selectType decides which label receives the chosen time.
 */
package com.example.coastredwoodtech;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.example.coastredwoodtech.bean.CardBean;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightSettingActivity extends MyApplication {
  private final String TAG = "LightControlActivity";
  private Context mContext;
  /**
   * Read from the "deviceId" extra, defaulting to -1, and forwarded unchanged to LightModeSetting.
   */
  private int _deviceId;

  private LocalBroadcastManager localBroadcastManager;
  private SettingBroadcastReceiver settingBR;

  private ConstraintLayout timeStartView;
  private ConstraintLayout timeStopView;
  private AppCompatTextView timeStartTV;
  private AppCompatTextView timeStopTV;
  private SwitchCompat switchView;
  private TimePickerView pvTime;
  private Dialog timeDialog;
  /**
   * Which time row opened the shared picker: 0 for start, 1 for stop. It is set just before show
   * so the picker callback knows which label to fill.
   */
  private int selectType;

  private ConstraintLayout lightModeView;
  private AppCompatTextView lightModeTV;
  private OptionsPickerView modeSelectView;

  /**
   * Labels for the three-entry mode picker; options1 in its callback indexes this list.
   */
  private List<CardBean> cardItem = new ArrayList<>();

  /**
   * The single key requested from the device and looked up in replies.
   */
  private final List<String> requestString = Collections.singletonList("light_enable");
  /** 新建Handler以处理请求回复 */
  @SuppressLint("HandlerLeak")
  private Handler mHandler =
      new Handler() {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
          Bundle sBundle = msg.getData();
          switch (msg.what) {
            case CmdContent.GET_SYSTEM_SETTING:
              // The presence check matters because getBoolean returns false for a missing key,
              // which would otherwise switch the control off.
              if (sBundle.get(requestString.get(0)) != null) {
                boolean checked = sBundle.getBoolean(requestString.get(0));
                setCheckedFromDevice(switchView, checked);
              }
              break;
            default:
              break;
          }
        }
      };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_light_setting);

    getWindow().setBackgroundDrawable(null);
    Intent intent = getIntent();
    _deviceId = intent.getIntExtra("deviceId", -1);

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    // Registering before requesting ensures the reply has a listener; the views must be bound
    // before initData attaches listeners to them.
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
    settingBR = new SettingBroadcastReceiver();
    IntentFilter receiverIntentFilter =
        settingBR.getReceiverIntentFilter("GET_SYSTEM_SETTING");
    localBroadcastManager.registerReceiver(settingBR, receiverIntentFilter);
  }

  void destroyBroadcastReceiver() {
    localBroadcastManager.unregisterReceiver(settingBR);
  }

  /** request light setting data from Device */
  void requestSettingData() {
    JSONArray requestKeys = new JSONArray(requestString);
    // Builds the request body ["light_enable"].
    EmptyClient.packMessage(_deviceId, CmdContent.GET_SYSTEM_SETTING, requestKeys);
  }

  void initView() {
    mContext = getContext();

    timeStartView = findViewById(R.id.light_setting_content_2);
    timeStopView = findViewById(R.id.light_setting_content_3);

    timeStartTV = findViewById(R.id.light_start_time_text);
    timeStopTV = findViewById(R.id.light_stop_time_text);
    switchView = findViewById(R.id.light_switch);

    lightModeView = findViewById(R.id.light_setting_content_4);
    lightModeTV = findViewById(R.id.light_mode_text);
  }

  void initData() {
    initTimePickerView();
    initModeSelectView();

    timeStartView.setOnClickListener(
        v -> {
          if (pvTime != null) {
            // Marks the start row before showing the shared picker so the result goes to
            // timeStartTV.
            selectType = 0;
            pvTime.show();
          }
        });

    timeStopView.setOnClickListener(
        v -> {
          if (pvTime != null) {
            selectType = 1;
            pvTime.show();
          }
        });

    lightModeView.setOnClickListener(
        v -> {
          // Opens LightModeSetting and forwards the device id under the "deviceId" extra that
          // screen reads.
          Intent intent = new Intent(LightSettingActivity.this, LightModeSetting.class);
          intent.putExtra("deviceId", _deviceId);
          startActivity(intent);
        });

    switchView.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          // While the inherited settingFromDevice flag is set, a change of the switch is not sent
          // back to the device as a SET_SYSTEM_SETTINGS message.
          if (settingFromDevice) {
            return;
          }
          JSONObject lightSetting = new JSONObject();
          try {
            lightSetting.put("light_enable", isChecked);
          } catch (JSONException e) {
            e.printStackTrace();
          }

          // Turning the switch on sends {"light_enable":true}, and turning it off sends false.
          EmptyClient.packMessage(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, lightSetting);
        });
  }

  void initTimePickerView() {
    pvTime =
        new TimePickerBuilder(
                this,
                (date, v) -> {
                  // Routes the picked time by selectType. After tapping the stop row and choosing
                  // 18:30, timeStopTV shows "18:30"; any other selectType value changes nothing.
                  switch (selectType) {
                    case 0:
                      timeStartTV.setText(getTime(date));
                      break;
                    case 1:
                      timeStopTV.setText(getTime(date));
                      break;
                  }
                })
            .setType(new boolean[] {false, false, false, true, true, false})
            .isDialog(true)
            .build();

    // getDialog returns a dialog here because the builder set isDialog(true); the block then docks
    // the picker at the bottom at full width with no side margins.
    timeDialog = pvTime.getDialog();
    if (timeDialog != null) {
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT,
              Gravity.BOTTOM);

      params.leftMargin = 0;
      params.rightMargin = 0;
      pvTime.getDialogContainerLayout().setLayoutParams(params);

      Window dialogWindow = timeDialog.getWindow();
      if (dialogWindow != null) {
        // Applies the picker's scale animation and bottom gravity to the dialog window itself,
        // which can be null.
        dialogWindow.setWindowAnimations(R.style.picker_view_scale_anim);
        dialogWindow.setGravity(Gravity.BOTTOM);
      }
    }
  }

  void initModeSelectView() {
    cardItem.add(new CardBean(0, "默认"));
    cardItem.add(new CardBean(1, "海浪"));
    cardItem.add(new CardBean(2, "自定义"));
    modeSelectView =
        new OptionsPickerBuilder(
                this,
                (options1, option2, options3, v) -> {
                  // Selection only updates the mode label.
                  lightModeTV.setText(cardItem.get(options1).getPickerViewText());
                })
            .setLayoutRes(
                R.layout.light_mode_select_layout,
                v -> {
                  final AppCompatTextView tvSubmit = v.findViewById(R.id.tv_finish);
                  AppCompatImageView ivCancel = v.findViewById(R.id.iv_cancel);
                  tvSubmit.setOnClickListener(
                      v1 -> {
                        modeSelectView.returnData();
                        modeSelectView.dismiss();
                      });
                  ivCancel.setOnClickListener(v12 -> modeSelectView.dismiss());
                })
            .isDialog(true)
            .setOutSideCancelable(true)
            .build();
    modeSelectView.setPicker(cardItem);
  }

  private String getTime(Date date) {
    // HH gives a 24-hour clock, so 7:05 in the evening is formatted as "19:05".
    SimpleDateFormat format = new SimpleDateFormat("HH:mm");
    return format.format(date);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {
    // The toolbar's up arrow closes this screen.
    if (menuItem.getItemId() == android.R.id.home) {
      finish();
      return false;
    }
    return super.onOptionsItemSelected(menuItem);
  }

  /**
   * 监听设备设置数据的本地广播
   */
  class SettingBroadcastReceiver extends BroadcastReceiver {

    public IntentFilter getReceiverIntentFilter(String community_msg_type) {
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction(
          String.format("com.coastredwoodtech.localbroadcast.%s", community_msg_type));
      return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle sBundle = intent.getExtras();
      // Applies the value only when the broadcast carries the key, for the same reason as in
      // mHandler.
      if (sBundle.get(requestString.get(0)) != null) {
        boolean checked = sBundle.getBoolean(requestString.get(0));
        setCheckedFromDevice(switchView, checked);
      }
    }
  }
}

/*
 * Lets the user compose a light effect for one device and send it, or send a light reset. On
 * creation it registers a local broadcast receiver and sends a GET_SYSTEM_SETTING request for the
 * "light_effect" key. It then binds views and wires the pickers, seek bars and switch, which write
 * the user's choices into fields. Those fields are shared state that is read only when the confirm
 * row is tapped. That tap nests them into a JSON object, which is sent through showConfirmDialog
 * once the user accepts. The receiver reacts to the device's reply by updating the mode label.
 */
package com.example.coastredwoodtech;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.example.coastredwoodtech.bean.CardBean;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LightModeSetting extends MyApplication {

  /**
   * Device id from the launching intent's "deviceId" extra, or -1 when the extra is absent; every
   * request this screen sends is addressed with it.
   */
  private int _deviceId;

  private LocalBroadcastManager localBroadcastManager;
  private SharedPreferences mSharedPreferences;
  private settingBroadcastReceiver settingBR;

  private ConstraintLayout modeSelectView;
  private ConstraintLayout directionSelectView;
  private ConstraintLayout confirmView;
  private ConstraintLayout resetLightView;
  private AppCompatTextView lightModeTV;
  private AppCompatTextView directionTV;
  private AppCompatTextView waveHeightTV;
  private AppCompatTextView waveSpeedTV;
  private AppCompatTextView peakSpeedTV;
  private SwitchCompat reverseSwitch;
  private AppCompatSeekBar waveHeightBar;
  private AppCompatSeekBar waveSpeedBar;
  private AppCompatSeekBar peakSpeedBar;
  private OptionsPickerView modeSelectPV;
  private OptionsPickerView directionSelectPV;

  /**
   * Backing list for the mode picker; the picker's options1 index is a direct index into it.
   */
  private List<CardBean> models = new ArrayList<>();
  /**
   * Holds four entries whose list position equals their index in directionString, so a picked
   * position can be used as the direction value unchanged.
   */
  private List<CardBean> directions = new ArrayList<>();

  /**
   * Labels for the four direction choices, in the order of the values 0 to 3 sent as "direction".
   */
  private String[] directionString = {"从左到右", "从下到上", "左下到右上", "左上到右下"};

  /**
   * The fields below hold the user's current choices; nothing reads them until the confirm row
   * builds its JSON, so no change is sent before that tap.
   */
  private boolean reverse = false;
  /**
   * Used as the key inside the "light_effect" object; no code in this class reassigns it, so the
   * key is "Wave".
   */
  private String mode = "Wave";
  private int directionValue = 0;
  private int waveHeight = 0;
  private int waveSpeed = 0;
  private int peakSpeed = 0;

  /**
   * The single key requested from the device and looked up in replies; every use reads index 0.
   */
  private final List<String> requestString = Collections.singletonList("light_effect");
  /** 新建Handler以处理请求回复 */
  @SuppressLint("HandlerLeak")
  private Handler mHandler =
      new Handler() {
        @Override
        @SuppressLint("DefaultLocale")
        public void handleMessage(Message msg) {
          Bundle sBundle = msg.getData();
          // Only GET_SYSTEM_SETTING replies are examined, and other message codes fall through
          // without effect.
          switch (msg.what) {
            case CmdContent.GET_SYSTEM_SETTING:
              if (sBundle.get(requestString.get(0)) != null) {
                String value = sBundle.getString(requestString.get(0));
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
    setContentView(R.layout.activity_light_mode_setting);

    getWindow().setBackgroundDrawable(null);
    Intent intent = getIntent();
    _deviceId = intent.getIntExtra("deviceId", -1);

    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    final String savedName = mSharedPreferences.getString("", "");

    Toolbar toolbar = findViewById(R.id.toolbar);
    toolbar.setTitle("");
    setSupportActionBar(toolbar);
    Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
    Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

    // The receiver is registered before the request goes out, so a quick reply broadcast still has
    // a listener. initView must run before initData because initData attaches listeners to the
    // views that initView finds.
    initBroadcastReceiver();
    requestSettingData();
    initView();
    initData();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Removes the receiver registered in onCreate, so onReceive is not called with this activity's
    // views after it is destroyed.
    destroyBroadcastReceiver();
  }

  void initBroadcastReceiver() {
    localBroadcastManager = LocalBroadcastManager.getInstance(this);
    settingBR = new settingBroadcastReceiver();
    // The resulting filter matches the action
    // "com.coastredwoodtech.localbroadcast.GET_SYSTEM_SETTING".
    IntentFilter receiverIntentFilter =
        settingBR.getReceiverIntentFilter("GET_SYSTEM_SETTING");
    localBroadcastManager.registerReceiver(settingBR, receiverIntentFilter);
  }

  void destroyBroadcastReceiver() {
    localBroadcastManager.unregisterReceiver(settingBR);
  }

  /**
   * request light setting data from Device
   */
  void requestSettingData() {
    // Builds the request body ["light_effect"] from the key list.
    JSONArray requestKeys = new JSONArray(requestString);
    EmptyClient.packMessage(_deviceId, CmdContent.GET_SYSTEM_SETTING, requestKeys);
  }

  void initView() {
    lightModeTV = findViewById(R.id.light_mode_text);
    directionTV = findViewById(R.id.direction_text);

    waveHeightTV = findViewById(R.id.wave_height_text);
    waveSpeedTV = findViewById(R.id.wave_speed_text);
    peakSpeedTV = findViewById(R.id.peak_speed_text);

    reverseSwitch = findViewById(R.id.reverse_direction_switch);

    waveHeightBar = findViewById(R.id.wave_height_bar);
    waveSpeedBar = findViewById(R.id.wave_speed_bar);
    peakSpeedBar = findViewById(R.id.peak_speed_bar);

    modeSelectView = findViewById(R.id.light_setting_content_1);
    directionSelectView = findViewById(R.id.light_setting_content_3);
    confirmView = findViewById(R.id.light_setting_content_8);
    resetLightView = findViewById(R.id.light_setting_content_7);
  }

  void initData() {
    // The pickers are built first so the click listeners below find them; the null checks only
    // guard a show before construction.
    initModeSelectView();
    initDirectionSelectView();

    modeSelectView.setOnClickListener(
        v -> {
          if (modeSelectPV != null) {
            modeSelectPV.show();
          }
        });

    directionSelectView.setOnClickListener(
        v -> {
          if (directionSelectPV != null) {
            directionSelectPV.show();
          }
        });

    waveHeightBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          @SuppressLint("DefaultLocale")
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBar.setProgress(progress);
            // The label follows every progress change, including during a drag. For example,
            // dragging to 37 shows "37" at once, but waveHeight becomes 37 only when the finger
            // lifts.
            waveHeightTV.setText(String.format("%d", progress));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            // Only a finished touch drag updates waveHeight; a programmatic progress change
            // reaches onProgressChanged but never this callback, so the field keeps its old value.
            waveHeight = seekBar.getProgress();
          }
        });

    waveSpeedBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          @SuppressLint("DefaultLocale")
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBar.setProgress(progress);
            waveSpeedTV.setText(String.format("%d", progress));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            waveSpeed = seekBar.getProgress();
          }
        });

    peakSpeedBar.setOnSeekBarChangeListener(
        new SeekBar.OnSeekBarChangeListener() {
          @Override
          @SuppressLint("DefaultLocale")
          public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            seekBar.setProgress(progress);
            peakSpeedTV.setText(String.format("%d", progress));
          }

          @Override
          public void onStartTrackingTouch(SeekBar seekBar) {
          }

          @Override
          public void onStopTrackingTouch(SeekBar seekBar) {
            peakSpeed = seekBar.getProgress();
          }
        });

    reverseSwitch.setOnCheckedChangeListener(
        (buttonView, isChecked) -> {
          // Stored here and sent as "reverse" only on the next confirm.
          reverse = isChecked;
        });

    confirmView.setOnClickListener(
        v -> {
          // The three objects nest the values. With direction 2, height 40, peak speed 10, wave
          // speed 25 and reverse on, the payload has the shape
          // {"light_effect":{"Wave":{"direction":2,"height":40,"peak_speed":10,"wave_speed":25,"reverse":true}}}.
          JSONObject content = new JSONObject();
          JSONObject lightEffect = new JSONObject();
          JSONObject setting = new JSONObject();
          try {
            content.put("direction", directionValue);
            content.put("height", waveHeight);
            content.put("peak_speed", peakSpeed);
            content.put("wave_speed", waveSpeed);
            content.put("reverse", reverse);
            lightEffect.put(mode, content);
            setting.put("light_effect", lightEffect);
            // Sending is deferred to the dialog's confirm button; the feedback text is shown only
            // if that send reports success.
            showConfirmDialog(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, setting, "命令已执行.");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        });

    resetLightView.setOnClickListener(
        v -> {
          JSONObject setting = new JSONObject();
          try {
            // The reset payload is just {"reset_light":true}, independent of any choices made on
            // this screen.
            setting.put("reset_light", true);
            showConfirmDialog(_deviceId, CmdContent.SET_SYSTEM_SETTINGS, setting, "已重置灯光效果.");
          } catch (JSONException e) {
            e.printStackTrace();
          }
        });
  }

  void initModeSelectView() {
    // Only one mode entry exists, so index 0 is the only selection the picker can deliver.
    models.add(new CardBean(0, "海浪"));
    modeSelectPV =
        new OptionsPickerBuilder(
            this,
            (options1, option2, options3, v) -> {
              // Selecting a mode changes only the label; the mode field used in the payload is not
              // touched.
              lightModeTV.setText(models.get(options1).getPickerViewText());
            })
            .setLayoutRes(
                R.layout.light_mode_select_layout,
                v -> {
                  // The custom layout needs its own buttons. The finish text calls returnData,
                  // which delivers the current wheel position to the select listener above and
                  // then closes the picker. The cancel icon closes it without delivering anything.
                  final AppCompatTextView tvSubmit = v.findViewById(R.id.tv_finish);
                  AppCompatImageView ivCancel = v.findViewById(R.id.iv_cancel);
                  tvSubmit.setOnClickListener(
                      v1 -> {
                        modeSelectPV.returnData();
                        modeSelectPV.dismiss();
                      });
                  ivCancel.setOnClickListener(v12 -> modeSelectPV.dismiss());
                })
            .isDialog(true)
            .setOutSideCancelable(true)
            .build();
    // setPicker must follow build because it needs the built view; the list becomes the single
    // wheel.
    modeSelectPV.setPicker(models);
  }

  void initDirectionSelectView() {
    directions.add(new CardBean(0, directionString[0]));
    directions.add(new CardBean(1, directionString[1]));
    directions.add(new CardBean(2, directionString[2]));
    directions.add(new CardBean(3, directionString[3]));
    directionSelectPV =
        new OptionsPickerBuilder(
            this,
            (options1, option2, options3, v) -> {
              // Stores the picked position as the direction value, so choosing the third label
              // sends direction 2.
              directionValue = options1;
              directionTV.setText(directions.get(options1).getPickerViewText());
            })
            .setLayoutRes(
                R.layout.light_mode_select_layout,
                v -> {
                  final AppCompatTextView tvSubmit = v.findViewById(R.id.tv_finish);
                  AppCompatImageView ivCancel = v.findViewById(R.id.iv_cancel);
                  tvSubmit.setOnClickListener(
                      v1 -> {
                        directionSelectPV.returnData();
                        directionSelectPV.dismiss();
                      });
                  ivCancel.setOnClickListener(v12 -> directionSelectPV.dismiss());
                })
            .isDialog(true)
            .setOutSideCancelable(true)
            .build();
    directionSelectPV.setPicker(directions);
  }

  /** 弹出确认对话框 */
  void showConfirmDialog(int dId, int type, Object content, String feedBack) {
    // packMessage runs only from the positive button, and the toast appears only when it returns
    // true. The negative button just dismisses, so each confirm sends the content at most once.
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("");
    builder.setMessage("请确认执行操作！");
    AlertDialog dialog = builder.create();
    dialog.setButton(
        DialogInterface.BUTTON_POSITIVE,
        "确定",
        (dialogInterface, i) -> {
          boolean isSuccessful = EmptyClient.packMessage(dId, type, content);
          if (isSuccessful) {
            Toast.makeText(getContext(), feedBack, Toast.LENGTH_SHORT).show();
          }
          dialogInterface.dismiss();
        });
    dialog.setButton(
        DialogInterface.BUTTON_NEGATIVE, "取消", (dialogInterface, i) -> dialogInterface.dismiss());
    dialog.show();
  }

  /**
   * 监听设备设置数据的本地广播
   */
  class settingBroadcastReceiver extends BroadcastReceiver {

    public IntentFilter getReceiverIntentFilter(String community_msg_type) {
      IntentFilter intentFilter = new IntentFilter();
      // The action is the fixed prefix plus the given type, matching the action name used when
      // registering in initBroadcastReceiver.
      intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", community_msg_type));
      return intentFilter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle sBundle = intent.getExtras();
      // Acts only when the broadcast carries the light_effect key; the label is then set to the
      // same text as the single entry in models.
      if (sBundle.get(requestString.get(0)) != null) {
        String value = sBundle.getString(requestString.get(0));

        lightModeTV.setText("海浪");
      }
    }
  }
}

/*
 * Shows the plant grid of one device, keeps it in step with a server and with live device
 * messages, and opens a bottom sheet with the readings of a chosen plant. onCreate fills four
 * parallel lookup lists indexed by plant type, registers local broadcast receivers and starts
 * initDataBase. initDataBase copies newer plant rows from the server into LitePal on a worker
 * thread and then runs initData on the UI thread on each path through its try and catch. initData
 * turns the stored DBDeviceView rows into the plants list and gives the grid, divider, zoom and
 * ruler views the same cell sizes. Later broadcasts and handler messages address cells by (x, y),
 * which plantPositionToViewListPositon maps to list positions; each of them is filtered by the
 * static _deviceId that setmDevice sets.
 */
package com.example.coastredwoodtech;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.dbBean.DBPlant;
import com.example.coastredwoodtech.objectBean.Device;
import com.example.coastredwoodtech.objectBean.LogMessage;
import com.example.coastredwoodtech.objectBean.Plant;
import com.example.coastredwoodtech.util.BadgeView;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;
import com.example.coastredwoodtech.util.ScreenUtil;
import com.example.coastredwoodtech.view.DivisionLineView;
import com.example.coastredwoodtech.view.LineRulerView;
import com.example.coastredwoodtech.view.MyImageView;
import com.example.coastredwoodtech.view.MyTestViewGroup;
import com.example.coastredwoodtech.view.RowRulerView;
import com.example.coastredwoodtech.view.ZoomableView;
import com.example.coastredwoodtech.view.adapter.ListviewAdapter;
import com.example.coastredwoodtech.view.adapter.MyImageAdapter;
import com.example.coastredwoodtech.view.adapter.RowImageAdapter4;
import com.yinglan.scrolllayout.ScrollLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * The activity overrides callbacks that MyApplication declares, such as touchPlant,
 * upScrollShowPlant, downScroll and the ruler methods; initData passes this activity to zoomView
 * and to RowImageAdapter4.
 */
public class MainActivity extends MyApplication {
    /**
     * The five receivers are created and registered in initBroadcastReceiver and unregistered in
     * onDestroy through destroyBroadcastReceiver.
     */
    private updatePlantStateBroadcastReceiver updatePlantStateBR;
    private deviceMessageBroadcastReceiver deviceMessageBR;
    private moistBroadcastReceiver moistBR;
    private ecBroadcastReceiver ecBR;
    private longTouchBroadcastReceiver longTouchBR;
    private LocalBroadcastManager localBroadcastManager;

    private static final String TAG = "MainActivity";
    private ScrollLayout mScrollLayout;
    private ListView listView;
    private MyTestViewGroup gridView;
    private DivisionLineView divisionLineView;
    private ZoomableView zoomView;
    private RowRulerView rowRulesView;
    private LineRulerView lineRulesView;
    private CoordinatorLayout rootLayout;
    private TextView text_foot;

    private ListviewAdapter listviewAdapter;
    private RowImageAdapter4 rowImageAdapter4;

    /**
     * Grid size read from mDevice in initData: totalLine is the number of cells in a row (the x
     * range) and totalRow the number of rows (the y range), as plantPositionToViewListPositon uses
     * them.
     */
    private int totalLine ;
    private int totalRow;
    private BadgeView badge;

    /**
     * One Plant per grid cell, in DBDeviceView order, so plants.get(i) backs grid child i; filled
     * once by initData and afterwards only replaced element by element in handlePlantStatus.
     */
    private List<Plant> plants = new ArrayList<>();
    /**
     * One-slot array for the plant shown in the bottom sheet, null while nothing is selected; the
     * same array object is handed to ListviewAdapter, and upScrollShowPlant sets slot 0 and then
     * notifies that adapter.
     */
    private Plant tempPlant[] = new Plant[1];

    private List<LogMessage> logs = new ArrayList<>();

    private DrawerLayout mDrawerLayout;
    private Context mContext;
    private ConstraintLayout drawerView;
    final int perLineNumber =6;//每行有多少个对象

    /**
     * Static so that setmDevice can choose the device before an instance exists; _deviceId is the
     * filter for broadcasts and handler messages and the device key in the server query.
     */
    private static Device mDevice;
    private static int _deviceId;
    private String _user;


    /**
     * Base cell size handed to the grid, divider and rulers; initData triples both (15 x 18
     * becomes 45 x 54) when totalLine is below 20.
     */
    private float baseImageWidth = 15.0f;
    private float baseImageHeight = 18.0f;

    /**
     * Four parallel lists indexed by plant type: name, grid icon, checked icon and large icon.
     * onCreate appends to all four in the same order, so one index picks matching entries, and
     * index 0 serves cells whose plant id is 0. With 18 entries each, a type of 18 or more makes
     * get throw.
     */
    private ArrayList<String> plantName = new ArrayList<>();
    private ArrayList<Integer> plantIcon = new ArrayList<>();
    private ArrayList<Integer> plantCheckedIcon = new ArrayList<>();
    private ArrayList<Integer> plantShowIcon = new ArrayList<>();

    /**
     * Shown in onCreate, dismissed once initDataBase has built the grid, and again in onDestroy in
     * case the sync thread is still running.
     */
    private ProgressDialog progressDialog = null;

    private AppCompatImageView drawerCloseView;
    private LinearLayout drawerOpenView;
    private AppCompatTextView deviceNameText;


    private AppCompatTextView voiceControlText;
    private AppCompatTextView lightSettingText;
    private AppCompatTextView fluidSettingText;
    private AppCompatTextView touchSettingText;
    private AppCompatTextView stateLightSetting;
    private AppCompatTextView generalSetting;

    /**
     * Runs on the main thread and switches on CmdContent codes, reading the same bundle keys as
     * the broadcast receivers below, so both routes end in the same methods. mhandler also runs
     * hideOverviewRunnable posted by hideRules.
     */
    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what){
                case CmdContent.PI_LOG_MESSAGE:
                    toastMessage(data.getString("message"));
                    break;
                case CmdContent.PI_STATUS_MESSAGE:
                    toastMessage(data.getString("message"));
                    break;
                case CmdContent.UPDATE_PLANT_STATE:
                    // Plant-state and long-touch messages for another device are dropped here;
                    // moisture and EC values are checked against _deviceId inside setPlantSHIDU
                    // and setPlantEC instead.
                    if (_deviceId == data.getInt("device_id")){
                        handlePlantStatus(data.getInt("x"),data.getInt("y"),data.getInt("plant_id"));
                    }
                    break;
                case CmdContent.PLANT_LONG_TOUCH:
                    if (_deviceId == data.getInt("device_id")){
                        handlePlantLongTouch(data.getInt("x"),data.getInt("y"));
                    }
                    break;
                case CmdContent.PLANT_DOUBLE_TOUCH:
                    break;
                case CmdContent.NMT_MOIST:
                    Toast.makeText(mContext,"湿度" + data.getFloat("value"),Toast.LENGTH_SHORT).show();
                    setPlantSHIDU(data.getFloat("value"),data.getInt("device_id"),data.getInt("x"),data.getInt("y"));
                    break;
                case CmdContent.NMT_EC:
                    Toast.makeText(mContext,"EC" + data.getFloat("value") + "device_id",Toast.LENGTH_SHORT).show();
                    setPlantEC(data.getFloat("value"),data.getInt("device_id"),data.getInt("x"),data.getInt("y"));
                    break;
                default:break;
            }
        }
    };

    /**
     * The dialog is shown before the sync starts so initDataBase can dismiss it, and initView runs
     * before initDataBase because initData, called when the sync ends, uses the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setBackgroundDrawable(null);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Rebuilds mDevice from the static id that setmDevice stored; if setmDevice was never
        // called the id is the int default 0.
        mDevice = new Device(_deviceId);
        mContext = getContext();
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(R.mipmap.back);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("视图加载中...");
        progressDialog.show();

        //注册广播
        initBroadcastReceiver();

        // The index in these lists is the value Plant.getType returns, so inserting or reordering
        // entries changes the name and icons shown for stored plants.
        plantName.add("不在线");
        plantIcon.add(R.mipmap.zz3);
        plantCheckedIcon.add(R.color.main_gray);
        plantShowIcon.add(R.color.main_gray);
        plantName.add("粉黛万年青");
        plantIcon.add(R.mipmap.huayewannianqing_zhi);
        plantCheckedIcon.add(R.mipmap.huayewannianqing_checked);
        plantShowIcon.add(R.mipmap.huayewannianqing_big);
        plantName.add("绿萝");
        plantIcon.add(R.mipmap.lvluo_zhi);
        plantCheckedIcon.add(R.mipmap.lvluo_checked);
        plantShowIcon.add(R.mipmap.lvluo_big);
        plantName.add("黄金葛");
        plantIcon.add(R.mipmap.huangjinge_zhi);
        plantCheckedIcon.add(R.mipmap.huangjinge_checked);
        plantShowIcon.add(R.mipmap.huangjinge_big);
        plantName.add("吉利红");
        plantIcon.add(R.mipmap.jilihong_zhi);
        plantCheckedIcon.add(R.mipmap.jilihong_checked);
        plantShowIcon.add(R.mipmap.jilihong_big);
        plantName.add("金边吊兰");
        plantIcon.add(R.mipmap.jinbiandiaolan_zhi);
        plantCheckedIcon.add(R.mipmap.jinbiandiaolan_checked);
        plantShowIcon.add(R.mipmap.jinbiandiaolan_big);
        plantName.add("双线竹芋");
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);
        plantName.add("合果芋");
        // Several types below reuse the kongquezhuyu image set, so only their names tell them
        // apart.
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);
        plantName.add("小仙女竹芋");
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);
        plantName.add("仙客来");
        plantIcon.add(R.mipmap.xiankelai_zhi);
        plantCheckedIcon.add(R.mipmap.xiankelai_checked);
        plantShowIcon.add(R.mipmap.xiankelai_big);
        plantName.add("白晶菊");
        plantIcon.add(R.mipmap.baijingju_zhi);
        plantCheckedIcon.add(R.mipmap.baijingju_checked);
        plantShowIcon.add(R.mipmap.baijingju_big);
        plantName.add("康乃馨");
        plantIcon.add(R.mipmap.hongfenjiaren_zhi);
        plantCheckedIcon.add(R.mipmap.hongfenjiaren_checked);
        plantShowIcon.add(R.mipmap.hongfenjiaren_big);
        plantName.add("紫色幸运草");
        plantIcon.add(R.mipmap.zisexingyuncao_zhi);
        plantCheckedIcon.add(R.mipmap.zisexingyuncao_checked);
        plantShowIcon.add(R.mipmap.zisexingyuncao_big);
        plantName.add("袖珍椰子");
        plantIcon.add(R.mipmap.xiuzhenyouzi_zhi);
        plantCheckedIcon.add(R.mipmap.xiuzhenyouzi_checked);
        plantShowIcon.add(R.mipmap.xiuzhenyouzi_big);
        plantName.add("草莓");
        plantIcon.add(R.mipmap.caomei_zhi);
        plantCheckedIcon.add(R.mipmap.caomei_checked);
        plantShowIcon.add(R.mipmap.caomei_big);
        plantName.add("竹柏");
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);
        plantName.add("傅式蕨");
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);
        plantName.add("实验");
        plantIcon.add(R.mipmap.kongquezhuyu_zhi);
        plantCheckedIcon.add(R.mipmap.kongquezhuyu_checked);
        plantShowIcon.add(R.mipmap.kongquezhuyu_big);


        // Falls back to an empty string when no user_name is stored; the value is sent as is in
        // the server query and saved on each synced plant row.
        _user = PreferenceManager.getDefaultSharedPreferences(mContext).getString("user_name", "");
        initView();
        initDataBase();
    }

    /**
     * The receivers registered in onCreate are unregistered here, and the dialog is dismissed
     * because the sync thread may still be running when the activity goes away.
     */
    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy");
        super.onDestroy();
        destroyBroadcastReceiver();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Reads the name through a new Device built from _deviceId, not through mDevice, so the text
     * reflects what that constructor loads each time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Device device = new Device(_deviceId);
        deviceNameText.setText(device.getDeviceName());
    }

    /**
     * Each receiver listens for one action, com.coastredwoodtech.localbroadcast. followed by the
     * suffix given here, e.g. NMT_MOIST gives com.coastredwoodtech.localbroadcast.NMT_MOIST; a
     * sender must use the same suffix, and only broadcasts sent through LocalBroadcastManager
     * inside this app arrive.
     */
    void initBroadcastReceiver() {
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        moistBR = new moistBroadcastReceiver();
        localBroadcastManager.registerReceiver(moistBR, moistBR.getReceiverIntentFilter("NMT_MOIST"));
        ecBR = new ecBroadcastReceiver();
        localBroadcastManager.registerReceiver(ecBR, ecBR.getReceiverIntentFilter("NMT_EC"));
        longTouchBR = new longTouchBroadcastReceiver();
        localBroadcastManager.registerReceiver(longTouchBR, longTouchBR.getReceiverIntentFilter("PLANT_LONG_TOUCH"));
        updatePlantStateBR = new updatePlantStateBroadcastReceiver();
        localBroadcastManager.registerReceiver(updatePlantStateBR, updatePlantStateBR.getReceiverIntentFilter("UPDATE_PLANT_STATE"));
        deviceMessageBR = new deviceMessageBroadcastReceiver();
        localBroadcastManager.registerReceiver(deviceMessageBR, deviceMessageBR.getReceiverIntentFilter("MESSAGE"));
    }

    /**
     * Relies on localBroadcastManager and the five receivers that initBroadcastReceiver created.
     */
    void destroyBroadcastReceiver() {
        localBroadcastManager.unregisterReceiver(moistBR);
        localBroadcastManager.unregisterReceiver(ecBR);
        localBroadcastManager.unregisterReceiver(longTouchBR);
        localBroadcastManager.unregisterReceiver(updatePlantStateBR);
        localBroadcastManager.unregisterReceiver(deviceMessageBR);
    }

    /**
     * Only looks up views and creates the badge; listeners and data are attached later in
     * initData.
     */
    private void initView() {
        rootLayout = findViewById(R.id.root);
        mScrollLayout = findViewById(R.id.scroll_down_layout);
        text_foot = findViewById(R.id.text_foot);
        listView = findViewById(R.id.list_view);
        gridView = findViewById(R.id.new_grid_view);
        zoomView = findViewById(R.id.new_zoom_view);
        divisionLineView = findViewById(R.id.new_divider_line_view);
        rowRulesView = findViewById(R.id.row_rules);
        lineRulesView = findViewById(R.id.line_rules);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        drawerView = findViewById(R.id.drawer_root);
        drawerCloseView = findViewById(R.id.close_left_menu);
        drawerOpenView = findViewById(R.id.drawer_open);
        deviceNameText = findViewById(R.id.device_name);
        badge = new BadgeView(this);

        voiceControlText = findViewById(R.id.voice_control);
        lightSettingText = findViewById(R.id.light_setting);
        fluidSettingText = findViewById(R.id.fluid_system);
        touchSettingText = findViewById(R.id.touch_system);
        stateLightSetting = findViewById(R.id.state_light_setting);
        generalSetting = findViewById(R.id.general_setting);
    }

    /**
     * Runs on the UI thread once initDataBase ends, so the grid is built from whatever LitePal
     * holds after the sync, or from the older rows when the sync failed. Cell size is chosen
     * first, then plants is built, then the divider, zoom and ruler views get the same base sizes
     * and the sizes gridView reports once its adapter is set.
     */
    @SuppressLint({"SetTextI18n", "ClickableViewAccessibility"})
    private void initData() {

        totalLine = mDevice.getTotalLine();
        totalRow = mDevice.getTotalRow();
        deviceNameText.setText(mDevice.getDeviceName());
        // scaleModel 1 goes with the tripled cells of a small grid, 2 with grids of 20 or more
        // cells per row that keep the base size; both the divider and the zoom view receive it.
        int scaleModel = 1;
        if (totalLine < 20) {
            baseImageHeight *= 3f;
            baseImageWidth *= 3f;
        } else {
            scaleModel = 2;
        }
        // One DBDeviceView row per cell; list order becomes view position, and it has to match
        // plantPositionToViewListPositon for later (x, y) updates to reach the right cell.
        List<DBDeviceView> allPlantViewList = DBDeviceView.getAllPlantViewByDeviceId(mDevice.getDeviceId());
        for (int i = 0; i < allPlantViewList.size(); i++) {
            Plant newPlant = new Plant(allPlantViewList.get(i).getPlantId());
            int plantType = 0;
            // Plant id 0 marks an empty cell and always takes type 0 without asking the Plant for
            // its type.
            if (allPlantViewList.get(i).getPlantId() == 0) {
                plantType = 0;
            } else {
                plantType = newPlant.getType();
            }
            newPlant.setViewPosition(i);
            newPlant.setPlantName(plantName.get(plantType));
            newPlant.setPlantIcon(plantIcon.get(plantType));
            newPlant.setPlantCheckedIcon(plantCheckedIcon.get(plantType));
            newPlant.setPlantShowIcon(plantShowIcon.get(plantType));
            plants.add(newPlant);
        }


        // Max and min offset are equal, 16% of the screen height, so the sheet has a single open
        // height; it starts in the exit state with a fully transparent background until scrolling
        // sets the alpha.
        mScrollLayout.setMaxOffset((int) (ScreenUtil.getScreenHeight(this) * 0.16));
        mScrollLayout.setMinOffset((int) (ScreenUtil.getScreenHeight(this) * 0.16));
        mScrollLayout.setIsSupportExit(true);
        mScrollLayout.setAllowHorizontalScroll(true);
        mScrollLayout.setOnScrollChangedListener(mScrollChangedListener);
        mScrollLayout.setToExit();
        mScrollLayout.getBackground().setAlpha(0);

        // No plant is selected at first; the text_foot listener checks this slot before opening
        // the sheet.
        tempPlant[0] = null;
        listviewAdapter = new ListviewAdapter(this, tempPlant);
        listView.setAdapter(listviewAdapter);

        new MyImageAdapter(plants, zoomView);
        rowImageAdapter4 = new RowImageAdapter4(zoomView, this, plants);
        gridView.setL_NUMBER(totalLine);
        gridView.setR_NUMBER(totalRow);

        gridView.setBaseViewHeight(baseImageHeight);
        gridView.setBaseViewWidth(baseImageWidth);
        gridView.setAdapter(rowImageAdapter4);

        // These read gridView's height and width, so they must come after gridView.setAdapter
        // above.
        divisionLineView.setTotalLine(totalLine);
        divisionLineView.setTotalRow(totalRow);
        divisionLineView.setBaseSquareLineNumber(perLineNumber);
        divisionLineView.setBaseLineViewWidth(baseImageWidth);
        divisionLineView.setBaseRowViewHeight(baseImageHeight);
        divisionLineView.setHeight(gridView.getViewHeight());
        divisionLineView.setWidth(gridView.getViewWidth());
        divisionLineView.setScaleModel(scaleModel);

        zoomView.setMyActivity(this);
        zoomView.setTopRulerHeight();
        zoomView.setLeftRulerWidth();
        zoomView.setTopRulerHeight();
        zoomView.setChildViewHeight(gridView.getViewHeight());
        zoomView.setChildViewWidth(gridView.getViewWidth());
        zoomView.setScaleModel(scaleModel);

        rowRulesView.setViewHeight(gridView.getViewHeight());
        rowRulesView.setRowViewHeight(baseImageHeight);
        // The rulers take zoomView's top and left lines so their marks line up with the zoomed
        // grid; they start hidden and appear through showRules.
        rowRulesView.setTopLine(zoomView.getTopLine());
        rowRulesView.setLeftLine(zoomView.getLeftLine());
        rowRulesView.setData(totalRow);
        lineRulesView.setViewWidth(gridView.getViewWidth());
        lineRulesView.setLineViewWidth(baseImageWidth);
        lineRulesView.setTopLine(zoomView.getTopLine());
        lineRulesView.setLeftLine(zoomView.getLeftLine());
        lineRulesView.setData(totalLine);
        rowRulesView.setVisibility(View.GONE);
        lineRulesView.setVisibility(View.GONE);

        // Returning true consumes every touch on the drawer, so touches there are not passed on to
        // the views behind it.
        drawerView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

            }
            return true;
        });


        drawerCloseView.setOnClickListener(v -> {
            mDrawerLayout.closeDrawer(Gravity.START);
        });
        // The sheet is sent to its exit state before the drawer opens so it is not left open
        // behind the drawer.
        drawerOpenView.setOnClickListener(v -> {
            mScrollLayout.scrollToExit();
            mDrawerLayout.openDrawer(Gravity.START);
        });

        // A click on the root layout, outside the grid cells, hides the sheet.
        rootLayout.setOnClickListener(view -> mScrollLayout.scrollToExit());
        // text_foot is visible only while the sheet is fully exited (progress -1 in
        // onScrollProgressChanged); with no plant chosen it asks the user to tap a plant image
        // instead of opening an empty sheet.
        text_foot.setOnClickListener(v -> {
            if (tempPlant[0] == null) {
                Toast.makeText(MainActivity.this, "点击植物图片查看详情", Toast.LENGTH_SHORT).show();
            } else
                mScrollLayout.setToOpen();
        });
        // Each settings entry opens its activity with this device's id under the extra key
        // deviceId.
        voiceControlText.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,VoiceControlActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
        lightSettingText.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,LightSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
        fluidSettingText.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,FluidSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
        touchSettingText.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,TouchSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
        stateLightSetting.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,StateLightSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
        generalSetting.setOnClickListener(view -> {
            Intent intent = new Intent(MainActivity.this,GeneralSettingActivity.class);
            intent.putExtra("deviceId", mDevice.getDeviceId());
            startActivity(intent);
        });
    }

    /**
     * Incremental sync on a worker thread: finds the newest stored updateTime for this device (0
     * when no row exists), posts it with the user and device id to queryplant, saves each returned
     * plant and updates its cell in DBDeviceView, then hands over to initData on the UI thread.
     */
    void initDataBase() {
        new Thread(() -> {
            try {
                OkHttpClient okHttpClient = new OkHttpClient();
                // Ordered newest first, so findFirst yields the largest updateTime stored for this
                // device.
                DBPlant dbPlant = LitePal.select().where("deviceId==?", String.valueOf(_deviceId)).order("updateTime desc").findFirst(DBPlant.class);
                int updateTime = 0;
                if (dbPlant != null) {
                    updateTime = dbPlant.getUpdateTime();
                }
                FormBody formBody = new FormBody.Builder()
                        .add("user", _user)
                        .add("device_id", String.valueOf(_deviceId))
                        .add("update_time", String.valueOf(updateTime))
                        .build();
                Request request = new Request.Builder()
                        .url(CmdContent.HTTP_SERVER_URL + "/test/queryplant")
                        .post(formBody)
                        .build();
                // execute blocks until the server answers, which is why this runs off the UI
                // thread.
                Response response = okHttpClient.newCall(request).execute();
                if (response.code() == 200) {
                    String resopnseData = response.body().string();
                    // A body of exactly new leaves the database untouched; any other body is
                    // parsed as an object holding a plant_table array, and a parse error lands in
                    // the catch below.
                    if (!resopnseData.equals("new")){
                        JSONArray jsonArray = new JSONObject(resopnseData).getJSONArray("plant_table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            int plantId = jsonObject.getInt("plant_id");
                            // Rows are matched by plant id alone: an unknown id gets a fresh
                            // DBPlant stamped with the current date, a known one is overwritten
                            // field by field and saved again.
                            dbPlant = DBPlant.findPlantById(plantId);
                            Date date = new Date();
                            if (dbPlant == null) {
                                dbPlant = new DBPlant();
                                dbPlant.setPlantId(plantId);
                                dbPlant.setDate(date);
                            }
                            int state = 0;
                            // A null state in the JSON is stored as 0.
                            if (jsonObject.isNull("state")) {
                                state = 0;
                            } else {
                                state = jsonObject.getInt("state");
                            }
                            dbPlant.setDeviceId(jsonObject.getInt("device_id"));
                            dbPlant.setEcValue((float) jsonObject.getDouble("ec_value"));
                            dbPlant.setShiduValue((float) jsonObject.getDouble("moist_value"));
                            dbPlant.setType(jsonObject.getInt("plant_type"));
                            dbPlant.setState(state);
                            dbPlant.setXPosition(jsonObject.getInt("x_position"));
                            dbPlant.setYPosition(jsonObject.getInt("y_position"));
                            dbPlant.setUserId(_user);
                            dbPlant.setUpdateTime(jsonObject.getInt("update_time"));
                            dbPlant.save();
                            // State 0 keeps the plant row but empties the cell: DBDeviceView gets
                            // plant id 0, so initData shows type 0 there. E.g. plant 12 at (3, 1)
                            // with state 0 saves plant 12, yet cell (3, 1) is set to id 0.
                            if (state == 0) {
                                plantId = 0;
                            }
                            DBDeviceView.updateView(jsonObject.getInt("device_id"), jsonObject.getInt("x_position"), jsonObject.getInt("y_position"), plantId);
                        }
                        Log.d(TAG,"植物更新成功");
                    }
                    // initData has to run after the writes above so it reads them, and on the UI
                    // thread because it touches views.
                    runOnUiThread(() -> {
                        initData();
                        progressDialog.dismiss();
                    });
                } else {
                    // A non-200 answer still builds the grid from the stored rows and tells the
                    // user the request failed.
                    response.close();
                    runOnUiThread(() -> {
                        initData();
                        progressDialog.dismiss();
                        Toast.makeText(mContext, "网络开了小差，数据请求出错", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (Exception e) {
                // the grid is still built from what is stored here, as on a non-200 answer
                runOnUiThread(() -> {
                    initData();
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(mContext, "网络开了小差，数据请求出错", Toast.LENGTH_SHORT).show();
                });
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Sends PLANT_SELECT with the plant's id and coordinates to that plant's own device through
     * EmptyClient; a JSON error is only logged and nothing is sent.
     */
    @Override
    public void touchPlant(int position) {
        Plant plant = plants.get(position);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("plant_id", plant.getPlantId());
            jsonObject.put("x", plant.getXPosition());
            jsonObject.put("y", plant.getYPosition());
            EmptyClient.packMessage(plant.getDeviceId(),CmdContent.PLANT_SELECT,jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fades the sheet background as it opens: alpha is 180 minus 180 times progress, clamped to
     * 0..180, e.g. progress 0.5 gives 180 - 90 = 90 and progress 0 gives 180; negative progress
     * leaves the alpha as it was.
     */
    private ScrollLayout.OnScrollChangedListener mScrollChangedListener = new ScrollLayout.OnScrollChangedListener() {
        @Override
        public void onScrollProgressChanged(float currentProgress) {
            if (currentProgress >= 0) {
                float precent = 180 * currentProgress;
                if (precent > 180) {
                    precent = 180;
                } else if (precent < 0) {
                    precent = 0;
                }
                mScrollLayout.getBackground().setAlpha(180 - (int) precent);
            }
            int direction = 0;
            if (currentProgress < 0) {
                direction = -1;
            } else if (currentProgress == 0) {
                direction = 0;
            } else {
                direction = 1;
            }

            // Only the fully exited position, progress exactly -1, shows the footer hint; every
            // other position hides it.
            if (currentProgress == -1) {
                text_foot.setVisibility(View.VISIBLE);
            } else {
                text_foot.setVisibility(View.GONE);
            }
        }

        @Override
        public void onScrollFinished(ScrollLayout.Status currentStatus) {
            // When scrolling ends in the closed state the background returns to the full 180
            // alpha.
            if (mScrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                mScrollLayout.getBackground().setAlpha(180);
            }
        }

        @Override
        public void onChildScroll(int top) {
        }
    };

    /**
     * Selects the cell at position and opens the sheet: the old checked cell gets its normal icon
     * back, the new one gets the checked icon, and tempPlant[0] and the list adapter move to it;
     * moisture and EC are then requested from the device on a worker thread. Choosing the cell
     * that is already checked skips the icon swap but still opens the sheet and asks again.
     * Exceptions such as a position outside the grid are logged.
     */
    @Override
    public void upScrollShowPlant(int position) {
        try {
            // Null until initData has run, so selections that arrive during the sync are ignored.
            if (rowImageAdapter4 != null) {
                int checkPosition = rowImageAdapter4.getChecked();
                if (checkPosition != position) {
                    // -1 from getChecked means no cell was checked yet, so there is no old icon to
                    // restore.
                    if (checkPosition != -1) {
                        ((MyImageView) gridView.getChildAt(checkPosition)).setImageResource(plants.get(checkPosition).getPlantIcon());
                    }
                    ((MyImageView) gridView.getChildAt(position)).setImageResource(plants.get(position).getPlantCheckedIcon());
                    rowImageAdapter4.setChecked(position);
                    tempPlant[0] = plants.get(position);
                    listviewAdapter.setClickPlantPosition(position);
                    listviewAdapter.notifyDataSetChanged();

                }
                mScrollLayout.scrollToOpen();
                new Thread(() -> {
                    // an empty cell (a long touch there) has no plant and no readings to ask for
                    if (plants.get(position).getPlantId() == 0) {
                        return;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("plant_id", plants.get(position).getPlantId());
                        jsonObject.put("x", plants.get(position).getXPosition());
                        jsonObject.put("y", plants.get(position).getYPosition());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Both requests go to _deviceId with the same payload; values that arrive
                    // under these two codes are handled by setPlantSHIDU and setPlantEC.
                    EmptyClient.packMessage(_deviceId,CmdContent.NMT_MOIST,jsonObject);
                    EmptyClient.packMessage(_deviceId,CmdContent.NMT_EC,jsonObject);
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores a moisture value. It is dropped for another device and also while no plant is
     * selected, grid included. The sheet is refreshed only when (x, y) is the selected plant,
     * while the plant at (x, y) in plants is updated on a worker thread and the grid adapter is
     * notified back on the UI thread.
     */
    @SuppressLint("DefaultLocale")
    public void setPlantSHIDU(float value,int deviceId,int x,int y) {
        if (_deviceId == deviceId) {
            if (tempPlant[0] == null){
                return;
            }
            if (tempPlant[0].getXPosition() == x && tempPlant[0].getYPosition() == y) {
                tempPlant[0].setShiduValue(value);
                listviewAdapter.notifyDataSetChanged();
                Toast.makeText(mContext,String.format("湿度:%f", value),Toast.LENGTH_SHORT).show();
            }
            new Thread(() -> {
                int position = plantPositionToViewListPositon(x,y);
                plants.get(position).setShiduValue(value);
                runOnUiThread(() -> {
                    rowImageAdapter4.notifyDataSetChanged();
                });
            }).start();

        }
    }

    /**
     * Same flow as setPlantSHIDU, for the EC value.
     */
    @SuppressLint("DefaultLocale")
    public void setPlantEC(float value,int deviceId,int x,int y) {
        if (_deviceId == deviceId) {
            if (tempPlant[0] == null){
                return;
            }
            if (tempPlant[0].getXPosition() == x && tempPlant[0].getYPosition() == y) {
                tempPlant[0].setEcValue(value);
                listviewAdapter.notifyDataSetChanged();
                Toast.makeText(mContext,String.format("EC:%f", value),Toast.LENGTH_SHORT).show();
            }
            new Thread(() -> {
                int position = plantPositionToViewListPositon(x,y);
                plants.get(position).setEcValue(value);
                runOnUiThread(() -> {
                    rowImageAdapter4.notifyDataSetChanged();
                });
            }).start();
        }
    }

    @Override
    public void toastMessage(String message) {
        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Replaces the Plant at (x, y) only when its id differs from plantId, building it as initData
     * does (id 0 gives type 0), then sets the adapter again so the grid redraws. An equal id
     * changes nothing, and an exception, such as a position outside plants, is caught and logged.
     */
    public void handlePlantStatus(int x, int y, int plantId) {
        try {
            int position = plantPositionToViewListPositon(x, y);
            if (plants.get(position).getPlantId() != plantId) {
                Plant newPlant = new Plant(plantId);
                int plantType = 0;
                if (plantId == 0) {
                    plantType = 0;
                } else {
                    plantType = newPlant.getType();
                }
                newPlant.setViewPosition(position);
                newPlant.setPlantName(plantName.get(plantType));
                newPlant.setPlantIcon(plantIcon.get(plantType));
                newPlant.setPlantCheckedIcon(plantCheckedIcon.get(plantType));
                newPlant.setPlantShowIcon(plantShowIcon.get(plantType));
                plants.set(position, newPlant);
                rowImageAdapter4.notifyDataSetChanged();
                gridView.setAdapter(rowImageAdapter4);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps device coordinates to a list position and selects that cell through upScrollShowPlant,
     * which also opens the sheet.
     */
    public void handlePlantLongTouch(int x, int y) {
        int position = plantPositionToViewListPositon(x, y);
        upScrollShowPlant(position);
    }

    @Override
    public void downScroll() {
        mScrollLayout.scrollToExit();
    }

    /**
     * The single BadgeView created in initView is attached to whichever view is passed in.
     */
    public void setUnreadBadge(View v, int badgeNumber) {
        badge.setTargetView(v);
        badge.setBadgeCount(badgeNumber);
    }

    /**
     * Removes by index; an index outside logs throws IndexOutOfBoundsException.
     */
    public void messageItemRemove(int position) {
        logs.remove(position);
    }

    /**
     * Grid coordinates to list index: y counts rows from the bottom, x cells from the left, and
     * the list runs top row first. With totalRow 4 and 6 cells per row, (2, 0) gives (4 - 1 - 0) *
     * 6 + 2 = 20, the third cell of the last row. The row count comes from the field, the cell
     * count from mDevice.
     */
    public int plantPositionToViewListPositon(int x, int y) {
        return (totalRow - 1 - y) * mDevice.getTotalLine() + x;
    }

    /**
     * Keeps both rulers in step with the zoom view's pan; rulerScale below does the same for
     * zooming.
     */
    @Override
    public void rulerTranslate(float dx, float dy) {
        rowRulesView.translationView(dx, dy);
        lineRulesView.translationView(dx, dy);
    }

    @Override
    public void rulerScale(float scaleFactor, float focusX, float focusY, float scaleTimes) {
        rowRulesView.scaleView(scaleFactor, focusX, focusY, scaleTimes);
        lineRulesView.scaleView(scaleFactor, focusX, focusY, scaleTimes);
    }

    /**
     * Hides the rulers 1.5 seconds later through mhandler; showRules removes a pending hide, so
     * repeated gestures keep them visible.
     */
    @Override
    public void hideRules() {
        mhandler.postDelayed(hideOverviewRunnable, 1500);
    }

    @Override
    public void showRules() {
        mhandler.removeCallbacks(hideOverviewRunnable);
        rowRulesView.setVisibility(View.VISIBLE);
        lineRulesView.setVisibility(View.VISIBLE);
    }

    private Runnable hideOverviewRunnable = new Runnable() {
        @Override
        public void run() {
            rowRulesView.setVisibility(View.GONE);
            lineRulesView.setVisibility(View.GONE);
        }
    };

    /**
     * Only changes the field; initData overwrites it from mDevice, and views already set up keep
     * the counts they were given.
     */
    public void setTotalLine(int totalLine) {
        this.totalLine = totalLine;
    }

    public void setTotalRow(int totalRow) {
        this.totalRow = totalRow;
    }

    /**
     * Static so it can run before the activity is created; the id is copied only when a different
     * Device object is passed (compared by reference), and onCreate then rebuilds mDevice from
     * that id.
     */
    public static void setmDevice(Device mDevice) {
        if (MainActivity.mDevice != mDevice) {
            MainActivity.mDevice = mDevice;
            _deviceId = MainActivity.mDevice.getDeviceId();
        }
    }

    /**
     * Back closes the drawer first; otherwise an opened sheet goes to exit, a closed sheet opens,
     * and any other sheet state finishes the activity. Back presses are handled here without
     * calling super.onKeyDown.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mDrawerLayout.closeDrawer(GravityCompat.START);
            } else if (mScrollLayout.getCurrentStatus() == ScrollLayout.Status.OPENED) {
                mScrollLayout.scrollToExit();
            } else if (mScrollLayout.getCurrentStatus() == ScrollLayout.Status.CLOSED) {
                mScrollLayout.scrollToOpen();
            } else {
                finish();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //广播相关
    class updatePlantStateBroadcastReceiver extends BroadcastReceiver {
        /**
         * Builds a filter for the one action com.coastredwoodtech.localbroadcast. plus
         * messageType; each receiver class below has the same method.
         */
        public IntentFilter getReceiverIntentFilter(String messageType) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", messageType));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extras carry device_id, x, y and plant_id; broadcasts for another device are
            // dropped.
            Bundle bundle = intent.getExtras();
            if (_deviceId == bundle.getInt("device_id")) {
                handlePlantStatus(bundle.getInt("x"),bundle.getInt("y"),bundle.getInt("plant_id"));
            }
        }
    }

    class deviceMessageBroadcastReceiver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String messageType) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", messageType));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Shows the message text only when it belongs to this device.
            Bundle bundle = intent.getExtras();
            if (_deviceId == bundle.getInt("device_id")) {
                toastMessage(bundle.getString("message"));
            }
        }
    }

    class longTouchBroadcastReceiver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String messageType) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", messageType));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Long touches reported for another device are dropped; otherwise the cell is selected
            // as in handlePlantLongTouch.
            Bundle bundle = intent.getExtras();
            if (_deviceId == bundle.getInt("device_id")) {
                handlePlantLongTouch(bundle.getInt("x"),bundle.getInt("y"));
            }
        }
    }

    class ecBroadcastReceiver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String messageType) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", messageType));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // No device check here; setPlantEC compares device_id itself.
            Bundle bundle = intent.getExtras();
            setPlantEC(bundle.getFloat("value"),bundle.getInt("device_id"),bundle.getInt("x"),bundle.getInt("y"));
        }
    }

    class moistBroadcastReceiver extends BroadcastReceiver {
        public IntentFilter getReceiverIntentFilter(String messageType) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(String.format("com.coastredwoodtech.localbroadcast.%s", messageType));
            return intentFilter;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // No device check here; setPlantSHIDU compares device_id itself.
            Bundle bundle = intent.getExtras();
            setPlantSHIDU(bundle.getFloat("value"),bundle.getInt("device_id"),bundle.getInt("x"),bundle.getInt("y"));
        }
    }

}

/*
 * Home screen that shows the signed-in user's devices, water boxes and plant count from the local
 * LitePal database, and brings that database up to date from an HTTP server. onCreateView reads
 * the user name from default preferences, shows a progress dialog, binds views, renders the cached
 * rows through initData, then starts initDataBase. That background thread fetches device changes
 * and then water-box changes, saves them, and reports through sendMessage to mHandler. On success
 * mHandler reruns initData and reveals the cards; on failure it shows a toast. Pull-to-refresh
 * starts the same sync.
 */
package com.example.coastredwoodtech.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.coastredwoodtech.DeviceOrPlantListActivity;
import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.WaterboxListActivity;
import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.dbBean.DBPlant;
import com.example.coastredwoodtech.dbBean.DBWaterbox;
import com.example.coastredwoodtech.fragment.adapter.DeviceRecyclerViewAdapter;
import com.example.coastredwoodtech.objectBean.Device;
import com.example.coastredwoodtech.objectBean.WaterBox;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.view.UPMarqueeView;
import com.github.mikephil.charting.charts.BarChart;

import java.io.IOException;
import java.util.ArrayList;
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

public class HomeFragment extends Fragment {
    /**
     * Bundle keys under which newInstance stores its two strings.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String TAG = "HomeFragment";
    private String mParam1;
    private String mParam2;

    /**
     * Target of onButtonPressed, which skips the call while this is null; onDetach resets it to
     * null.
     */
    private OnFragmentInteractionListener mListener;

    private CardView deviceView;
    private CardView waterBoxView;
    private AppCompatTextView shuiliangTV;
    private AppCompatTextView guangzhaoTV;
    private AppCompatTextView wenduTV;
    private AppCompatTextView feiliTV;
    private AppCompatTextView shichangTV;
    private AppCompatTextView zhiwuliangTV;
    private AppCompatTextView co2TV;
    private AppCompatImageView shuixiangMoreIV;
    private AppCompatImageView shebeiMoreIV;
    private RecyclerView shebeiRV;
    private BarChart mBarChart;
    /**
     * Rebuilt as new lists on every initData call; the same list objects are then handed to
     * DeviceOrPlantListActivity, WaterboxListActivity and the device adapter.
     */
    private ArrayList<Device> devices;
    private ArrayList<WaterBox> waterBoxes;
    private DeviceRecyclerViewAdapter deviceRecyclerViewAdapter;
    private UPMarqueeView viewFlipper;
    /**
     * Cleared and refilled by initData, holding one inflated marquee item per entry in waterBoxes.
     */
    private List<View> flipperViews = new ArrayList<>();
    private SwipeRefreshLayout swipeRefresh;
    private Context mContext;
    private SharedPreferences mSharedPreferences;
    /**
     * Key for local queries and the "user" form field in both sync requests; it is the empty
     * string when no "user_name" preference is stored.
     */
    private String _user;
    /**
     * Shown in onCreateView and dismissed by the first sync result, success or error, or by
     * onDestroy.
     */
    private ProgressDialog progressDialog;

    public static HomeFragment newInstance(String param1, String param2) {
        HomeFragment fragment = new HomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the views it looks up.
        // Cached data is drawn first, and the network sync follows.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mContext = view.getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(view.getContext());
        _user = mSharedPreferences.getString("user_name", "");
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setMessage("视图加载中...");
        progressDialog.show();
        initView(view);
        initData();
        initDataBase();
        return view;
    }

    void initView(View view) {
        shebeiRV = view.findViewById(R.id.shebei_list);
        deviceView = view.findViewById(R.id.device_card_view);
        waterBoxView = view.findViewById(R.id.water_box_card_view);
        co2TV = view.findViewById(R.id.home_co2_value);
        zhiwuliangTV = view.findViewById(R.id.home_zhiwuzongliang_value);
        shichangTV = view.findViewById(R.id.home_shichang_value);
        shuixiangMoreIV = view.findViewById(R.id.home_shuixiang_more);
        shebeiMoreIV = view.findViewById(R.id.home_shebei_more);
        mBarChart = view.findViewById(R.id.bar_chart);
        // The chart and both cards start hidden; mHandler reveals a card only after a successful
        // sync and only if its list is non-empty.
        mBarChart.setVisibility(View.GONE);
        viewFlipper = view.findViewById(R.id.marquee_view);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        waterBoxView.setVisibility(View.GONE);
        deviceView.setVisibility(View.GONE);
        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // Throws NullPointerException if the fragment has no host activity at this point.
        Objects.requireNonNull(activity).setSupportActionBar(toolbar);

    }

    @SuppressLint("DefaultLocale")
    void initData() {
        devices = new ArrayList<>();
        waterBoxes = new ArrayList<>();
        List<DBDevice> dbDevices = DBDevice.findDeviceListByUserId(_user);
        for (int i = 0; i < dbDevices.size(); i++) {
            int deviceId = dbDevices.get(i).getDeviceId();
            Device device = new Device(deviceId);
            devices.add(device);
            // Water boxes are collected per device, so the marquee and the water-box list follow
            // the order of the user's devices.
            List<DBWaterbox> dbWaterboxes = LitePal.select().where("deviceId==?", String.valueOf(deviceId)).find(DBWaterbox.class);
            for (int j = 0; j < dbWaterboxes.size(); j++) {
                WaterBox waterBox = new WaterBox(dbWaterboxes.get(j).getWaterboxId());
                waterBoxes.add(waterBox);
            }
        }
        DeviceOrPlantListActivity.setDevices(devices);
        // Counts every stored plant with a non-zero plantId, whichever user it belongs to. For
        // example, rows with plantId 5, 7 and 0 show "2株".
        List<DBPlant> allPlants = LitePal.where("plantId <>0").find(DBPlant.class);
        int plantCount = allPlants.size();
        zhiwuliangTV.setText(String.format("%d株", plantCount));
        flipperViews.clear();
        for (int i = 0; i < waterBoxes.size(); i++) {
            @SuppressLint("InflateParams") LinearLayout parent = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.fragment_flipper_item, null);
            AppCompatTextView text = parent.findViewById(R.id.flipper_waterbox_text);
            WaterBox waterBox = waterBoxes.get(i);
            // Values are printed with two decimals, so a water value of 12.5 appears as 12.50.
            text.setText(String.format("水箱%d,水量:%.2f,肥力:%.2f,状态良好.", waterBox.getWaterboxId(), waterBox.getWaterValue(), waterBox.getEcValue()));
            flipperViews.add(parent);
        }
        viewFlipper.setViews(flipperViews);

        WaterboxListActivity.setWaterBoxes(waterBoxes);
        LinearLayoutManager ll_manager = new LinearLayoutManager(mContext);
        ll_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        shebeiRV.setLayoutManager(ll_manager);
        // A new adapter is attached on every initData run, so the list reflects the freshly
        // rebuilt devices list.
        deviceRecyclerViewAdapter = new DeviceRecyclerViewAdapter(devices, mContext);
        shebeiRV.setAdapter(deviceRecyclerViewAdapter);

        shebeiMoreIV.setOnClickListener(view -> startActivity(new Intent(mContext, DeviceOrPlantListActivity.class)));//打开设备数据列表

        shuixiangMoreIV.setOnClickListener(view -> startActivity(new Intent(mContext, WaterboxListActivity.class)));//打开水箱数据列表
        // Each pull reruns the whole sync; mHandler stops the spinner on both outcomes.
        swipeRefresh.setOnRefreshListener(() -> {
            initDataBase();
        });
    }

    void initDataBase() {
        // OkHttp's execute blocks, and Android rejects network calls on the main thread, so the
        // sync runs on a new thread and posts its result back through mHandler.
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                // The newest updateTime among this user's devices is sent to the server; 0 is sent
                // when no device is stored yet.
                DBDevice dbDevice = LitePal.select("updateTime").where("userId==?", _user).order("updateTime desc").findFirst(DBDevice.class);
                int latestUpdateTime = 0;
                if (dbDevice != null) {
                    latestUpdateTime = dbDevice.getUpdateTime();
                }
                FormBody deviceRequestBody = new FormBody.Builder()
                        .add("user", _user)
                        .add("update_time", String.valueOf(latestUpdateTime))
                        .build();
                Request deviceRequest = new Request.Builder()
                        .url(CmdContent.HTTP_SERVER_URL + "/test/querydevice")
                        .post(deviceRequestBody)
                        .build();
                Response deviceResponse = client.newCall(deviceRequest).execute();
                // On a non-200 status the response is closed and an error is reported; the
                // water-box step is skipped.
                if (deviceResponse.code() != 200) {
                    //出错
                    deviceResponse.close();
                    sendMessage(2, "网络开了小差，数据请求出错");
                    return;
                }
                // A body of exactly "new" skips parsing. Any other body must be a JSON object
                // holding a "device_table" array, otherwise JSONException ends the sync with the
                // error message.
                String deviceResponseString = deviceResponse.body().string();
                if (!deviceResponseString.equals("new")) {
                    //不是新值
                    JSONObject deviceObject = new JSONObject(deviceResponseString);
                    JSONArray deviceTableArray = deviceObject.getJSONArray("device_table");
                    for (int i = 0; i < deviceTableArray.length(); i++) {
                        JSONObject item = deviceTableArray.getJSONObject(i);
                        // The row is looked up for this user first. On a miss,
                        // DBDeviceView.initView runs only if no user has the device id yet, so its
                        // grid view is created once per device id from total_row and total_line.
                        DBDevice device = DBDevice.findDeviceById(item.getInt("device_id"), _user);
                        if (device == null) {
                            //新设备，先初始化设备视图
                            DBDevice anyUserDevice = DBDevice.findDeviceById(item.getInt("device_id"));
                            if (anyUserDevice == null) {
                                DBDeviceView.initView(item.getInt("device_id"), item.getInt("total_row"), item.getInt("total_line"));
                            }
                            device = new DBDevice();
                            device.setDeviceId(item.getInt("device_id"));
                            device.setUserId(_user);
                        }
                        // Server values overwrite the stored fields, and save() then inserts a new
                        // row or updates the found one.
                        device.setType(item.getInt("device_type"));
                        device.setTotalRow(item.getInt("total_row"));
                        device.setTotalLine(item.getInt("total_line"));
                        device.setDeviceName(item.getString("device_name"));
                        device.setUpdateTime(item.getInt("update_time"));
                        device.save();
                    }
                }
                Log.d(TAG, "设备更新成功");

                //接着更新水箱数据
                int latestWaterboxUpdateTime = 0;
                // Runs after the device step so that getIdListString sees the device ids saved
                // just above. The newest water-box updateTime among those devices is sent, or 0 if
                // none exists.
                DBWaterbox dbWaterbox = LitePal.select("updateTime").where(String.format("deviceId in (%s)", DBDevice.getIdListString(_user))).order("updateTime desc").findFirst(DBWaterbox.class);
                if (dbWaterbox != null) {
                    latestWaterboxUpdateTime = dbWaterbox.getUpdateTime();
                }
                FormBody waterboxRequestBody = new FormBody.Builder()
                        .add("user", _user)
                        .add("update_time", String.valueOf(latestWaterboxUpdateTime))
                        .build();
                Request waterboxRequest = new Request.Builder()
                        .url(CmdContent.HTTP_SERVER_URL + "/test/querywaterbox")
                        .post(waterboxRequestBody)
                        .build();
                Response waterboxResponse = client.newCall(waterboxRequest).execute();
                // Same error handling as the device request.
                if (waterboxResponse.code() != 200) {
                    //出错
                    waterboxResponse.close();
                    sendMessage(2, "网络开了小差，数据请求出错");
                    return;
                }
                String waterboxResponseString = waterboxResponse.body().string();
                if (!waterboxResponseString.equals("new")) {
                    //不是新值
                    JSONObject waterboxObject = new JSONObject(waterboxResponseString);
                    JSONArray waterboxTableArray = waterboxObject.getJSONArray("waterbox_table");
                    for (int i = 0; i < waterboxTableArray.length(); i++) {
                        JSONObject item = waterboxTableArray.getJSONObject(i);
                        // Water boxes are matched by id only, so an existing row is reused and its
                        // deviceId reassigned from the server data.
                        DBWaterbox waterbox = DBWaterbox.findWaterBoxById(item.getInt("waterbox_id"));
                        if (waterbox == null) {
                            waterbox = new DBWaterbox();
                            waterbox.setWaterboxId(item.getInt("waterbox_id"));
                        }
                        waterbox.setDeviceId(item.getInt("device_id"));
                        waterbox.setLine(item.getInt("number"));
                        waterbox.setUpdateTime(item.getInt("update_time"));
                        // The server's doubles are narrowed to float for storage.
                        waterbox.setEcValue((float) (item.getDouble("ec_value")));
                        waterbox.setWaterValue((float) (item.getDouble("moist_value")));
                        waterbox.save();
                    }
                }
                Log.d(TAG, "水箱更新成功");
                // Success is reported only after both tables have been processed.
                sendMessage(1, "");

            } catch (IOException e) {
                e.printStackTrace();
                sendMessage(2, "网络开了小差，数据请求出错");
            } catch (JSONException e) {
                e.printStackTrace();
                sendMessage(2, "网络开了小差，数据请求出错");
            }
        }).start();
    }

    /**
     * Uses what 1 for success and 2 for error, with the text under the "message" key, which
     * mHandler reads back.
     */
    void sendMessage(int what, String msg) {
        Bundle data = new Bundle();//建立一个数据的载体
        data.putString("message", msg);
        Message message = new Message();
        message.what = what;
        message.setData(data);
        //将要传递的数据分别封装到了bundle和message中,线程间的通信只能通过Message
        mHandler.sendMessage(message);
    }

    /**
     * Clears both the refresh spinner and the progress dialog before showing the toast, so an
     * error never leaves the screen looking busy.
     */
    void showToast(String msg) {
        swipeRefresh.setRefreshing(false);
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            switch (msg.what) {
                case 1:
                    //成功，渲染视图
                    initData();
                    if (waterBoxes.size() != 0) {
                        waterBoxView.setVisibility(View.VISIBLE);
                    }
                    if (devices.size() != 0) {
                        deviceView.setVisibility(View.VISIBLE);
                    }
                    swipeRefresh.setRefreshing(false);
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                case 2:
                    // Error text comes from the bundle filled in by sendMessage.
                    String errorMessage = bundle.getString("message");
                    showToast(errorMessage);
                    break;
            }
        }
    };


    /**
     * Forwards the uri to mListener only when one is set.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes a dialog still on screen so it does not outlive the fragment.
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the listener so the fragment holds no reference to it after detaching.
        mListener = null;
    }

    /**
     * Callback for passing interaction events from this fragment to its host.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}

/*
 * Builds one row per slot of a plant array; a null slot or a plant id of 0 gives a blank, unbound
 * row. A bound row shows the plant's data and wires buttons that send commands to the plant's
 * device through EmptyClient.packMessage. Watering tasks queue in static JSON arrays shared by
 * every row and adapter instance: the add buttons append, the back button undoes the newest add,
 * and commit sends both queues together and empties them. The root_user preference decides whether
 * each new ViewHolder hides part of the controls. Plant grid indices become display row and column
 * numbers through the device row count stored with LitePal.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.objectBean.Plant;
import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class ListviewAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Static so the static ViewHolder can read it; each new adapter overwrites it from the
     * root_user preference, which is false when unset.
     */
    private static boolean isRootUser;
    /**
     * Pending single-plant tasks, each a [x, y, seconds] array, kept until a commit goes through.
     */
    private static JSONArray waterOneList = new JSONArray();
    /**
     * Pending whole-row tasks in the same [x, y, seconds] shape.
     */
    private static JSONArray waterRowList = new JSONArray();
    /**
     * One flag per successful add, in add order, naming the list that got the entry; the count of
     * addOneFlag entries equals the length of waterOneList, and likewise for addRowFlag and
     * waterRowList, which is what lets the back button undo the newest add.
     */
    private static List<Integer> rollBackList = new ArrayList<>();
    private final int addOneFlag = 0;
    private final int addRowFlag = 1;
    private int clickPlantPosition;
    private SharedPreferences mSharedPreferences;

    //展示数据列表
    private Plant[] tempPlant;

    public ListviewAdapter(Context context, Plant[] tempPlant){
        mContext = context;
        this.tempPlant = tempPlant;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        isRootUser = mSharedPreferences.getBoolean("root_user",false);
    }

    @Override
    public int getCount() {
        return tempPlant.length;
    }

    @Override
    public Object getItem(int i) {
        return tempPlant[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("DefaultLocale")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v;
        ViewHolder viewholder;
        // An empty slot gets a new, unbound row, so no earlier plant shows or answers its buttons.
        if(view==null || tempPlant[i]==null || tempPlant[i].getPlantId()==0){
            v = View.inflate(mContext, R.layout.item_listview,null);
            viewholder = new ViewHolder(v);
            v.setTag(viewholder);
        }else {
            // A recycled row reuses its holder; the texts and listeners set below replace those of
            // the previous plant, while showListTV keeps its text until it is refreshed.
            v = view;
            viewholder = (ViewHolder) v.getTag();
        }

        if(tempPlant[i]!=null && tempPlant[i].getPlantId()!=0){
            // Listeners read the plant from the holder at click time, so a reused row acts on the
            // plant bound last.
            viewholder.mplant = tempPlant[i];
            viewholder.imageIV.setImageResource(viewholder.mplant.getPlantShowIcon());
            viewholder.nameTV.setText(viewholder.mplant.getPlantName());
            viewholder.plantedDayTV.setText(plantedDay(viewholder.mplant));
            // Example: on a device with 5 rows, a plant at x 2, y 1 shows as row 4, column 3.
            viewholder.locationTV.setText(String.format("%d排,%d列", yPositionToViewPosition(viewholder.mplant), xPositionToViewPosition(viewholder.mplant)));
            viewholder.soilMoistureValueTV.setText(String.format("%.2f",viewholder.mplant.getShiduValue()));
            // The ranges are fixed texts; %% prints a literal percent sign.
            viewholder.soilMoistureRangeTV.setText(String.format("%d-%d(%%)",30,65));
            viewholder.soilFertilityValueTV.setText(String.format("%.2f",viewholder.mplant.getEcValue()));
            viewholder.soilFertilityRangeTV.setText(String.format("%d-%d(us/cm)",350,2000));
            /*
             * 点击刷新土壤湿度数据
             */
            viewholder.soilMoistureView.setOnClickListener(v1 -> {
                // 请求数据
                if(viewholder.mplant!=null){
                    //获取土壤湿度实时值
                    try {
                        // Asks the device for a live moisture reading of this plant, identified by
                        // plant_id and its x, y position; any exception here only shows a toast
                        // and prints the stack trace.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("plant_id", viewholder.mplant.getPlantId());
                        jsonObject.put("x", viewholder.mplant.getXPosition());
                        jsonObject.put("y", viewholder.mplant.getYPosition());
                        EmptyClient.packMessage(viewholder.mplant.getDeviceId(),CmdContent.NMT_MOIST,jsonObject);
                    } catch (Exception e) {
                        Toast.makeText(mContext,"更新数据失败，重新连接...",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            /*
             * 点击刷新土壤肥力数据
             */
            viewholder.soilFertilityView.setOnClickListener(v12 -> {
                // 请求数据
                if(viewholder.mplant!=null){
                    //获取土壤肥力实时值
                    try {
                        // Same request shape as the moisture request, sent with the EC command
                        // instead.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("plant_id", viewholder.mplant.getPlantId());
                        jsonObject.put("x", viewholder.mplant.getXPosition());
                        jsonObject.put("y", viewholder.mplant.getYPosition());
                        EmptyClient.packMessage(viewholder.mplant.getDeviceId(),CmdContent.NMT_EC,jsonObject);
                    } catch (Exception e) {
                        Toast.makeText(mContext,"更新数据失败，重新连接...",Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }
                }
            });
            viewholder.upgradeBT.setOnClickListener(view1 -> {
                try {
                    // The upgrade request carries only the position, with no plant_id.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("x", viewholder.mplant.getXPosition());
                    jsonObject.put("y", viewholder.mplant.getYPosition());
                    EmptyClient.packMessage(viewholder.mplant.getDeviceId(),CmdContent.UPGRADE_ONE_PLANT_PROGRAM,jsonObject);
                } catch (Exception e) {
                    Toast.makeText(mContext,"升级失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            viewholder.addOneBT.setOnClickListener(v13 -> {
                // 添加到待发数据区(单个)
                try {
                    // The seconds are parsed before anything is stored, so text that is not a
                    // number throws into the catch and leaves both waterOneList and rollBackList
                    // unchanged.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(viewholder.mplant.getXPosition());
                    jsonArray.put(viewholder.mplant.getYPosition());
                    jsonArray.put(Integer.parseInt(viewholder.waterTimeET.getText().toString()));
                    waterOneList.put(jsonArray);
                    // Recorded only after the put succeeds, which keeps the flag list in step with
                    // the queue.
                    rollBackList.add(addOneFlag);
                    Toast.makeText(mContext,"单个存储成功",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mContext,"单个存储失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            viewholder.addRowBT.setOnClickListener(v14 -> {
                // 添加到待发数据区(整排)
                try {
                    // Same [x, y, seconds] entry as the single add, but queued as a whole-row task
                    // and flagged with addRowFlag.
                    JSONArray jsonArray = new JSONArray();
                    jsonArray.put(viewholder.mplant.getXPosition());
                    jsonArray.put(viewholder.mplant.getYPosition());
                    jsonArray.put(Integer.parseInt(viewholder.waterTimeET.getText().toString()));
                    waterRowList.put(jsonArray);
                    rollBackList.add(addRowFlag);
                    Toast.makeText(mContext,"整排存储成功",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mContext,"整排存储失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            viewholder.commitBT.setOnClickListener(v15 -> {
                // 发送浇水任务
                try {
                    if(waterRowList.length()==0 && waterOneList.length()==0){
                        Toast.makeText(mContext,"任务队列为空,请添加任务",Toast.LENGTH_SHORT).show();
                    }else {
                        // The payload is {single_list: [...], group_list: [...]}; entries carry no
                        // device id, so every queued task goes to the device of the row whose
                        // commit button was pressed.
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("single_list",waterOneList);
                        jsonObject.put("group_list",waterRowList);
                        EmptyClient.packMessage(viewholder.mplant.getDeviceId(),CmdContent.WATER_LIST,jsonObject);
                        // The queues are reset only after packMessage returns, so if it throws,
                        // the tasks stay queued for another try.
                        waterOneList = new JSONArray();
                        waterRowList = new JSONArray();
                        rollBackList = new ArrayList<>();
                        Toast.makeText(mContext,"浇水命令已发出",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(mContext,"浇水命令发送失败",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            viewholder.stopBT.setOnClickListener(v16 -> {
                // 立即停止所有浇水任务
                try {
                    // The stop command carries an empty string instead of a JSON object.
                    EmptyClient.packMessage(viewholder.mplant.getDeviceId(),CmdContent.EMERGENCY_STOP_WATERING,"");
                    Toast.makeText(mContext,"停止命令已发出",Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    Toast.makeText(mContext,"紧急停止失败！！",Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            });
            viewholder.backBT.setOnClickListener(v17 -> {
                // 退回上一步操作
                try {
                    // Example: adding single, row, single leaves flags [0, 1, 0]; one back press
                    // drops the last single entry and its flag, leaving [0, 1], and the next press
                    // drops the row entry.
                    int size = rollBackList.size();
                    if(size>0){
                        int where = rollBackList.get(size-1);
                        if (where == addOneFlag){
                            waterOneList.remove(waterOneList.length()-1);
                        }else if(where == addRowFlag){
                            waterRowList.remove(waterRowList.length()-1);
                        }
                        // size - 1 is an int, so this calls remove by index rather than removing
                        // an Integer value.
                        rollBackList.remove(size-1);
                        // Redraws the task list at once so the undone entry disappears from the
                        // display.
                        showWaterListInfo(viewholder);
                    }else {
                        Toast.makeText(mContext,"浇水任务队列为空..",Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            viewholder.showBT.setOnClickListener(v18 -> {
                // 显示浇水列表
                showWaterListInfo(viewholder);
            });
            //滚动条事件监听
            viewholder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    seekBar.setProgress(progress);
                    // The label mirrors the seek bar in seconds and is the text both add buttons
                    // parse.
                    viewholder.waterTimeET.setText(String.format("%d",progress));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }
        return v;
    }

    /**
     * 计算植物种植天数
     * @param plant 植物
     * @return String
     */
    @NonNull
    private String plantedDay(Plant plant) {
        // Whole days since planting, truncated, plus 7; example: planted 3.5 days ago gives 3 + 7
        // = 10.
        Date now = new Date();
        long diff = now.getTime() - plant.getDate().getTime();
        long theDayAfterPlanted = diff / (1000 * 60 * 60 * 24) + 7; //计算从种植开始至今天的天数+7天
        return "已上墙"+ (int)theDayAfterPlanted +"天";
    }

    /**
     * 设置点击了哪个植物
     * @param clickPlantPosition 点击植物的坐标
     */
    public void setClickPlantPosition(int clickPlantPosition) {
        this.clickPlantPosition = clickPlantPosition;
    }

    /**
     * 获取点击的植物
     * @return 点击植物的坐标
     */
    public int getClickPlantPosition(){
        return clickPlantPosition;
    }

    /**
     * 服务器布局下标和界面显示布局下标转换
     * @param plant 当前植物
     * @return 正数
     */
    private int xPositionToViewPosition(Plant plant){
        // Converts the zero-based server column to a one-based display column, so x 0 shows as
        // column 1.
        return plant.getXPosition() + 1;
    }
    /**
     * 服务器布局下标和界面显示布局下标转换
     * @param plant 当前植物
     * @return 正数
     */
    private int yPositionToViewPosition(Plant plant){
        // Runs a LitePal query for the device on every call; the y index counts from the opposite
        // side, so with 5 rows y 0 shows as row 5 and y 4 as row 1.
        DBDevice dbDevice = LitePal.where("deviceId = ?",String.valueOf(plant.getDeviceId())).findFirst(DBDevice.class);
        return dbDevice.getTotalRow() - plant.getYPosition();
    }

    /**
     * 显示浇水列表
     * @param viewholder viewholder
     */
    @SuppressLint("DefaultLocale")
    private void showWaterListInfo(ViewHolder viewholder){
        StringBuilder o_string = new StringBuilder();
        StringBuilder r_string = new StringBuilder();
        // A single row count, taken from the device of the row that asked, converts every queued
        // entry with the same formulas as the two position helpers.
        DBDevice dbDevice = LitePal.where("deviceId = ?",String.valueOf(viewholder.mplant.getDeviceId())).findFirst(DBDevice.class);
        int totalRow = dbDevice.getTotalRow();
        if(waterOneList.length()>0){
            for (int i = 0; i < waterOneList.length(); i++) {
                try {
                    JSONArray jsonArray = waterOneList.getJSONArray(i);
                    // Example: entry [2, 1, 30] with 5 rows gives row 4, column 3, 30 seconds; an
                    // entry that fails to parse is skipped and logged.
                    o_string.append(String.format("%d排,%d列,浇水%d秒",totalRow-jsonArray.getInt(1), jsonArray.getInt(0)+1, jsonArray.getInt(2)));
                    o_string.append("\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            o_string.append("");
        }
        if(waterRowList.length()>0){
            for (int i = 0; i < waterRowList.length(); i++) {
                try {
                    JSONArray jsonArray = waterRowList.getJSONArray(i);
                    r_string.append(String.format("%d排,%d列,浇水%d秒",totalRow-jsonArray.getInt(1), jsonArray.getInt(0)+1, jsonArray.getInt(2)));
                    r_string.append("\n");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }else {
            r_string.append("");
        }
        // Single tasks come first under their heading, then whole-row tasks under theirs, one line
        // per entry.
        viewholder.showListTV.setText(String.format("%s%s%s%s","单个浇水任务: \n", o_string.toString(),"整排浇水任务: \n", r_string.toString()));
    }

    /**
     * Looks up the row's views once per inflated row; because it is static, the only adapter state
     * it reads is the static isRootUser.
     */
    static class ViewHolder{
        TextView nameTV;
        TextView plantedDayTV;
        TextView locationTV;
        ImageView imageIV;
        LinearLayout soilMoistureView;
        TextView soilMoistureValueTV;
        TextView soilMoistureRangeTV;
        LinearLayout soilFertilityView;
        TextView soilFertilityValueTV;
        TextView soilFertilityRangeTV;
        AppCompatButton addOneBT;
        SeekBar seekBar;
        TextView waterTimeET;
        AppCompatButton addRowBT;
        AppCompatButton showBT;
        AppCompatButton backBT;
        AppCompatButton commitBT;
        AppCompatButton stopBT;
        TextView showListTV;
        AppCompatButton upgradeBT;
        Plant mplant;
        //构造函数
        ViewHolder(View view){
            nameTV = view.findViewById(R.id.baseinfo_name);
            plantedDayTV = view.findViewById(R.id.baseinfo_plantedday);
            locationTV = view.findViewById(R.id.baseinfo_location);
            imageIV = view.findViewById(R.id.baseinfo_image);
            soilMoistureView = view.findViewById(R.id.turangshidu_view);
            soilMoistureValueTV = view.findViewById(R.id.turangshidu_value);
            soilMoistureRangeTV = view.findViewById(R.id.turangshidu_range);
            soilFertilityView = view.findViewById(R.id.turangfeili_view);
            soilFertilityValueTV = view.findViewById(R.id.turangfeili_value);
            soilFertilityRangeTV = view.findViewById(R.id.turangfeili_range);
            addOneBT = view.findViewById(R.id.btn_add_one);
            seekBar = view.findViewById(R.id.progressBar);
            waterTimeET = view.findViewById(R.id.seekbar_value);
            addRowBT = view.findViewById(R.id.btn_add_row);
            showBT = view.findViewById(R.id.btn_show_list);
            backBT = view.findViewById(R.id.btn_back_one);
            commitBT = view.findViewById(R.id.btn_commit);
            stopBT = view.findViewById(R.id.btn_stop);
            showListTV = view.findViewById(R.id.show_water_list);
            upgradeBT = view.findViewById(R.id.btn_upgrade);
            // Stays null until getView binds a plant, which is why the sensor listeners check it.
            mplant = null;

            // Visibility is fixed when the row is inflated, so it follows the isRootUser value at
            // that moment.
            if(!isRootUser)
                hideView(view);
        }

        /**
         * 如果不是root用户隐藏一些操作
         * @param content 列表项的根视图
         */
        void hideView(View content){
            // Hides the four containers view1 to view4 and the task list text for non-root users.
            content.findViewById(R.id.view1).setVisibility(View.GONE);
            content.findViewById(R.id.view2).setVisibility(View.GONE);
            content.findViewById(R.id.view3).setVisibility(View.GONE);
            content.findViewById(R.id.view4).setVisibility(View.GONE);
            showListTV.setVisibility(View.GONE);
        }
    }
}

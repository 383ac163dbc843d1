/*
 * Binds each Device in a shared list to a row showing an icon, a name and the numeric id, choosing
 * the icon and a fallback name by the device's type. Tapping a row passes that device to
 * MainActivity through its static setter, then starts MainActivity with the shown name as the
 * "deviceName" extra. An empty device name is replaced by a generated one and written back to the
 * Device, so later binds reuse the stored name.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.coastredwoodtech.MainActivity;
import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.objectBean.Device;

import java.util.List;

public class DeviceRecyclerViewAdapter extends RecyclerView.Adapter<DeviceRecyclerViewAdapter.ViewHolder> {
    private final List<Device> mItems;
    /**
     * Both tables are indexed by type minus one, so types 1, 2 and 3 map to slots 0, 1 and 2, and
     * the two tables must stay in the same order.
     */
    private final int[] deviceIcon = new int[3];
    private final String[] deviceName = new String[3];
    private Context mContext;
    /**
     * Overwritten on every bind, so it only holds the name of the most recently bound row.
     */
    private String _deviceName;

    public DeviceRecyclerViewAdapter(List<Device> devices, Context ctx) {
        mItems = devices;
        mContext = ctx;
        deviceIcon[0]= R.mipmap.device_icon_zhiwuqiang;
        deviceIcon[1]= R.mipmap.device_icon_huapen;
        deviceIcon[2]= R.mipmap.device_icon_pingfeng;
        deviceName[0]= "植物墙";
        deviceName[1]= "智能花盆";
        deviceName[2]= "植物屏风";
    }
    /**
     * 将item的布局生成RecyclerView的子项
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_list_device_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * 对RecyclerView子项的数据进行赋值，
     * 会在每个子项被滚动到屏幕内的时候执行
     */
    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        final Device item = mItems.get(position);
        // Type must be 1 to 3; any other value indexes outside both tables and throws.
        int type = item.getType()-1;
        holder.mIconView.setImageResource(deviceIcon[type]);
        _deviceName = item.getDeviceName();
        if(_deviceName.equals("")){
            // Example: a type 2 device with id 15 and an empty name gets the second fallback name
            // followed by 15.
            _deviceName = String.format("%s%d",deviceName[type],item.getDeviceId());
            item.setDeviceName(_deviceName);
        }
        holder.mNameView.setText(_deviceName);
        holder.mIdView.setText(String.format("%d",item.getDeviceId()));

        // 为子项设置点击事件
        final String clickedName = _deviceName;
        holder.mView.setOnClickListener(view -> {
            MainActivity.setmDevice(item);
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.putExtra("deviceName", clickedName);
            mContext.startActivity(intent);
        });

    }

    /**
     * 当前RecyclerView拥有多少个可控子项
     */
    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatImageView mIconView;
        final AppCompatTextView mNameView;
        final AppCompatTextView mIdView;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mIconView = view.findViewById(R.id.item_icon);
            mNameView = view.findViewById(R.id.item_name);
            mIdView = view.findViewById(R.id.item_id);
        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "'" + mNameView.getText() + "'";
        }
    }
}

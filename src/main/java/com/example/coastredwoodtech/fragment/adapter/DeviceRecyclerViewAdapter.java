/*
 * Shows a list of Device objects as rows, each with an icon and a name chosen by device type, and
 * opens MainActivity when a row is tapped. onCreateViewHolder inflates the row layout and
 * ViewHolder caches its icon and name views. onBindViewHolder then fills those views from the
 * device at that position. A device without a name gets a default one, which is saved back through
 * the Device object.
 */
package com.example.coastredwoodtech.fragment.adapter;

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
    private Context mContext;
    /**
     * Both lookup tables are indexed by device type minus one, so types 1, 2 and 3 map to slots 0,
     * 1 and 2. Any other type puts the index outside these three-element arrays.
     */
    private final int[] deviceIcon = new int[3];
    private final String[] deviceName = new String[3];

    public DeviceRecyclerViewAdapter(List<Device> items, Context context) {
        mItems = items;
        mContext = context;
        deviceIcon[0]=R.mipmap.device_icon_zhiwuqiang;
        deviceIcon[1]=R.mipmap.device_icon_huapen;
        deviceIcon[2]=R.mipmap.device_icon_pingfeng;
        deviceName[0]="植物墙";
        deviceName[1]="智能花盆";
        deviceName[2]="植物屏风";
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_home_device_item, parent, false);
        return new ViewHolder(view);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {

        final Device device = mItems.get(position);
        final int mpos = device.getType()-1;
        holder.mIconView.setImageResource(deviceIcon[mpos]);
        String name;
        // A non-empty stored name is used as is. Otherwise a default is built from the type label
        // and the id: type 2 with id 7 gives deviceName[1] followed by "7". setDeviceName persists
        // it, so later binds find it stored.
        if(device.getDeviceName()!=null&&!device.getDeviceName().equals(""))
            name=device.getDeviceName();
        else {
            name = String.format("%s%d",deviceName[mpos],device.getDeviceId());
            device.setDeviceName(name);
        }
        holder.mNameView.setText(name);

        // The tapped device reaches MainActivity through its static setter, which runs before the
        // activity starts. The intent itself carries no extras.
        holder.mView.setOnClickListener((view)->{
            MainActivity.setmDevice(device);
            Intent intent = new Intent(mContext,MainActivity.class);
            mContext.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatTextView mNameView;
        final AppCompatImageView mIconView;

        public ViewHolder(View view) {
            super(view);
            mView = view;

            mIconView = view.findViewById(R.id.item_icon);

            mNameView = view.findViewById(R.id.item_name);

        }

        @NonNull
        @Override
        public String toString() {
            return super.toString() + "'" + mNameView.getText() + "'";
        }
    }
}

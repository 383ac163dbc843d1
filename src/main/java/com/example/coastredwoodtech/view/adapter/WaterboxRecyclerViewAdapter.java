/*
 * Binds a list of WaterBox items to cards in a RecyclerView, showing water and fertilizer amounts,
 * an hours estimate, a name and an optional warning badge. onBindViewHolder reads the two values,
 * picks a warning state from them, then calls setName, setLastUseTime and setWarringView in turn.
 * The three type labels are filled in the constructor and indexed by the item's type when the
 * device has no name of its own. Each ViewHolder looks up its views once when it is created, so
 * binding only sets text and visibility.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.objectBean.WaterBox;

import java.util.List;

/**
 * {@link RecyclerView.Adapter} that can display a {@link WaterBox}.
 */
public class WaterboxRecyclerViewAdapter extends RecyclerView.Adapter<WaterboxRecyclerViewAdapter.ViewHolder> {

    private final List<WaterBox> mItems;
    private Context mContext;
    /**
     * setName indexes this with getType()-1, so when the device name is empty the type must be 1,
     * 2 or 3 or the lookup throws.
     */
    private final String deviceName[] = new String[3];


    public WaterboxRecyclerViewAdapter(List<WaterBox> items, Context context) {
        mItems = items;
        mContext = context;
        deviceName[0] = "植物墙";
        deviceName[1] = "智能花盆";
        deviceName[2] = "植物屏风";
    }

    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.activity_list_wtaerbox_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        WaterBox item = mItems.get(position);
        float shuiliangValBDZ = item.getWaterValue();
        float feiliaoValBDZ = item.getEcValue();
        // 1 means no warning, 2 low water and 3 low fertilizer. The fertilizer test runs first, so
        // when both values are at or below 1 only the fertilizer warning shows: water 0.5 with
        // fertilizer 0.8 gives 3, and water 0.5 with fertilizer 2.0 gives 2.
        int warringState = 1;
        // Two decimals in the default locale, so 3.456 shows as "3.46 L" and the decimal separator
        // follows the device language.
        holder.waterValueTV.setText(String.format("%.2f L", shuiliangValBDZ));
        holder.fertilityValueTV.setText(String.format("%.2f L", feiliaoValBDZ));

        if (feiliaoValBDZ <= 1) {
            warringState = 3;
        } else if (shuiliangValBDZ <= 1) {
            warringState = 2;
        }

        setName(item, holder);
        // The hours estimate is derived from the water amount alone; the fertilizer value plays no
        // part in it.
        setLastUseTime(item.getWaterValue(), holder);
        setWarringView(warringState, holder);

        holder.mView.setOnClickListener(v -> {

        });
    }

    @SuppressLint("DefaultLocale")
    private void setName(WaterBox mWaterBox, ViewHolder holder){
        String realName = mWaterBox.getDeviceName();
        // A null name would throw here. An empty name falls back to a generated one built from the
        // type label, the device id and the line number.
        if(realName.equals("")){
            holder.mNameView.setText(String.format("%s%d的第%d个水箱",
                    deviceName[mWaterBox.getType()-1], mWaterBox.getDeviceId(), mWaterBox.getLine()));
        }else {
            holder.mNameView.setText(realName);
        }
    }

    @SuppressLint("DefaultLocale")
    private void setLastUseTime(float surplus, ViewHolder holder){
        // The remaining amount is divided by 0.8 per hour and truncated toward zero: 4.0 gives 5
        // hours, and 2.0 gives 2.5, which is shown as 2.
        holder.lastUseTimeTV.setText(String.format("%d小时", (int)(surplus/0.8)));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void setWarringView(int state, ViewHolder holder){
        // State 1 hides the badge, which also clears a warning left on a recycled holder by an
        // earlier item; any value other than 1 to 3 leaves the badge unchanged.
        switch (state){
            case 1: //正常
                holder.warringView.setVisibility(View.GONE);
                break;
            case 2: //待加水
                holder.warringTV.setText("待加水");
                holder.warringView.setVisibility(View.VISIBLE);
                break;
            case 3: //待加肥
                holder.warringTV.setText("待加肥");
                holder.warringView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Caches the card's views so each bind avoids repeated findViewById calls; mView is the root
     * that receives the click listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatTextView mNameView;
        final CardView warringView;
        final AppCompatTextView warringTV;
        final AppCompatTextView waterValueTV;
        final AppCompatTextView fertilityValueTV;
        final AppCompatTextView lastUseTimeTV;

        public ViewHolder(View view) {
            super(view);
            mView = view;
            mNameView = view.findViewById(R.id.item_name);
            warringView = view.findViewById(R.id.warring_view);
            warringTV = view.findViewById(R.id.warring_text);
            waterValueTV = view.findViewById(R.id.shuiliang_value);
            fertilityValueTV = view.findViewById(R.id.feili_value);
            lastUseTimeTV = view.findViewById(R.id.shichang_value);
        }

        @NonNull
        @Override
        public String toString() {
            // Appends the name currently shown, in quotes, to the default description.
            return super.toString() + "'" + mNameView.getText() + "'";
        }
    }
}

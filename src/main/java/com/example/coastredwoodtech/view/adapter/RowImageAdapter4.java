package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.objectBean.Plant;
import com.example.coastredwoodtech.view.MyImageView;
import com.example.coastredwoodtech.view.ZoomableView;

import java.util.List;

public class RowImageAdapter4 extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it live, so edits by the caller
     * appear at the next rebind.
     */
    private List<Plant> plantList;
    private ZoomableView mZoomlayout;
    /**
     * Position of the one row drawn with its checked icon; -1 matches no position, so no row
     * starts checked.
     */
    private int checked = -1;

    public RowImageAdapter4(ZoomableView layout, Context context, List<Plant> plantList){
        super();
        init(context);
        this.plantList=plantList;
        mZoomlayout=layout;
    }

    private void init(Context context){

    }

    /**
     * Only delegates to BaseAdapter; this is the call that rebinds rows so a new checked position
     * or a changed list becomes visible.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return plantList.size();
    }

    @Override
    public Object getItem(int position) {
        return plantList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RowImageAdapter4.ViewHolder holder;
        // Unlike the fixed-image adapters, the icon is chosen below on every bind, so recycled
        // rows always show their own plant.
        if(convertView==null){
            holder=new RowImageAdapter4.ViewHolder();
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_rows_1,parent, false);
            holder.imageView = convertView.findViewById(R.id.my_image1);
            convertView.setTag(holder);
        }else{
            holder=(RowImageAdapter4.ViewHolder) convertView.getTag();
        }
        // The checked or normal icon is chosen on every bind.
        if(position == checked){
            holder.imageView.setImageResource(plantList.get(position).getPlantCheckedIcon());
        }else {
            holder.imageView.setImageResource(plantList.get(position).getPlantIcon());
        }
        // Plants with id 0 get no listener (a recycled view loses its old one). Others report their
        // own position to the zoomable layout on press, and returning false leaves the touch
        // unconsumed.
        if(plantList.get(position).getPlantId()!=0){
            holder.imageView.setOnTouchListener((v, e) -> {
                if (e.getAction() == MotionEvent.ACTION_DOWN){
                    mZoomlayout.setTouchedPosition(position);
                }else {
                    return false;
                }
                return false;
            });
        } else {
            holder.imageView.setOnTouchListener(null);
        }
        return convertView;
    }

    /**
     * No bounds check is needed: an index outside the list simply matches no row in getView.
     */
    public void setChecked(int position){
        checked = position;
    }

    public int getChecked() {
        return checked;
    }

    private class ViewHolder{
        private MyImageView imageView;
    }
}

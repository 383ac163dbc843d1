/*
 * Presents twelve rows with one shared mipmap image, loaded through Glide rather than set
 * directly, and sends a press on any row image to scrollUp on the ZoomableView held from
 * construction. init fills the array, getView inflates a row or reuses its tagged ViewHolder, and
 * every bind replaces the row's touch listener.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.view.MyImageView;
import com.example.coastredwoodtech.view.ZoomableView;

public class RowImageAdapter3 extends BaseAdapter {
    /**
     * Twelve identical resource ids; the array length fixes the row count.
     */
    private int dataList[];
    private ZoomableView mZoomlayout;

    public RowImageAdapter3(ZoomableView layout, Context context){
        super();
        init(context);
        mZoomlayout=layout;
    }

    private void init(Context context){
        dataList=new int[12];
        for(int i=0;i<12;i++){
            dataList[i]= R.mipmap.level3;
        }
    }

    @Override
    public int getCount() {
        return dataList.length;
    }

    @Override
    public Object getItem(int position) {
        return dataList[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_rows,parent,false);
            holder.imageView=convertView.findViewById(R.id.my_image);
            // Glide loads the resource into the row image, tied to the parent's context; this
            // happens only for newly inflated rows, which is enough because every entry holds the
            // same id.
            Glide.with(parent.getContext()).load(dataList[position]).into(holder.imageView);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // The listener returns false whatever the action, so touches pass on to the parent;
        // ACTION_DOWN additionally calls scrollUp.
        holder.imageView.setOnTouchListener((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN){
                mZoomlayout.scrollUp();
            }else {
                return false;
            }
            return false;
        });
        return convertView;
    }

    private class ViewHolder{
        private MyImageView imageView;
    }
}

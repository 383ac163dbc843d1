/*
 * Feeds a list-style view twelve identical rows, all showing the same mipmap image, and turns a
 * press on any row image into a scrollUp call on the ZoomableView given at construction. The
 * constructor fills the fixed array, getView inflates a row or reuses one through its tag-held
 * ViewHolder, and the touch listener is attached again on every bind.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.view.MyImageView;
import com.example.coastredwoodtech.view.ZoomableView;

public class RowImageAdapter extends BaseAdapter {
    /**
     * One drawable resource id per row; its length of 12 is what getCount reports and what getItem
     * indexes.
     */
    private int dataList[];
    private ZoomableView mZoomlayout;

    public RowImageAdapter(ZoomableView layout, Context context){
        super();
        init(context);
        mZoomlayout=layout;
    }

    private void init(Context context){
        dataList=new int[12];
        for(int i=0;i<12;i++){
            dataList[i]= R.mipmap.level1_2;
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
        // The image is set only when a row is first inflated; since every entry holds the same
        // resource, a recycled row already shows the right picture.
        if(convertView==null){
            holder=new ViewHolder();
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_rows,parent,false);
            holder.imageView=convertView.findViewById(R.id.my_image);
            holder.imageView.setImageResource(dataList[position]);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Returning false for every action leaves the touch unconsumed, so the parent still
        // receives the gesture after scrollUp runs on ACTION_DOWN.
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

/*
 * Fills a list-style view with 360 rows built from two mipmap images, using one image on every
 * eighth row and the other elsewhere. A press on any row image calls scrollUp on the ZoomableView
 * stored at construction. getView inflates or reuses a row via its tagged ViewHolder and sets both
 * the image and the touch listener on each bind.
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

import java.util.ArrayList;

public class RowImageAdapter5 extends BaseAdapter {
    private int dataList[];
    private ArrayList datalist = new ArrayList();
    private ZoomableView mZoomlayout;

    public RowImageAdapter5(ZoomableView layout, Context context){
        super();
        init(context);
        mZoomlayout=layout;
    }

    private void init(Context context){
        // Positions with i % 8 == 0 get level5_2 and all others level5_1: rows 0, 8 and 16 use
        // level5_2, while rows 1 to 7 use level5_1.
        dataList=new int[360];
        for(int i=0;i<360;i++){
            if(i%8==0) {
                dataList[i] = R.mipmap.level5_2;
            }else {
                dataList[i] = R.mipmap.level5_1;
            }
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
            convertView=LayoutInflater.from(parent.getContext()).inflate(R.layout.image_item_rows_1,parent,false);
            holder.imageView=convertView.findViewById(R.id.my_image1);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder) convertView.getTag();
        }
        // Set on every bind, not just at inflation, because the two resources alternate and a
        // reused row may have shown the other one.
        holder.imageView.setImageResource(dataList[position]);
        // Returning false for all actions leaves the touch unconsumed; only ACTION_DOWN calls
        // scrollUp.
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

/*
 * Shows one plant image per list slot, loading each icon with Glide into a reused MyImageView.
 * Pressing down on an image reports its position to the ZoomableView passed in, while a null slot
 * or a plant id of 0 clears the image and its touch listener. setImageList swaps the list without
 * notifying, so callers follow it with notifyDataSetChanged. The flag is only held for callers
 * through its getter and setter.
 */
package com.example.coastredwoodtech.view.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import com.bumptech.glide.Glide;
import com.example.coastredwoodtech.R;
import com.example.coastredwoodtech.objectBean.Plant;
import com.example.coastredwoodtech.view.MyImageView;
import com.example.coastredwoodtech.view.ZoomableView;

import java.util.List;

public class MyImageAdapter extends BaseAdapter implements ListAdapter {
    private List<Plant> imageList;
    private boolean flag=false;
    private ZoomableView mZoomlayout;

    public MyImageAdapter(List<Plant> data, ZoomableView mZoomlayout) {
        this.imageList = data;
        this.mZoomlayout = mZoomlayout;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageList.size();
    }

    @Override
    public Object getItem(int position) {
        return imageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setImageList(List<Plant> imageList) {
        this.imageList = imageList;
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        View item;
        // A new row gets a holder that caches the image view; recycled rows get their holder back
        // from the tag.
        if (convertView == null) {
            //缓存ViewHolder
            holder = new ViewHolder();
            item = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.image_item_modules, parent, false);
            //VH持有ImageView
            holder.iv_image = item.findViewById(R.id.my_image);
            //设置标记
            item.setTag(holder);
        } else {
            //拿到VH
            holder = (ViewHolder) convertView.getTag();
            item = convertView;
        }
        Plant plant = imageList.get(position);
        // Empty slots use the same test as the plant list adapter: null, or plant id 0.
        if(plant!=null && plant.getPlantId()!=0){
            Glide.with(parent.getContext())
                    .load(plant.getPlantIcon())
                    .into(holder.iv_image);
            holder.iv_image.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        // Only the press is reported, with the position captured from this getView
                        // call.
                        mZoomlayout.setTouchedPosition(position);
                    }
                    // Returning false leaves the event unconsumed, so the view's own touch
                    // handling still runs.
                    return false;
                }
            });
        } else {
            // a recycled view keeps nothing of the plant it showed before
            Glide.with(parent.getContext()).clear(holder.iv_image);
            // Removing the listener stops a recycled blank slot from reporting the position of the
            // plant it showed before.
            holder.iv_image.setOnTouchListener(null);
        }
        return item;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }


    private class ViewHolder {
        private MyImageView iv_image;

    }
}

/*
 * An image view that keeps a text string to show as a short toast, and that never consumes touch
 * events, so they pass to its parent.
 */
package com.example.coastredwoodtech.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Toast;

public class MyImageView extends AppCompatImageView {
    private Context mContext;
    private ZoomableView mZoomlayout;
    private String mText;
    public MyImageView(Context context, ZoomableView zoomlayout)
    {
        super(context);
        mContext = context;
        mZoomlayout = zoomlayout;
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public MyImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        int action = ev.getAction();

        switch (action)
        {

            case MotionEvent.ACTION_DOWN:
                break;

        }

        // Returning false for every action, ACTION_DOWN included, means the view takes no part in
        // a gesture and receives none of its later events.
        return false;

    }

    public void show(){
        // Shows whatever was last given to setmText, using the context from the constructor.
        Toast.makeText(mContext, mText,
                Toast.LENGTH_SHORT).show();
    }
    public void setmText(String text){
        mText = text;
    }

}

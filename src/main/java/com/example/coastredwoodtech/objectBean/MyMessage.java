/*
 * Holds a message's title, text and posting time, given in whole seconds since the Unix epoch.
 * getTime turns that time into a relative "how long ago" label.
 */
package com.example.coastredwoodtech.objectBean;

import android.annotation.SuppressLint;

import java.util.Date;

public class MyMessage {

    private String text,title;
    private int time;

    public MyMessage(String title,String text,int time){
        this.title=title;
        this.text=text;
        this.time=time;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @SuppressLint("DefaultLocale")
    public String getTime() {
        //现在距离该消息的时间
        int d=(int)(new Date().getTime()/1000)-time;
        if(d>3600*24*365)
            return String.format("%d年前",d/(3600*24*365));
        if(d>3600*24*30)
            return String.format("%d月前",d/(3600*24*30));
        if(d>3600*24)
            return String.format("%d天前",d/(3600*24));
        if(d>3600)
            return String.format("%d小时前",d/3600);
        if(d>60)
            return String.format("%d分钟前",d/60);
        return String.format("%d分钟前",1);
    }

    public void setTime(int time) {
        this.time = time;
    }
}

// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry these machines reach): an hour and minute picker.
package com.bigkoo.pickerview.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final OnTimeSelectListener listener;
    private final NumberPicker hours;
    private final NumberPicker minutes;

    public TimePickerView(Context context, OnTimeSelectListener listener, boolean showHours, boolean showMinutes, boolean isDialog) {
        super(context, 0, null, isDialog, true);
        this.listener = listener;
        LinearLayout row = addRow();
        hours = addWheel(row, 23);
        minutes = addWheel(row, 59);
        Calendar now = Calendar.getInstance();
        hours.setValue(now.get(Calendar.HOUR_OF_DAY));
        minutes.setValue(now.get(Calendar.MINUTE));
        hours.setVisibility(showHours ? View.VISIBLE : View.GONE);
        minutes.setVisibility(showMinutes ? View.VISIBLE : View.GONE);
    }

    @Override
    public void returnData() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours.getValue());
        calendar.set(Calendar.MINUTE, minutes.getValue());
        calendar.set(Calendar.SECOND, 0);
        // Passes null for the clicked view, where the library passes the clicked view, and lacks
        // the library's null check on the listener.
        listener.onTimeSelect(calendar.getTime(), null);
    }
}

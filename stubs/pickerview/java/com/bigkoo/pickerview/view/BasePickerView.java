// Stand-in for Android-PickerView (com.bigkoo.pickerview, not served by any registry these machines reach): the panel, shown in a dialog at the bottom.
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.listener.CustomListener;

public abstract class BasePickerView {
    final Context context;
    private final LinearLayout contentContainer;
    private Dialog dialog;

    BasePickerView(Context context, int layoutRes, CustomListener customListener, boolean isDialog, boolean outSideCancelable) {
        this.context = context;
        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(Color.WHITE);
        if (layoutRes != 0) {
            View header = LayoutInflater.from(context).inflate(layoutRes, contentContainer, false);
            contentContainer.addView(header);
            customListener.customLayout(header);
        } else {
            // The default header here has only this submit button; the library's also has a cancel
            // button and a title.
            TextView submit = new TextView(context);
            submit.setText("确定");
            submit.setTextSize(16);
            submit.setPadding(32, 24, 32, 24);
            submit.setOnClickListener(v -> {
                returnData();
                dismiss();
            });
            contentContainer.addView(submit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0));
            ((LinearLayout.LayoutParams) submit.getLayoutParams()).gravity = Gravity.END;
        }
        if (isDialog) {
            FrameLayout root = new FrameLayout(context);
            root.addView(contentContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            dialog = new Dialog(context);
            dialog.setContentView(root);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCanceledOnTouchOutside(outSideCancelable);
        }
    }

    NumberPicker addWheel(LinearLayout row, int max) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(0);
        wheel.setMaxValue(max);
        row.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    LinearLayout addRow() {
        LinearLayout row = new LinearLayout(context);
        contentContainer.addView(row);
        return row;
    }

    /** Hands the current choice to the listener. */
    public abstract void returnData();

    /** Null unless the picker was built as a dialog. */
    public Dialog getDialog() {
        return dialog;
    }

    public ViewGroup getDialogContainerLayout() {
        return contentContainer;
    }

    public void show() {
        // A picker not built as a dialog shows nothing here, whereas the library attaches it to
        // the activity's decor view.
        if (dialog != null) dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
    }
}

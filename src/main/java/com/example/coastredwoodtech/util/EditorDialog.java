/*
 * Custom dialog with a title, an editable message and cancel/confirm buttons, inflated from
 * editor_dialog_layout. Callers set the title, message, button texts and listeners through the
 * setters before the dialog is first shown, because onCreate copies those fields into the views
 * only once. After the dialog is shown, getMessage reads what the user typed. Each button first
 * calls its listener, if one is set, with the dialog itself and then dismisses it, so a confirm
 * listener can still read getMessage.
 */
package com.example.coastredwoodtech.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.example.coastredwoodtech.R;

import java.util.Objects;

public class EditorDialog extends Dialog implements View.OnClickListener {
    private String title;
    private String message;
    private String confirm;
    private String cancel;
    private AppCompatTextView tv_title;
    private AppCompatEditText ev_message;
    private AppCompatTextView bt_cancel;
    private AppCompatTextView bt_confirm;
    private IOnConfirmListener confirmListener;
    private IOnCancelListener cancelListener;


    public EditorDialog(@NonNull Context context) {
        super(context);
    }

    public EditorDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    protected EditorDialog(@NonNull Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.editor_dialog_layout);

        // requireNonNull fails fast with a NullPointerException if the dialog has no window.
        Display d = Objects.requireNonNull(this.getWindow()).getWindowManager().getDefaultDisplay(); //获取屏幕宽、高用
        WindowManager.LayoutParams p = this.getWindow().getAttributes();  //获取对话框当前的参数值
        Point size = new Point();

        d.getSize(size);
        // Pins the dialog to the top of the screen at full width and content height; the changed
        // attributes take effect only once they are set back on the window.
        p.gravity = Gravity.TOP;
        p.height = WindowManager.LayoutParams.WRAP_CONTENT;
        p.width = WindowManager.LayoutParams.MATCH_PARENT;
        this.getWindow().setAttributes(p);
        tv_title = findViewById(R.id.tv_title);
        ev_message = findViewById(R.id.ev_message);
        bt_cancel = findViewById(R.id.bt_cancel);
        bt_confirm = findViewById(R.id.bt_confirm);


        // A null or empty field leaves the layout's own text in place, so each setter is optional.
        if (!TextUtils.isEmpty(title)) {
            tv_title.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            ev_message.setText(message);
        }

        if (!TextUtils.isEmpty(cancel)) {
            bt_cancel.setText(cancel);
        }
        if (!TextUtils.isEmpty(confirm)) {
            bt_confirm.setText(confirm);
        }
        bt_confirm.setOnClickListener(this);
        bt_cancel.setOnClickListener(this);

    }


    @Override
    public void onClick(View view) {
        // One listener serves both buttons, so it dispatches by view id; any other id is ignored.
        switch (view.getId()) {
            case R.id.bt_cancel:

                if (cancelListener != null) {
                    cancelListener.onCancel(this);
                }
                // Dismissal comes after the listener, so the listener still sees the dialog with
                // its current text.
                this.dismiss();
                break;
            case R.id.bt_confirm:
                if (confirmListener != null) {
                    confirmListener.onConfirm(this);
                }
                this.dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * Only stores the text for onCreate; calling it after the dialog is created does not update
     * the title view.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Valid only after onCreate has found the views; before that ev_message is null and this
     * throws.
     */
    public String getMessage() {
        return Objects.requireNonNull(ev_message.getText()).toString();
    }

    /**
     * Text and listener are kept for onCreate and onClick; with a null listener the button just
     * dismisses.
     */
    public void setConfirm(String confirm, IOnConfirmListener listener) {
        this.confirm = confirm;
        confirmListener = listener;
    }

    public void setCancel(String cancel, IOnCancelListener listener) {
        this.cancel = cancel;
        cancelListener = listener;
    }

    public interface IOnConfirmListener {
        void onConfirm(EditorDialog dialog);
    }

    public interface IOnCancelListener {
        void onCancel(EditorDialog dialog);
    }
}

/*
 * Builds and shows an alert dialog with a text field above a status text. Pressing confirm with an
 * empty field writes an error message into the status text.
 */
package com.example.coastredwoodtech.util;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.widget.EditText;
import android.widget.LinearLayout;

public class DialogTool {

    public static void alterContentDialog(Context context, String device_id) {
        EditText et = new EditText(context);
        AppCompatTextView textView = new AppCompatTextView(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout layout = new LinearLayout(context);
        // Vertical, so the status text sits below the input field.
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(et);
        layout.addView(textView);
        builder.setTitle("请输入内容").setView(layout);

        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            String content = et.getText().toString();
            // Only an exactly empty string is rejected; text made of spaces passes.
            if (content.equals("")) {
                textView.setText("设备名不能为空");
            }
        });

        builder.setNegativeButton("取消", (dialogInterface, i) -> {
        });
        builder.show();
    }
}

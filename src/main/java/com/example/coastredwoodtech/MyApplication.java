package com.example.coastredwoodtech;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.CompoundButton;

/**
 * Base activity of the device screen and the settings screens. ZoomableView reports touches,
 * moves and zooms through these hooks; the device screen overrides them.
 */
public class MyApplication extends AppCompatActivity {

    /** True while a switch shows a state the device reported, which its listener does not send back. */
    protected boolean settingFromDevice = false;

    /** Shows a state the device reported without the switch's change listener sending it back. */
    protected void setCheckedFromDevice(CompoundButton view, boolean checked) {
        settingFromDevice = true;
        view.setChecked(checked);
        settingFromDevice = false;
    }

    public Context getContext() {
        return this;
    }

    public void touchPlant(int position) {
    }

    public void upScrollShowPlant(int position) {
    }

    public void toastMessage(String message) {
    }

    public void downScroll() {
    }

    public void rulerTranslate(float dx, float dy) {
    }

    public void rulerScale(float scaleFactor, float focusX, float focusY, float scaleTimes) {
    }

    public void hideRules() {
    }

    public void showRules() {
    }
}

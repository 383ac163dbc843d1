package com.example.coastredwoodtech;

/**
 * Switches the device's touch system on and off.
 */
public class TouchSettingActivity extends SwitchSettingActivity {

    public TouchSettingActivity() {
        super("touch_enable", "触摸系统");
    }
}

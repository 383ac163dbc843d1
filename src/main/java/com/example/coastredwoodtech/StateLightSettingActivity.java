package com.example.coastredwoodtech;

/**
 * Switches the device's state light on and off.
 */
public class StateLightSettingActivity extends SwitchSettingActivity {

    public StateLightSettingActivity() {
        super("state_light_enable", "状态灯");
    }
}

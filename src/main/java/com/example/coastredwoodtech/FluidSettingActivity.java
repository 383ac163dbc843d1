package com.example.coastredwoodtech;

/**
 * Switches the device's fluid system on and off.
 */
public class FluidSettingActivity extends SwitchSettingActivity {

    public FluidSettingActivity() {
        super("fluid_enable", "流体系统");
    }
}

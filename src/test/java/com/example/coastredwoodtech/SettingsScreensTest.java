/*
 * Exercises the settings screens of device 1 through the JSON frames they produce. Each screen is
 * opened with deviceId 1, and tests wait until TestSupport.printed contains an exact expected
 * frame: cmd 41 listing the keys a screen asks for, cmd 40 carrying each change. connect runs
 * before every test, sets EmptyClient's context and user and calls TestSupport.clearPrinted, so
 * output from earlier tests cannot satisfy later waits. The dialog helpers find views by child
 * position, so they rely on the dialog layouts as they stand.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.util.BroadcastUtil;
import com.example.coastredwoodtech.util.EmptyClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each settings screen asks its keys (41), shows the answer and writes changes (40). */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Before
    public void connect() throws Exception {
        TestSupport.startServer();
        EmptyClient.setContext(RuntimeEnvironment.getApplication());
        EmptyClient.set_user("alice");
        TestSupport.clearPrinted();
    }

    /**
     * Every screen gets deviceId 1, matching pi_serial_id 1 in the expected frames, and setup
     * takes it to resumed.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("deviceId", 1)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Matches the exact frame text, so key order and spacing in the JSON must agree.
     */
    private static void waitForFrame(String frame) throws InterruptedException {
        TestSupport.waitFor(() -> TestSupport.printed().contains(frame));
    }

    /** A finger down and up on the seek bar at the given share of its width. */
    private static void touch(SeekBar bar, float share) {
        long now = SystemClock.uptimeMillis();
        // x is a share of the track between the paddings; a bar 200 wide with padding 10 each side
        // and share 0.5 gives 10 + 180 × 0.5 = 100, and y is the vertical middle.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * share, y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void confirm() throws InterruptedException {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
    }

    /** A picker's panel: its header first, then the row of wheels. */
    private static ViewGroup panel(Dialog picker) {
        // The content frame's first child is the dialog's inflated layout, and that layout's first
        // child is the panel.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
    }

    private static NumberPicker wheel(Dialog picker) {
        // The first wheel is the first child of the panel's second child, the row of wheels.
        return (NumberPicker) ((ViewGroup) panel(picker).getChildAt(1)).getChildAt(0);
    }

    @Test
    public void voiceControlShowsAndWritesAudioSettings() throws Exception {
        VoiceControlActivity screen = open(VoiceControlActivity.class);
        // Both audio keys are asked for in one cmd 41 frame.
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":41,\"data\":[\"audio_enable\",\"audio_volume\"]}");
        // Waits until the volume text reads 35; the switch is then expected to be on.
        TestSupport.waitFor(() -> text(screen, R.id.volume_text).equals("35"));
        SwitchCompat audio = screen.findViewById(R.id.voice_switch);
        assertTrue(audio.isChecked());
        // a settings answer without the audio keys changes nothing
        Bundle other = new Bundle();
        other.putBoolean("light_enable", false);
        // A GET_SYSTEM_SETTING local broadcast carrying only light_enable.
        BroadcastUtil.sendLocalBroadcast(screen, "GET_SYSTEM_SETTING", other);
        TestSupport.idle(200);
        assertTrue(audio.isChecked());
        assertEquals("35", text(screen, R.id.volume_text));

        // Audio is switched off, the bar is touched at its middle, then content_5 is clicked,
        // which shows the toast and sends clear_cache.
        audio.performClick();
        touch(screen.findViewById(R.id.volume_value), 0.5f);
        screen.findViewById(R.id.voice_control_content_5).performClick();
        assertEquals("命令发送成功", ShadowToast.getTextOfLatestToast());
        // Only the clear_cache frame is waited for; the audio_enable and audio_volume frames are
        // then only checked as present, not for their order.
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"clear_cache\":0}}");
        assertTrue(TestSupport.printed().contains("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"audio_enable\":false}}"));
        // Touching at share 0.5 is expected to give volume 50.
        assertTrue(TestSupport.printed().contains("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"audio_volume\":50}}"));

        screen.findViewById(R.id.voice_control_content_2).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The first wheel is set to 21, then the panel's header is clicked to take the value.
        wheel(picker).setValue(21);
        panel(picker).getChildAt(0).performClick();
        // Only the hour is checked for the stop time, while the start time must still read 08:00.
        assertTrue(text(screen, R.id.voice_control_stop_time_text).matches("21:\\d\\d"));
        assertEquals("08:00", text(screen, R.id.voice_control_start_time_text));
    }

    @Test
    public void lightSettingSwitchesTheLightAndOpensTheModes() throws Exception {
        LightSettingActivity screen = open(LightSettingActivity.class);
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":41,\"data\":[\"light_enable\"]}");
        SwitchCompat light = screen.findViewById(R.id.light_switch);
        light.performClick();
        // The expected value is read after the click, so this holds whichever state the switch
        // started in.
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"light_enable\":" + light.isChecked() + "}}");
        screen.findViewById(R.id.light_setting_content_4).performClick();
        // content_4 starts LightModeSetting and passes deviceId 1 on.
        Intent modes = shadowOf(screen).getNextStartedActivity();
        assertEquals(LightModeSetting.class.getName(), modes.getComponent().getClassName());
        assertEquals(1, modes.getIntExtra("deviceId", -1));
    }

    @Test
    public void lightModeSendsTheEffectWithTheChosenDirection() throws Exception {
        LightModeSetting screen = open(LightModeSetting.class);
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":41,\"data\":[\"light_effect\"]}");
        screen.findViewById(R.id.light_setting_content_3).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Direction 2 is chosen and tv_finish closes the picker; the screen then shows that
        // direction's label and later sends direction 2.
        wheel(picker).setValue(2);
        picker.findViewById(R.id.tv_finish).performClick();
        assertFalse(picker.isShowing());
        assertEquals("左下到右上", text(screen, R.id.direction_text));
        // A touch at 0.4 of the wave height bar gives height 40 in the frame.
        touch(screen.findViewById(R.id.wave_height_bar), 0.4f);
        screen.findViewById(R.id.reverse_direction_switch).performClick();

        // content_8 asks for confirmation, then sends the whole Wave effect in one cmd 40 frame,
        // with both speeds 0 and reverse true from the switch.
        screen.findViewById(R.id.light_setting_content_8).performClick();
        confirm();
        assertEquals("命令已执行.", ShadowToast.getTextOfLatestToast());
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"light_effect\":{\"Wave\":{\"direction\":2,\"height\":40,\"peak_speed\":0,\"wave_speed\":0,\"reverse\":true}}}}");
        // content_7 also needs confirmation and then sends reset_light.
        screen.findViewById(R.id.light_setting_content_7).performClick();
        confirm();
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"reset_light\":true}}");
    }

    @Test
    public void generalSettingRenamesAndCommandsTheDevice() throws Exception {
        // Device 1 is stored for alice with a name, so the screen shows that stored name.
        DBDevice device = new DBDevice();
        device.setDeviceId(1);
        device.setUserId("alice");
        device.setDeviceName("客厅植物墙");
        device.save();
        // Signed in with root true, content_5 is visible; after signing in without it at the end,
        // content_3 and content_5 are hidden.
        TestSupport.signIn("alice", true);
        GeneralSettingActivity screen = open(GeneralSettingActivity.class);
        assertEquals("客厅植物墙", text(screen, R.id.general_setting_device_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.general_setting_content_5).getVisibility());

        screen.findViewById(R.id.general_setting_content_1).performClick();
        AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView name = rename.findViewById(R.id.ev_message);
        // An empty name keeps the dialog open and makes tv_error visible.
        name.setText("");
        confirm();
        assertTrue(rename.isShowing());
        assertEquals(View.VISIBLE, rename.findViewById(R.id.tv_error).getVisibility());
        // Confirming the unchanged name closes the dialog, yet after 300 ms no cmd 301 frame has
        // appeared.
        name.setText("客厅植物墙");
        confirm();
        assertFalse(rename.isShowing());
        TestSupport.idle(300);
        assertFalse(TestSupport.printed().contains("\"cmd\":301"));

        screen.findViewById(R.id.general_setting_content_1).performClick();
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ev_message)).setText("客厅新墙");
        confirm();
        // The new name is stored along with an update time, and the cmd 301 frame must carry that
        // same update_time.
        int renamed = DBDevice.findDeviceById(1).getUpdateTime();
        assertEquals("客厅新墙", text(screen, R.id.general_setting_device_name));
        assertEquals("客厅新墙", DBDevice.findDeviceById(1).getDeviceName());
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":301,\"data\":{\"device_name\":\"客厅新墙\",\"update_time\":" + renamed + "}}");
        // Calls EmptyClient.packMessage for device 1 with cmd 301, the old name and an update_time
        // one above the stored value.
        EmptyClient.packMessage(1, 301, new org.json.JSONObject().put("device_name", "客厅植物墙").put("update_time", renamed + 1));

        // content_5 after confirmation shows a toast and sends cmd 105 with empty data.
        screen.findViewById(R.id.general_setting_content_5).performClick();
        confirm();
        assertEquals("设备重启命令发送成功", ShadowToast.getTextOfLatestToast());
        waitForFrame("{\"pi_serial_id\":1,\"cmd\":105,\"data\":\"\"}");

        TestSupport.signIn("alice", false);
        // A second screen, opened after signing in without root.
        GeneralSettingActivity plain = open(GeneralSettingActivity.class);
        assertEquals(View.GONE, plain.findViewById(R.id.general_setting_content_3).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.general_setting_content_5).getVisibility());
    }

    @Test
    public void fluidTouchAndStateLightScreensSwitchTheirKeys() throws Exception {
        // The three arrays line up by index: the screen, the key it asks for and writes, and the
        // value its switch should show first.
        Class<?>[] screens = {FluidSettingActivity.class, TouchSettingActivity.class, StateLightSettingActivity.class};
        String[] keys = {"fluid_enable", "touch_enable", "state_light_enable"};
        boolean[] stored = {true, false, true};
        for (int i = 0; i < screens.length; i++) {
            Activity screen = open(screens[i].asSubclass(Activity.class));
            waitForFrame("{\"pi_serial_id\":1,\"cmd\":41,\"data\":[\"" + keys[i] + "\"]}");
            SwitchCompat toggle = screen.findViewById(R.id.setting_switch);
            // An effectively final copy of i for the lambda.
            int index = i;
            TestSupport.waitFor(() -> toggle.isChecked() == stored[index]);
            // Two clicks flip the switch away from the stored value and back, each sending the
            // key; fluid_enable, for example, goes false then true.
            toggle.performClick();
            waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"" + keys[i] + "\":" + !stored[i] + "}}");
            toggle.performClick();
            waitForFrame("{\"pi_serial_id\":1,\"cmd\":40,\"data\":{\"" + keys[i] + "\":" + stored[i] + "}}");
        }
    }
}

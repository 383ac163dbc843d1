/*
 * Checks the launcher against the test server's data for user alice: three devices, four water
 * boxes and 40 stored cells of device 1. loadHome signs in as a non-root user, starts HomeActivity
 * and waits until the water box card is visible before any test runs. Tests then read the lists,
 * the marquee and LitePal tables. They trigger a refresh through the swipe layout's private
 * listener and follow the two more buttons into the device and water box lists.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.coastredwoodtech.dbBean.DBDevice;
import com.example.coastredwoodtech.dbBean.DBWaterbox;
import com.example.coastredwoodtech.util.EmptyClient;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** The home screen loads the user's tables from the server; the two lists open from it. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private HomeActivity home;

    @Before
    public void loadHome() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("alice", false);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.waitFor(() -> home.findViewById(R.id.water_box_card_view).getVisibility() == View.VISIBLE);
    }

    /**
     * Reads a TextView of a child already on screen, so the row must have been laid out.
     */
    private static String rowText(RecyclerView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheUsersDevicesAndWaterBoxes() {
        assertEquals(View.VISIBLE, home.findViewById(R.id.device_card_view).getVisibility());
        RecyclerView devices = home.findViewById(R.id.shebei_list);
        assertEquals(3, devices.getAdapter().getItemCount());
        assertEquals("客厅植物墙", rowText(devices, 0, R.id.item_name));
        // a device without a name shows its type name and id, and keeps that name
        assertEquals("智能花盆2", rowText(devices, 1, R.id.item_name));
        assertEquals("智能花盆2", DBDevice.findDeviceById(2).getDeviceName());
        // The marquee holds 4 children, as many as the water boxes.
        assertEquals(4, ((android.view.ViewGroup) home.findViewById(R.id.marquee_view)).getChildCount());
        // After loading, device 1's 40 cells are stored locally.
        assertEquals(40, LitePal.where("deviceId = ?", "1").find(com.example.coastredwoodtech.dbBean.DBDeviceView.class).size());
    }

    @Test
    public void refreshAsksOnlyForRowsNewerThanTheStoredOnes() throws Exception {
        // Device 1 is renamed only in the local table, while device 3 is renamed on the server
        // through a cmd 301 message.
        DBDevice local = DBDevice.findDeviceById(1);
        local.setDeviceName("本地名");
        local.save();
        // Seconds since the epoch, the unit of the server rows' update_time values such as
        // 1700000999.
        long renamed = System.currentTimeMillis() / 1000;
        EmptyClient.setContext(home.getApplicationContext());
        EmptyClient.packMessage(3, 301, new JSONObject().put("device_name", "新屏风").put("update_time", renamed));
        TestSupport.idle(500);
        try {
            SwipeRefreshLayout swipe = home.findViewById(R.id.swipe_refresh);
            ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
            TestSupport.waitFor(() -> "新屏风".equals(DBDevice.findDeviceById(3).getDeviceName()));
            TestSupport.idle(500);
            // Device 1 keeps its local name, because the server had no newer row for it.
            assertEquals("本地名", DBDevice.findDeviceById(1).getDeviceName());
            // Counts stay at 3 devices, 4 water boxes and 4 marquee children, so the refresh added
            // no duplicate rows.
            assertEquals(3, LitePal.findAll(DBDevice.class).size());
            assertEquals(4, LitePal.findAll(DBWaterbox.class).size());
            assertEquals(4, ((android.view.ViewGroup) home.findViewById(R.id.marquee_view)).getChildCount());
        } finally {
            // Renames device 3 back on the server with an update time one second later, so the
            // later name wins.
            EmptyClient.packMessage(3, 301, new JSONObject().put("device_name", "办公室屏风").put("update_time", renamed + 1));
        }
    }

    @Test
    public void aMalformedAnswerEndsTheLoadingWithAMessage() throws Exception {
        // A water box row with only id, device and update time makes the load fail; the error
        // toast must appear and the loading dialog be closed.
        TestSupport.withRow("waterboxes", "{\"waterbox_id\":19,\"device_id\":1,\"update_time\":1700000999}", () -> {
            Robolectric.buildActivity(HomeActivity.class).setup();
            TestSupport.waitFor(() -> "网络开了小差，数据请求出错".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        });
    }

    @Test
    public void deviceListShowsEachDeviceAndOpensIt() {
        home.findViewById(R.id.home_shebei_more).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        DeviceOrPlantListActivity list = Robolectric.buildActivity(DeviceOrPlantListActivity.class, started).setup().get();
        RecyclerView rows = list.findViewById(R.id.list);
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("智能花盆2", rowText(rows, 1, R.id.item_name));
        // item_id shows the device id, 3 for the third row.
        assertEquals("3", rowText(rows, 2, R.id.item_id));
        rows.getChildAt(2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        // With an empty device list, the list shows a background image instead of rows.
        DeviceOrPlantListActivity.setDevices(new ArrayList<>());
        RecyclerView empty = Robolectric.buildActivity(DeviceOrPlantListActivity.class).setup().get().findViewById(R.id.list);
        assertNotNull(empty.getBackground());
    }

    @Test
    public void waterBoxListWarnsOfLowWaterAndFertiliser() {
        home.findViewById(R.id.home_shuixiang_more).performClick();
        Intent started = shadowOf(home).getNextStartedActivity();
        RecyclerView rows = Robolectric.buildActivity(WaterboxListActivity.class, started).setup().get().findViewById(R.id.list);
        assertEquals(4, rows.getAdapter().getItemCount());
        // box 11: EC 2.5, water 4.0; box 12: EC 0.8; box 14 on the unnamed pot; box 13: water 0.5
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.warring_view).getVisibility());
        assertEquals("5小时", rowText(rows, 0, R.id.shichang_value));
        // Amounts are printed with two decimals and an L unit, e.g. 4.0 gives "4.00 L".
        assertEquals("4.00 L", rowText(rows, 0, R.id.shuiliang_value));
        assertEquals("2.50 L", rowText(rows, 0, R.id.feili_value));
        assertEquals("待加肥", rowText(rows, 1, R.id.warring_text));
        assertEquals("智能花盆2", rowText(rows, 2, R.id.item_name));
        assertEquals("待加水", rowText(rows, 3, R.id.warring_text));
        // The warning view shows on rows with a warning; row 0's stays hidden.
        assertEquals(View.VISIBLE, rows.getChildAt(3).findViewById(R.id.warring_view).getVisibility());
    }
}

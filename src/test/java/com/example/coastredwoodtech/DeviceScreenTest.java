/*
 * Drives the device screen end to end under Robolectric. Each test signs a user in against the
 * test server, opens the launcher, runs the heartbeat service so the WebSocket connects, clicks
 * the first device and waits for its 40 grid cells. Tests then act through real touch events,
 * server broadcasts and clicks. They read state from views, or through ReflectionHelpers from
 * private fields such as the screen's plants list and the zoom view's matrix. Sent messages are
 * checked in the text TestSupport captures, and close destroys both activities after each test.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.example.coastredwoodtech.dbBean.DBDeviceView;
import com.example.coastredwoodtech.dbBean.DBPlant;
import com.example.coastredwoodtech.objectBean.Plant;
import com.example.coastredwoodtech.service.HeartbeatService;
import com.example.coastredwoodtech.view.ZoomableView;
import com.yinglan.scrolllayout.ScrollLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.List;

/** The plant grid of device 1 (5 rows of 8), the plant panel, device events and the drawer. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenTest {
    /**
     * Both controllers are kept so close can destroy the device screen and then the launcher.
     */
    private ActivityController<HomeActivity> homeController;
    private ActivityController<MainActivity> screenController;
    private MainActivity screen;
    private ZoomableView zoom;
    private ViewGroup grid;

    /**
     * root is passed to signIn; rootUserQueuesUndoesSendsAndStopsWatering opens with true to reach
     * the watering buttons.
     */
    private void open(boolean root) throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("alice", root);
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = homeController.get();
        // the service the launcher started connects the WebSocket, as on a device
        TestSupport.clearPrinted();
        // startCommand(0, 1) runs onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1);
        TestSupport.waitFor(() -> TestSupport.printed().contains("\"cmd\":20000"));
        RecyclerView devices = home.findViewById(R.id.shebei_list);
        // The test server holds 3 devices for this user; the first row is device 1.
        TestSupport.waitFor(() -> devices.getChildCount() == 3);
        devices.getChildAt(0).performClick();
        // The click starts MainActivity, and its intent, which carries the device id, builds the
        // screen.
        Intent started = shadowOf(home).getNextStartedActivity();
        screenController = Robolectric.buildActivity(MainActivity.class, started).setup();
        screen = screenController.get();
        zoom = screen.findViewById(R.id.new_zoom_view);
        grid = screen.findViewById(R.id.new_grid_view);
        // The extra idle lets work posted after the grid fills run before a test starts.
        TestSupport.waitFor(() -> grid.getChildCount() == 40);
        TestSupport.idle(300);
    }

    @After
    public void close() {
        // Destroying HomeActivity runs its onDestroy, which closes the WebSocket, so the next test
        // connects afresh.
        screenController.destroy();
        homeController.destroy();
    }

    /**
     * MainActivity's private plants list is indexed by grid position, which
     * plantPositionToViewListPositon computes from x and y.
     */
    private List<Plant> plants() {
        return ReflectionHelpers.getField(screen, "plants");
    }

    /**
     * Builds a MotionEvent with one pointer per x,y pair and pointer ids 0, 1, and so on; e.g.
     * touch(ACTION_MOVE, 100, 600, 700, 600) gives two pointers, at (100,600) and (700,600).
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Precision is 1 on both axes; meta state, buttons, device, edge flags, source and flags
        // are 0.
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A finger down and up on a grid cell, where the zoomable view draws it. */
    private void tapCell(int position) throws InterruptedException {
        View cell = grid.getChildAt(position);
        // The cell's centre in grid coordinates; the zoom view's matrix then maps it to where the
        // cell is drawn, so taps hit the right cell after any zoom or pan.
        float[] point = {cell.getLeft() + cell.getWidth() / 2f, cell.getTop() + cell.getHeight() / 2f};
        ((Matrix) ReflectionHelpers.getField(zoom, "matrix")).mapPoints(point);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, point));
        long start = System.nanoTime();
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, point));
        // the tap is taken 300 ms later, without holding the UI thread meanwhile
        assertTrue(System.nanoTime() - start < 200_000_000L);
        // Advancing past that delay means the selection has been handled when tapCell returns.
        TestSupport.idle(300);
    }

    /**
     * Inflates row 0 from the panel's adapter afresh, so it reads the adapter's current data
     * rather than a row already on screen.
     */
    private String panelText(int id) {
        ListView list = screen.findViewById(R.id.list_view);
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * MSCALE_X is the horizontal scale of the 3x3 matrix; both the zoom view and the row ruler
     * keep a private field named matrix.
     */
    private static float scaleOf(Object view) {
        float[] values = new float[9];
        ((Matrix) ReflectionHelpers.getField(view, "matrix")).getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Test
    public void gridShowsEachStoredPlantAtItsPosition() throws Exception {
        open(false);
        List<DBDeviceView> cells = DBDeviceView.getAllPlantViewByDeviceId(1);
        // Each stored cell's x and y must map back to its own index, so the stored order matches
        // the view order.
        for (int i = 0; i < cells.size(); i++) {
            assertEquals(i, screen.plantPositionToViewListPositon(cells.get(i).getX(), cells.get(i).getY()));
        }
        // Cell (0,4) is position 0, the one tapCell(0) later selects as plant 106.
        assertEquals(106, plants().get(screen.plantPositionToViewListPositon(0, 4)).getPlantId());
        assertEquals(102, plants().get(screen.plantPositionToViewListPositon(1, 0)).getPlantId());
        // plant 104 is not in place (state 0): its cell is empty
        assertEquals(0, plants().get(screen.plantPositionToViewListPositon(3, 1)).getPlantId());
        // 7 of the 40 cells hold a plant and the other 33 are empty.
        assertEquals(7, plants().stream().filter(plant -> plant.getPlantId() != 0).count());
        // The divider line is laid out at the same width as the grid.
        assertEquals(grid.getWidth(), screen.findViewById(R.id.new_divider_line_view).getWidth());
    }

    @Test
    public void aMalformedPlantAnswerStillBuildsTheStoredGrid() throws Exception {
        TestSupport.startServer();
        // open runs while the server holds an extra plant row with only id, device and update
        // time; the screen still reaches its 40 cells, and the latest toast is the error message.
        TestSupport.withRow("plants", "{\"plant_id\":199,\"device_id\":1,\"update_time\":1700000999}", () -> open(false));
        assertEquals("网络开了小差，数据请求出错", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pinchZoomsGridAndRulersUpToTheLimit() throws Exception {
        open(false);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 300, 600));
        // Two fingers 100 px apart spread to 600 px apart, a factor of 6; the expected 1.7 shows
        // the scale is capped there.
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 600, 400, 600));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 600, 700, 600));
        assertEquals(1.7f, scaleOf(zoom), 0.001f);
        // The row ruler's matrix follows the grid to the same scale.
        assertEquals(1.7f, scaleOf(screen.findViewById(R.id.row_rules)), 0.001f);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 600, 700, 600));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 100, 600));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.line_rules).getVisibility());

        // a drag far to the right stops where the grid's left edge meets its left bound
        float[] values = new float[9];
        Matrix matrix = ReflectionHelpers.getField(zoom, "matrix");
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 200, 600));
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2000, 600));
        matrix.getValues(values);
        // getLeftLine gives that bound, and translation X must equal it to within half a pixel.
        assertEquals(zoom.getLeftLine(), values[Matrix.MTRANS_X], 0.5f);
        zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 2000, 600));
    }

    @Test
    public void tappingAPlantSelectsItAndShowsItsFreshReadings() throws Exception {
        open(false);
        // Stored moisture is set to 1 before the tap, so the 45.00 the panel must reach is not the
        // stored value.
        DBPlant stored = DBPlant.findPlantById(106);
        stored.setShiduValue(1f);
        stored.save();
        TestSupport.clearPrinted();
        tapCell(0);
        ScrollLayout sheet = screen.findViewById(R.id.scroll_down_layout);
        assertEquals(ScrollLayout.Status.OPENED, sheet.getCurrentStatus());
        assertEquals("仙客来", panelText(R.id.baseinfo_name));
        assertEquals("1排,1列", panelText(R.id.baseinfo_location));
        TestSupport.waitFor(() -> panelText(R.id.turangshidu_value).equals("45.00"));
        assertEquals("700.00", panelText(R.id.turangfeili_value));
        // The tap sends cmd 7 to device 1 with the plant id and its cell.
        assertTrue(TestSupport.printed().contains("{\"pi_serial_id\":1,\"cmd\":7,\"data\":{\"plant_id\":106,\"x\":0,\"y\":4}}"));
        // the root-only rows stay hidden for other users
        ListView list = screen.findViewById(R.id.list_view);
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.view2).getVisibility());
    }

    @Test
    public void deviceEventsSwapOpenAndTell() throws Exception {
        open(false);
        // cmd 21 with plant_id 0 at (1,0) empties the cell where plant 102 stood, both in the
        // plants list and in the stored cells.
        TestSupport.server.broadcast("{\"pi_serial_id\":1,\"cmd\":21,\"data\":{\"x\":1,\"y\":0,\"plant_id\":0}}".getBytes(StandardCharsets.UTF_8));
        int position = screen.plantPositionToViewListPositon(1, 0);
        TestSupport.waitFor(() -> plants().get(position).getPlantId() == 0);
        TestSupport.waitFor(() -> DBDeviceView.getAllPlantViewByDeviceId(1).get(position).getPlantId() == 0);

        // cmd 5 names a cell; the screen opens the panel on that cell's plant.
        TestSupport.server.broadcast("{\"pi_serial_id\":1,\"cmd\":5,\"data\":{\"x\":2,\"y\":1}}".getBytes(StandardCharsets.UTF_8));
        TestSupport.waitFor(() -> ((ScrollLayout) screen.findViewById(R.id.scroll_down_layout)).getCurrentStatus() == ScrollLayout.Status.OPENED);
        assertEquals("黄金葛", panelText(R.id.baseinfo_name));
        // a long touch on the empty cell of plant 104: the panel's row shows no plant
        TestSupport.server.broadcast("{\"pi_serial_id\":1,\"cmd\":5,\"data\":{\"x\":3,\"y\":1}}".getBytes(StandardCharsets.UTF_8));
        ListView list = screen.findViewById(R.id.list_view);
        TestSupport.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.baseinfo_name)).getText().length() == 0);

        // cmd 200 carries a text that the screen shows as a toast.
        TestSupport.server.broadcast("{\"pi_serial_id\":1,\"cmd\":200,\"data\":\"水泵已启动\"}".getBytes(StandardCharsets.UTF_8));
        TestSupport.waitFor(() -> "水泵已启动".equals(ShadowToast.getTextOfLatestToast()));
        // events of another device change nothing here
        TestSupport.server.broadcast("{\"pi_serial_id\":3,\"cmd\":21,\"data\":{\"x\":0,\"y\":0,\"plant_id\":0}}".getBytes(StandardCharsets.UTF_8));
        TestSupport.idle(500);
        // Idling 500 ms gives the other device's event time to be handled before the check.
        assertEquals(106, plants().get(screen.plantPositionToViewListPositon(0, 4)).getPlantId());
    }

    @Test
    public void rootUserQueuesUndoesSendsAndStopsWatering() throws Exception {
        open(true);
        tapCell(0);
        ListView list = screen.findViewById(R.id.list_view);
        View row = list.getChildAt(0);
        TextView seconds = row.findViewById(R.id.seekbar_value);
        TextView queue = row.findViewById(R.id.show_water_list);
        TestSupport.clearPrinted();

        row.findViewById(R.id.btn_commit).performClick();
        // Committing an empty queue only shows a toast and sends nothing, which the later count of
        // cmd 29 confirms.
        assertEquals("任务队列为空,请添加任务", ShadowToast.getTextOfLatestToast());
        // A non-numeric duration makes the single add fail with a toast.
        seconds.setText("abc");
        row.findViewById(R.id.btn_add_one).performClick();
        assertEquals("单个存储失败", ShadowToast.getTextOfLatestToast());
        seconds.setText("5");
        // With 5 seconds, add-one and add-row each queue the selected cell, listed under the
        // single and row headings.
        row.findViewById(R.id.btn_add_one).performClick();
        row.findViewById(R.id.btn_add_row).performClick();
        row.findViewById(R.id.btn_show_list).performClick();
        assertEquals("单个浇水任务: \n1排,1列,浇水5秒\n整排浇水任务: \n1排,1列,浇水5秒\n", queue.getText().toString());
        // Back-one removes the newest entry, the row task.
        row.findViewById(R.id.btn_back_one).performClick();
        assertEquals("单个浇水任务: \n1排,1列,浇水5秒\n整排浇水任务: \n", queue.getText().toString());
        row.findViewById(R.id.btn_commit).performClick();
        assertEquals("浇水命令已发出", ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.btn_stop).performClick();
        row.findViewById(R.id.btn_upgrade).performClick();
        TestSupport.waitFor(() -> TestSupport.printed().contains("\"cmd\":8,"));
        String printed = TestSupport.printed();
        // The sent queue holds [x, y, seconds] = [0, 4, 5] and an empty group list, as left after
        // the undo.
        assertTrue(printed.contains("{\"pi_serial_id\":1,\"cmd\":29,\"data\":{\"single_list\":[[0,4,5]],\"group_list\":[]}}"));
        // Stop sends cmd 30 and upgrade sends cmd 8 with the cell; the wait for cmd 8, sent last,
        // comes before reading.
        assertTrue(printed.contains("{\"pi_serial_id\":1,\"cmd\":30,\"data\":\"\"}"));
        assertTrue(printed.contains("{\"pi_serial_id\":1,\"cmd\":8,\"data\":{\"x\":0,\"y\":4}}"));
        // split yields one more piece than there are matches, so 1 means cmd 29 was sent exactly
        // once.
        assertEquals(1, printed.split("\"cmd\":29").length - 1);
        // The commit emptied the queue, so back-one now only warns.
        row.findViewById(R.id.btn_back_one).performClick();
        assertEquals("浇水任务队列为空..", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawerOpensEachSettingsScreenForTheDevice() throws Exception {
        open(false);
        screen.findViewById(R.id.drawer_open).performClick();
        View decor = screen.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        TestSupport.waitFor(() -> {
            decor.draw(new Canvas(frame));
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // Parallel arrays: the i-th drawer entry must start the i-th activity, with deviceId 1.
        int[] entries = {R.id.voice_control, R.id.light_setting, R.id.fluid_system, R.id.touch_system, R.id.state_light_setting, R.id.general_setting};
        Class<?>[] screens = {VoiceControlActivity.class, LightSettingActivity.class, FluidSettingActivity.class,
                TouchSettingActivity.class, StateLightSettingActivity.class, GeneralSettingActivity.class};
        for (int i = 0; i < entries.length; i++) {
            screen.findViewById(entries[i]).performClick();
            Intent intent = shadowOf(screen).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(1, intent.getIntExtra("deviceId", -1));
        }
        assertNotEquals(View.GONE, drawer.getVisibility());
    }
}

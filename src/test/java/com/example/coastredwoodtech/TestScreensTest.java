/*
 * Covers two test screens. On the chart screen, the two data sets must be grouped side by side at
 * each x. On the HTTP screen, the twelve cells of its grid must stack in one column, and it must
 * read the users only after the contacts permission is granted.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

/** The chart test screen and the HTTP test screen. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    /**
     * The x of each entry, in order, as the chart left them after grouping.
     */
    private static float[] xs(BarDataSet set) {
        float[] xs = new float[set.getEntries().size()];
        for (int i = 0; i < xs.length; i++) xs[i] = set.getEntries().get(i).getX();
        return xs;
    }

    @Test
    public void chartPutsBothSetsSideBySidePerX() {
        ChartTestActivity screen = Robolectric.buildActivity(ChartTestActivity.class).setup().get();
        BarChart chart = screen.findViewById(R.id.test_bar_chart);
        // groups of one unit from x = 0: 0.03 space, bar 0.45 centred after 0.01, then the second set
        assertArrayEquals(new float[]{0.265f, 1.265f, 2.265f, 3.265f, 4.265f, 5.265f}, xs(chart.getData().getDataSets().get(0)), 0.0001f);
        assertArrayEquals(new float[]{0.735f, 1.735f, 2.735f, 3.735f, 4.735f, 5.735f}, xs(chart.getData().getDataSets().get(1)), 0.0001f);
    }

    @Test
    public void httpScreenShowsTwelveLevelsAndReadsTheUsersOncePermitted() throws Exception {
        TestSupport.startServer();
        HttpTestActivity screen = Robolectric.buildActivity(HttpTestActivity.class).setup().get();
        ViewGroup grid = screen.findViewById(R.id.test_view_group);
        assertEquals(12, grid.getChildCount());
        // One cell is 48 dp in pixels; the twelfth child's top of 11 cells and its left of 0 put
        // all cells in one column, so density 1 gives a top of 528.
        float cell = 48 * screen.getResources().getDisplayMetrics().density;
        assertEquals((int) (11 * cell), grid.getChildAt(11).getTop());
        assertEquals(0, grid.getChildAt(11).getLeft());

        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        // On creation the screen asks for READ_CONTACTS alone, with request code 1.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_CONTACTS}, request.requestedPermissions);
        // A denial only shows a toast; a later grant leads to two HttpTest log lines, alice then
        // bob.
        screen.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("你拒绝了启用该权限", ShadowToast.getTextOfLatestToast());
        screen.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("HttpTest").size() == 2);
        assertEquals("alice,bob", ShadowLog.getLogsForTag("HttpTest").stream().map(log -> log.msg).collect(Collectors.joining(",")));
    }
}

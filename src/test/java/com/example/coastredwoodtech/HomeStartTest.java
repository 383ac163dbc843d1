/*
 * Launches HomeActivity under Robolectric after TestSupport.startServer and a non-root sign-in as
 * "nobody". It checks that HeartbeatService is the next service the launch started. After
 * TestSupport.idle lets 1500 ms pass, it checks the home screen: a zero plant total, hidden device
 * and water box cards, and an empty device list.
 */
package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.example.coastredwoodtech.service.HeartbeatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The launcher hosts the home screen and starts the heartbeat. */
@RunWith(RobolectricTestRunner.class)
public class HomeStartTest {

    @Test
    public void launcherShowsAnEmptyHomeForAnUnknownUserAndStartsTheHeartbeat() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn("nobody", false);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity activity = controller.get();
        // getNextStartedService takes the earliest recorded service start, so this passes only if
        // the heartbeat was the first service started during setup.
        assertEquals(HeartbeatService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // The wait comes before the view checks, so the screen is read as it stands after that
        // time rather than straight after setup.
        TestSupport.idle(1500);
        assertEquals("0株", ((android.widget.TextView) activity.findViewById(R.id.home_zhiwuzongliang_value)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.device_card_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.water_box_card_view).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.shebei_list)).getAdapter().getItemCount());
        controller.destroy();
    }
}

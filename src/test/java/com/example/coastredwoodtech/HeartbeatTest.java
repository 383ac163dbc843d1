package com.example.coastredwoodtech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.example.coastredwoodtech.service.HeartbeatService;
import com.example.coastredwoodtech.util.EmptyClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** Each heartbeat is answered by the server, schedules the next one, and reconnects a closed socket. */
@RunWith(RobolectricTestRunner.class)
public class HeartbeatTest {

    private static boolean logged(String text) {
        return ShadowLog.getLogsForTag("HeartbeatService").stream().anyMatch(log -> log.msg.startsWith(text));
    }

    @Test
    public void heartbeatIsAnsweredRescheduledAndReconnects() throws Exception {
        TestSupport.startServer();
        EmptyClient.setContext(RuntimeEnvironment.getApplication());
        EmptyClient.set_user("alice");
        EmptyClient.setPongDate(0);
        HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().startCommand(0, 1).get();
        TestSupport.waitFor(() -> EmptyClient.getPongDate() != 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(HeartbeatService.class.getName(), shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());

        // the app closes the socket; the next heartbeat opens a new one and logs the round trip
        EmptyClient.closeWebSocket();
        HeartbeatService.setStartHeartbeatFlag(true);
        EmptyClient.setPongDate(0);
        service.onStartCommand(null, 0, 2);
        TestSupport.waitFor(() -> EmptyClient.getPongDate() != 0);
        assertTrue(logged("delay:"));

        // leaving the app closes the socket and stops the heartbeat: the next alarm schedules none
        // and stops the service
        EmptyClient.closeWebSocket();
        ((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).cancel(alarms.getNextScheduledAlarm().operation);
        service.onStartCommand(null, 0, 3);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

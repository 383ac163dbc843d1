/*
 * Runs a periodic heartbeat over the shared WebSocket client. Each start command spawns a thread
 * that logs the gap between the last pong and the previous ping, sends a heartbeat packet and
 * records the new ping time. It then sets an alarm that restarts this same service
 * SEND_HEARTBEAT_TIME milliseconds later. The static startHeartbeatFlag couples everything:
 * onCreate sets it, while onDestroy and EmptyClient.closeWebSocket clear it. Once it is false, the
 * next start command stops the service instead of rescheduling.
 */
package com.example.coastredwoodtech.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.example.coastredwoodtech.util.CmdContent;
import com.example.coastredwoodtech.util.EmptyClient;
import com.example.coastredwoodtech.util.TimeUtil;

import java.util.Date;

public class HeartbeatService extends Service {

    private final String TAG = "HeartbeatService";

    /**
     * Static so that EmptyClient can clear it through setStartHeartbeatFlag without holding a
     * reference to the service.
     */
    private static boolean startHeartbeatFlag = false;
    /**
     * Wall-clock time in ms of the most recent heartbeat send, written by the worker thread after
     * sending, so checkHeartbeatConnect compares the latest pong with the previous ping.
     */
    private long pingDate;
    private Thread heartbeatThread = null;

    private static final boolean isAlarmMode = true;

    public HeartbeatService() {

    }

    /**
     * 设置开始心跳模式,为真时开始，反之停止
     *
     * @param flag 开始心跳模式标志
     */
    public static void setStartHeartbeatFlag(boolean flag) {
        HeartbeatService.startHeartbeatFlag = flag;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // onCreate runs only when a new service instance is created, not on each alarm restart, so
        // this re-enables heartbeats for a service started after the flag was cleared.
        HeartbeatService.startHeartbeatFlag = true;
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        alarmModeHeartbeatThread();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Clearing the flag makes any heartbeat runnable that has not yet run skip its send.
        HeartbeatService.startHeartbeatFlag = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 检查心跳接收后端服务情况,通过getPongDate的时间检查服务
     */
    void checkHeartbeatConnect() {
        // Example: a pong at 1000 ms and a ping at 900 ms give a delay of 100. A negative delay
        // means no pong has arrived since the last ping. The value is only logged.
        long pongDate = EmptyClient.getPongDate();
        long heartbeatDelayTime = pongDate - pingDate;
        Log.d(TAG, String.format("pongDate:%d", pongDate));
        Log.d(TAG, String.format("pingDate:%d", pingDate));
        Log.d(TAG, String.format("delay:%d", heartbeatDelayTime));
    }

    void alarmModeHeartbeatThread() {

        Log.d(TAG, String.format("定时心跳任务开始,%s", TimeUtil.getDateStr(
                null, null)));

        // Network work runs on its own thread because onStartCommand runs on the main thread. The
        // flag is checked again inside because the thread starts asynchronously.
        Runnable sendHeartbeatRunnable = () -> {
            if (HeartbeatService.startHeartbeatFlag) {
                checkHeartbeatConnect();
                EmptyClient.sendHeartbeatPacket();
                // Recorded after sending, so the next cycle measures its pong against this ping.
                pingDate = new Date().getTime();
            }
        };
        new Thread(sendHeartbeatRunnable).start();

        // 10秒后再次唤醒本服务，发送下一次心跳
        if (HeartbeatService.startHeartbeatFlag) {
            AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent i = new Intent(this, HeartbeatService.class);
            // The same explicit intent and request code 0 yield the same PendingIntent each time,
            // so each new alarm replaces the previous one rather than stacking.
            PendingIntent pi = PendingIntent.getService(this,0,i,0);
            // ELAPSED_REALTIME_WAKEUP counts from boot including sleep and wakes the device.
            // setAndAllowWhileIdle may fire in idle mode but the system can defer it, so the 10 s
            // spacing is approximate.
            manager.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + CmdContent.SEND_HEARTBEAT_TIME,pi);
        } else {
            // Reached once the flag is cleared: no alarm is scheduled and the service ends.
            stopSelf();
        }
    }

    class heartbeatThreadRunnable implements Runnable {

        @Override
        public void run() {

            while (HeartbeatService.startHeartbeatFlag) {
                pingDate = new Date().getTime();
                HeartbeatService.this.checkHeartbeatConnect();
                EmptyClient.sendHeartbeatPacket();
                try {
                    Thread.sleep(CmdContent.SEND_HEARTBEAT_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            Log.d(TAG, "内部停止心跳服务");
            stopSelf();
        }
    }
}

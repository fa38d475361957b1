/*
 * Runs a repeating ping that sends an id message to a configured address. startPing checks the
 * disable and pause conditions and sends one PingRequest. On a 200 or 201 response it calls the
 * scheduler callback's onSuccess, which starts a Timer running PingTask every configured period;
 * any other code calls onFailure, which cancels the timers. The timer and task are held both in
 * fields and through weak references, and stopTimers cancels and clears both. getPingMessage picks
 * the message from the configured ping version, and PingTask calls it again on every run.
 */
package io.selvedex.sdk.core;

import io.selvedex.sdk.component.AbxLog;
import io.selvedex.sdk.condition.ConditionFlag;
import io.selvedex.sdk.data2.DataRegistry;
import io.selvedex.sdk.data.DataKey;
import io.selvedex.sdk.condition.ConditionUtils;
import io.selvedex.sdk.helper.PayloadUtils;
import io.selvedex.sdk.network.PingRequest;
import io.selvedex.sdk.network.PingScheduler;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class PingManager {

    public DataRegistry config;
    public Timer timer;
    public TimerTask task;
    /**
     * These references are kept in step with timer and task: onSuccess sets both, stopTimers
     * clears both, and it reads the reference only when the field is null.
     */
    public WeakReference<Timer> timerRef;
    public WeakReference<TimerTask> taskRef;

    public PingScheduler pingScheduler;

    // **************************
    // region Initialize
    // **************************

    public PingManager(DataRegistry config) {

        this.config = config;

        // startPing calls this callback itself through pingScheduler.callback after its own
        // request.
        pingScheduler = new PingScheduler(this.config, new PingScheduler.Callback() {
            @Override
            public void onSuccess() {
                // 성공이면 타이머 정상동작
                String ipPort = config.getString(DataKey.STRING_S3_CONFIG_SK_IP_PORT, "12700000000104200");
                // With no config the period is 300 seconds, so the task first runs after 300000 ms
                // and then every 300000 ms.
                int periodSecond = config.getInt(DataKey.INT_S3_CONFIG_SK_PING_PERIOD_SECOND, 300);
                // A live timer means pinging is already running, so a repeated success does not
                // schedule a second task.
                if (timerRef != null && timerRef.get() != null) {
                    // skip, already active
                } else {
                    timerRef = new WeakReference<>(new Timer());
                    timer = timerRef.get();

                    synchronized(timer) {
                        taskRef = new WeakReference<>(new PingTask(PingManager.this, ipPort));
                        task = taskRef.get();

                        if (timer != null) {
                            // Seconds are turned into milliseconds, and the same value serves as
                            // both the first delay and the repeat interval; 300 gives 300000.
                            final int period = periodSecond * 1000;
                            try {
                                timer.schedule(task,period,period);
                                AbxLog.d("SKB" +":: Connect success, ping period "+periodSecond+"s, start repeat!",true);
                            } catch (Exception e) {
                                AbxLog.w(e, true);
                                // If scheduling throws, the new timer and task are torn down so no
                                // half-started timer is left.
                                stopTimers();
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure() {
                AbxLog.d("SKB" +":: Connect fail! Cancel repeat!", true);
                stopTimers();
            }
        });
    }

    public static void prepare() {
    }

    // end region Initialize

    // **************************
    // region Ping Manager
    // **************************

    public void stopTimers() {

        AbxLog.w("SKB" +":: wifiTimer is cancelled", true);
        try {
            // The field may be null while the weak reference still holds the task, so the
            // reference is checked before cancelling.
            if(task == null && taskRef != null){
                task = taskRef.get();
            }
            if(task != null){
                task.cancel();
                task = null;
                taskRef = null;
            }
            if(timer == null && timerRef != null){
                timer = timerRef.get();
            }
            if(timer != null) {
                synchronized(timer) {
                    if(timer != null) {
                        timer.cancel();
                        timer.purge();
                        timer = null;
                        timerRef = null;
                    }
                }
            }
        } catch (Exception e){
            AbxLog.w(e, true);
        }
    }

    /** Pinging stops when the app goes to the background. */
    public void syncAppLifecycle() {
        stopTimers();
    }

    public void startPing() {

        // When the disable check passes, nothing is sent and any running timer is left untouched.
        if (ConditionUtils.isSdkDisabled(config, new ConditionFlag(2))) {
            AbxLog.d("SKB" +":: Cannot connect due to gdpr setting || DRState. Cancel repeat.", true);
            return;
        }

        // Socket 연결 테스트
        AbxLog.d("SKB" +":: Wifi is connected!", true);
        final String ipPort = config.getString(DataKey.STRING_S3_CONFIG_SK_IP_PORT,"12700000000104200");
        String igawId = getPingMessage();
        final PingRequest request = new PingRequest(ipPort,igawId);
        // While paused no request is sent and neither callback runs, so an existing timer keeps
        // going.
        if (ConditionUtils.isPaused(pingScheduler.config)) {
            AbxLog.d("SocketClientManager :: Skip request due to pause state", true);
        } else {
            request.send();
            final int resCode = request.responseCode;
            // Only 200 and 201 count as success; every other code runs onFailure and stops the
            // timers.
            if ((resCode == 200)||(resCode == 201)) {
                pingScheduler.callback.onSuccess();
            } else { // resCode 가 무엇이든 실패로 간주하는 것으로 보임.
                pingScheduler.callback.onFailure();
            }
        }
    }

    // end region Ping Manager

    // **************************
    // region Private Method
    // **************************

    // version 0 sends the IGAW id, version 1 a message built from the GAID
    public final String getPingMessage(){

        String resultString = null;

        String igawIdString = config.getString(DataKey.STRING_IGAW_ID,null);
        String gaidString = config.getString(DataKey.STRING_GAID,null);

        int s3ConfigPingVersion = config.getInt(DataKey.INT_S3_CONFIG_SK_PING_VERSION,-1);
        // Any other version, including the -1 default when none is stored, leaves the message
        // null.
        switch (s3ConfigPingVersion){
            case 0:
                resultString = igawIdString;
                break;
            case 1:
                // Version 1 without a GAID also gives null.
                if (gaidString != null) {
                    // The message is a fixed prefix, the GAID, a second fixed field and the
                    // PayloadUtils encoding of a fixed fragment.
                    resultString =  "0001" + gaidString + "0036" + PayloadUtils.encode("\"os\":\"0\",\"ccode\":\"C03000\"");
                }
                break;
        }

        return resultString;
    }

    // end region Private Method
}

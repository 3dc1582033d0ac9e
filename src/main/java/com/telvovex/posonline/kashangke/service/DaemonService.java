/*
 * Runs as the partner of Daemon2Service, and each service keeps restarting the other. Each pass of
 * the worker loop starts Daemon2Service and then waits three seconds. When at least thirty minutes
 * have passed since mLastStartTime, a pass also re-runs the push setup in
 * MainPollGetMsgCenterFragment. The loop runs until onDestroy clears isRun and notifies the
 * monitor, and START_STICKY asks the system to restart the service after it is killed.
 */
package com.telvovex.posonline.kashangke.service;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.telvovex.posonline.kashangke.application.MyApplication;
import com.telvovex.posonline.kashangke.util.LogUtil;
import com.telvovex.posonline.kashangke.view.mainytmb.message.MainPollGetMsgCenterFragment;

public class DaemonService extends IntentService
{
    private boolean isRun = true;
    /**
     * This starts at construction time, so the first re-initialisation comes only after the
     * service has run for 1000 * 60 * 30 = 1,800,000 ms, not on the first pass.
     */
    private long mLastStartTime = System.currentTimeMillis();

    public DaemonService()
    {
        super("DaemonService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        while (isRun)
        {
            // The whole pass is inside one try, so a failing start, a failing init call or an
            // interrupted wait only skips to the next pass and does not end the loop.
            try
            {
                startService(new Intent(this, Daemon2Service.class));
                if (System.currentTimeMillis() - mLastStartTime >= 1000 * 60 * 30)
                {
                    MainPollGetMsgCenterFragment.initGeTuiPushService(MyApplication.context);
                    mLastStartTime = System.currentTimeMillis();
                }

                synchronized (this)
                {
                    wait(3000);
                }
            } catch (Exception e1)
            {
                e1.printStackTrace();
            }
        }
        stopSelf();
        LogUtil.e("GetuiSdkDemo", "DaemonService守护进程停止运行");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        super.onStartCommand(intent, flags, startId);
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        isRun = false;

        synchronized (this)
        {
            this.notify();
        }
    }
}

/*
 * Keeps DaemonService running: its worker thread asks the system to start DaemonService every two
 * seconds until this service is destroyed. START_STICKY asks the system to recreate it after it is
 * killed. onDestroy clears isRun and then notifies the monitor, so the waiting thread wakes early
 * and sees the flag false.
 */
package com.telvovex.posonline.kashangke.service;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;

import com.telvovex.posonline.kashangke.util.LogUtil;

public class Daemon2Service extends IntentService
{
    private boolean isRun = true;

    public Daemon2Service()
    {
        super("DaemonService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        while (isRun)
        {
            startService(new Intent(this, DaemonService.class));

            try
            {
                synchronized (this)
                {
                    // A wait on this monitor, rather than a sleep, lets onDestroy end the
                    // two-second pause at once with notify.
                    wait(2000);
                }
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        stopSelf();
        LogUtil.e("GetuiSdkDemo", "DaemonService守护进程二停止运行");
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

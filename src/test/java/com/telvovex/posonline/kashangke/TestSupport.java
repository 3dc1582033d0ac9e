package com.telvovex.posonline.kashangke;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;

import com.telvovex.posonline.kashangke.util.SPUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import standin.PlatformServer;

/** What the app's tests share: the platform stand-in on loopback, and waiting for the app's background work. */
public final class TestSupport {

    private TestSupport() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts a fresh platform stand-in and points the app's settings API_URL and UPDATE_URL (the app list) at it. */
    public static PlatformServer startPlatform() {
        PlatformServer server = PlatformServer.start(0);
        SPUtils.putString(app(), "API_URL", server.url());
        SPUtils.putString(app(), "UPDATE_URL", server.url() + "api/app/getlist");
        return server;
    }

    /** Stops the stand-in, then lets the app's background work run out (drain). */
    public static void stopPlatform(PlatformServer server) {
        server.stop();
        drain();
    }

    /**
     * Runs the main looper until the app's background work has run out (at most 60 s): no AsyncTask runs in the pool
     * (a queued serial task is handed to the pool by the one before it, still running) and the main looper has
     * nothing left to run, in three checks 10 ms apart, so that a result that is posted late, or a task that such a
     * result starts, is waited for too. A task that waits for an answer when its test ends would wait forever, since
     * the answer comes through that test's main looper, and would hold the queue for every later test.
     * TestMyApplication does this after each test.
     */
    public static void drain() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 60000;
        for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            quiet = pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
        }
    }

    /** Runs what the main looper has, in a loop, until the condition holds (at most 60 s: a loaded CI machine is slow). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Waits for the next activity that the app starts, and returns its intent. */
    public static Intent nextStartedActivity() {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", () -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }
}

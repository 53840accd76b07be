package com.lorvidor.eatmelon.promote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.android.volley.RequestQueue;
import com.lorvidor.eatmelon.promote.network.EMVolley;
import com.lorvidor.eatmelon.promote.network.EMVolleyOneVid;
import com.lorvidor.eatmelon.promote.util.LogSender;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stub.api.ApiStandIn;

/**
 * Runs the app in Robolectric against the API stand-in on loopback (the hosts file of the build
 * points the app's host names there).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * The stand-in runs once for the whole test JVM and stops with it: restarting it between
     * classes would leave the HTTP client's kept-alive connections on a closed server.
     */
    @BeforeClass
    public static void startStandIn() {
        if (!ApiStandIn.isRunning()) {
            ApiStandIn.start();
            Runtime.getRuntime().addShutdownHook(new Thread(ApiStandIn::stop));
        }
    }

    @Before
    public void resetStandIn() {
        ApiStandIn.reset();
        // the device plays whatever the app downloads, and the user allowed downloads off Wi-Fi
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(10000, 0));
        context().getSharedPreferences("SETTING", Context.MODE_PRIVATE).edit().putBoolean("allow_4g_download", true).commit();
    }

    /**
     * Volley finishes a request on the main looper, which Robolectric clears after each test; a
     * request left unfinished there holds back every later one to its URL, so each test gets fresh
     * queues (the app's singletons take them up again).
     */
    @After
    public void dropRequestQueues() throws ReflectiveOperationException {
        for (Class<?> holder : new Class<?>[] {EMVolley.class, EMVolleyOneVid.class, LogSender.class}) {
            Field field = holder.getDeclaredField(holder == LogSender.class ? "instance" : "mQueue");
            field.setAccessible(true);
            if (field.get(null) instanceof RequestQueue) {
                ((RequestQueue) field.get(null)).stop();
            }
            field.set(null, null);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper (where Volley delivers) until the condition holds, for at most 60 s. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }
}

package com.garlaro.filetour;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test harness: runs the site stand-in, and starts MainActivity as Android does once its permissions are granted. */
public final class App {
    static final File SITE_LOG = new File("target/site.log");

    /** Starts stubs/site/SiteServer.java on port 80 unless it already answers there. */
    public static void site() throws Exception {
        if (answers()) return;
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "stubs/site/SiteServer.java")
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(SITE_LOG)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 200 && !answers(); i++) Thread.sleep(50);
    }

    private static boolean answers() {
        try (Socket s = new Socket("127.0.0.1", 80)) { return true; } catch (Exception e) { return false; }
    }

    /** What the site logged from byte offset on (see siteMark). */
    public static String siteLog(long from) throws Exception {
        byte[] b = Files.readAllBytes(SITE_LOG.toPath());
        return new String(b, (int) from, b.length - (int) from, "UTF-8");
    }

    public static long siteMark() { return SITE_LOG.length(); }

    /** The system's part: the permissions granted, a network (Wi-Fi, or none), the launch, and the connectivity broadcast. */
    public static ActivityController<MainActivity> start(Intent intent, boolean wifi) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.EXPAND_STATUS_BAR);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((t, e) -> e.printStackTrace());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        run(300);
        return c;
    }

    /** Lets the main looper run for ms of its clock, giving worker threads real time between steps. */
    public static void run(long ms) {
        for (long t = 0; t < ms; t += 50) step();
    }

    /** Runs the main looper until cond holds, for at most ms; returns cond. */
    public static boolean until(BooleanSupplier cond, long ms) {
        for (long t = 0; t < ms && !cond.getAsBoolean(); t += 50) step();
        return cond.getAsBoolean();
    }

    private static void step() {
        try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}

package app.mixer.garageband.tool;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import app.mixer.garageband.tool.SplashExit.config.AppConfig;
import app.mixer.garageband.tool.SplashExit.utils.AppUtils;
import appserver.AppServer;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests share: the app server stand-in, fresh app lists, and waiting on the main looper. */
public class TestHost {
    private static HttpServer server;

    /** Starts the app server stand-in once, points AppConfig at it, and forgets loaded lists and reports. */
    public static void startAppServer() throws IOException {
        if (server == null) {
            server = AppServer.start(Path.of("stubs/server/apps.json"), 0);
        }
        AppConfig.serverUrl = "http://localhost:" + server.getAddress().getPort();
        AppServer.reports.clear();
        AppUtils.splashAppList = new ArrayList<>();
        AppUtils.exitAppList = new ArrayList<>();
        AppUtils.webUrl = null;
        AppUtils.moreAppsUrl = null;
    }

    /**
     * The device's ffmpeg: Debian's, linked where the ffmpeg library runs it from. For the CPU that
     * Robolectric names (armeabi-v7a) the library would load its Android builds, which don't run here,
     * so the CPU is named as the JVM names it, for which the library loads nothing.
     */
    public static void installFfmpeg() throws IOException {
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", System.getProperty("os.arch"));
        Path binary = RuntimeEnvironment.getApplication().getFilesDir().toPath().resolve("ffmpeg");
        Files.deleteIfExists(binary);
        Files.createSymbolicLink(binary, Path.of("/usr/bin/ffmpeg"));
    }

    /** Runs the main looper until the condition holds, for 30 seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}

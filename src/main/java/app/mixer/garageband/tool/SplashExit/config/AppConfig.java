package app.mixer.garageband.tool.SplashExit.config;

/**
 * Where the app server answers: the app list and the first-launch report.
 */
public class AppConfig {
    /**
     * A setting: the server on this machine (stubs/server/AppServer.java).
     */
    public static String serverUrl = "http://localhost:8765";
    public static final String APP_LIST_PATH = "/apps";
    public static final String FIRST_LAUNCH_PATH = "/first-launch";
}

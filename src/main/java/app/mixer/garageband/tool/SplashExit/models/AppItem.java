package app.mixer.garageband.tool.SplashExit.models;

/**
 * An app of the app server's lists: its name and its store link.
 */
public class AppItem {
    private final String appName;
    private final String appLink;

    public AppItem(String appName, String appLink) {
        this.appName = appName;
        this.appLink = appLink;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppLink() {
        return appLink;
    }
}

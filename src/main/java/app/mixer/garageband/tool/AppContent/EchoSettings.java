package app.mixer.garageband.tool.AppContent;

/**
 * The aecho filter's parameters, shared by the text to speech screen and EchoParamActivity. The
 * starting values are the defaults that the text to speech screen restores on exit.
 */
public class EchoSettings {
    public static String inGain = "0.6";
    public static String outGain = "0.6";
    public static String delay = "110";
    public static String decay = "0.5";
}

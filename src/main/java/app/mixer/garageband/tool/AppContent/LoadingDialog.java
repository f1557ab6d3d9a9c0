package app.mixer.garageband.tool.AppContent;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal loading dialog, shown while speech is made into a clip.
 */
public class LoadingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context) {
        dialog = ProgressDialog.show(context, null, "Loading...", true, false);
    }

    public static void dismiss() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
        dialog = null;
    }
}

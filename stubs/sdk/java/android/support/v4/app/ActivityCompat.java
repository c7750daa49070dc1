// Stand-in for android.support.v4.app.ActivityCompat with the permission calls support-v4 r7 lacks (this class
// replaces r7's own); hands on to the framework's Activity.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.content.ContextCompat;

public class ActivityCompat extends ContextCompat {
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        activity.requestPermissions(permissions, requestCode);
    }
}

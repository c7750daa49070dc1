// Stand-in for android.support.v4.content.ContextCompat (not in support-v4 r7): hands on to the framework's Context.
package android.support.v4.content;

import android.content.Context;
import android.os.Process;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static int getColor(Context context, int id) {
        // Context.getColor exists only from API 23, while ContextCompat.getColor also works on
        // older releases.
        return context.getColor(id);
    }
}

// Stand-in for android.support.v4.content.PermissionChecker (not in support-v4 r7): hands on to the framework's
// Context.
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkCallingOrSelfPermission(Context context, String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }
}

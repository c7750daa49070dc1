// Stand-in for android.support.v4.content.FileProvider (not in support-v4 r7): the content:// Uri of a file under
// the provider's authority.
package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;

public class FileProvider {
    public static Uri getUriForFile(Context context, String authority, File file) {
        // Any file gives a Uri of its absolute path. FileProvider instead maps the file to a
        // configured root name and throws for files outside those roots.
        return new Uri.Builder().scheme("content").authority(authority).path(file.getAbsolutePath()).build();
    }
}

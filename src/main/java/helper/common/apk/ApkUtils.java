package helper.common.apk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Package lookups for downloaded and installed apps, and removal of downloaded files.
 */
public final class ApkUtils {
    private ApkUtils() {
    }

    /** The package inside an APK file, or null when the file is missing or not a package. */
    public static PackageInfo getArchiveInfo(Context context, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        return context.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /** The installed package of that name, or null when it is not installed. */
    public static PackageInfo getInstalledInfo(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Deletes a file, or a folder with everything in it. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }
}

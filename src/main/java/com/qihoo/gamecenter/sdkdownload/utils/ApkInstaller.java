package com.qihoo.gamecenter.sdkdownload.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/** Hands a downloaded APK to the system installer. */
public class ApkInstaller {

    public static void install(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uriFor(context, new File(path)),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * The APK as the installer may read it: from Android 7 a content URI of the manifest's
     * FileProvider (authority: the package + ".fileprovider"), before that the file URI.
     */
    public static Uri uriFor(Context context, File apk) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(apk);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apk);
    }
}

package com.qihoo.gamecenter.sdk.suspend.image.cache;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;

import java.io.File;

/**
 * The folder in the app's cache where the float window keeps the images it downloaded (avatars,
 * member icons, menu icons), one file per URL.
 */
public final class PersonalCacheInit {

    private static final String DIR = "imgcache_personal";

    private PersonalCacheInit() {
    }

    /** Makes the folder; it runs off the main thread before the first load. */
    public static void init(Context context) {
        dir(context).mkdirs();
    }

    static File dir(Context context) {
        return new File(context.getCacheDir(), DIR);
    }

    static File fileFor(Context context, String url) {
        return new File(dir(context), FileNameUtils.toFileName(url));
    }
}

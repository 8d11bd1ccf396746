package com.qihoo.sdkplugging.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;

/**
 * Checks a plugin APK's signature against the signer of the plugins the game ships in its assets
 * (360plugin/): those came inside the game's own APK, so a plugin saved on the device is trusted
 * when it has the same signer.
 */
public class SignChecker {
    private static final String ASSET_PLUGIN_DIR = "360plugin";

    /**
     * 1 the signer matches, 2 another signer, 3 nothing to compare: the system gives no signature
     * for the file, or no shipped plugin has one (the plugin may still be used).
     */
    public static int checkSign(Context ctx, String path) {
        Signature[] signatures = readSignatures(ctx, path);
        if (signatures == null) {
            return ApkPluggingNameItem.PLUGIN_SIGN_CHECK_SYS_ERROR;
        }
        boolean hasTrusted = false;
        try {
            String savePath = PluginEnv.getPluginSavePath(ctx);
            String[] files = ctx.getAssets().list(ASSET_PLUGIN_DIR);
            for (int i = 0; files != null && i < files.length; i++) {
                //assets 中的插件在加载前已拷贝到插件保存目录
                Signature[] trusted = readSignatures(ctx, savePath + files[i]);
                if (trusted != null) {
                    hasTrusted = true;
                    if (sameSigner(trusted, signatures)) {
                        return ApkPluggingNameItem.PLUGIN_SIGN_CHECK_SUCCESS;
                    }
                }
            }
        } catch (Exception e) {
        }
        return hasTrusted ? ApkPluggingNameItem.PLUGIN_SIGN_CHECK_ERROR : ApkPluggingNameItem.PLUGIN_SIGN_CHECK_SYS_ERROR;
    }

    private static Signature[] readSignatures(Context ctx, String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        try {
            PackageInfo info = ctx.getPackageManager().getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
            if (info == null || info.signatures == null || info.signatures.length == 0) {
                return null;
            }
            return info.signatures;
        } catch (Exception e) {
            return null;
        }
    }

    private static boolean sameSigner(Signature[] a, Signature[] b) {
        if (a.length != b.length) {
            return false;
        }
        for (int i = 0; i < a.length; i++) {
            boolean found = false;
            for (int j = 0; j < b.length; j++) {
                if (a[i].equals(b[j])) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }
}

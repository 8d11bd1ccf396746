package com.qihoo.sdkplugging.support;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.network.HttpUtils;
import com.qihoo.network.http.callback.HttpResponse;
import com.qihoo.sdkplugging.biz.pluginconf.PluginConf;
import com.qihoo.sdkplugging.host.pluggingitem.ApkPluggingNameItem;

import java.io.File;
import java.util.ArrayList;

/**
 * Asks the cloud for the plugin config, telling it which plugins the device keeps, and downloads
 * the plugin versions the config names that the device does not keep yet (they work from the next
 * start).
 */
public class PluginConfLoader {
    private static final String CONF_URL = "http://api.service.example/10/plugin/conf";

    /**
     * The config the cloud serves now (and keeps it for PluginConf.loadLocal); null when the cloud
     * cannot be reached or serves no config.
     */
    public static PluginConf requestPluginConf(Context ctx, ArrayList localPluginList) {
        if (ctx == null) {
            return null;
        }
        StringBuilder plugins = new StringBuilder();
        for (int i = 0; localPluginList != null && i < localPluginList.size(); i++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem) localPluginList.get(i);
            if (plugins.length() > 0) {
                plugins.append(",");
            }
            plugins.append(nameItem.mPluginId).append("_").append(nameItem.mPluginVersion);
        }
        String url = Uri.parse(CONF_URL).buildUpon()
                .appendQueryParameter("pkg", ctx.getPackageName())
                .appendQueryParameter("sdkver", String.valueOf(SDKVersion.SDK_NEW_VERSION_CODE))
                .appendQueryParameter("plugins", plugins.toString())
                .build().toString();
        HttpResponse response = HttpUtils.request("GET", url, null, null);
        String text = response == null ? null : response.body;
        PluginConf conf = PluginConf.parse(text);
        if (conf == null) {
            return null;
        }
        conf.confSource = 3;
        for (int i = 0; i < conf.pluginList.size(); i++) {
            PluginConf.PluginItemConf item = (PluginConf.PluginItemConf) conf.pluginList.get(i);
            item.needUpdate = !item.closed && !isKept(localPluginList, item);
        }
        PluginConf.saveLocal(ctx, text);
        return conf;
    }

    /**
     * Downloads a plugin version that needs an update into the plugin folder, checking its md5
     * when the config gives one; loadStatus tells the result.
     */
    public static void downloadPlugin(Context ctx, PluginConf.PluginItemConf item) {
        if (ctx == null || item == null || !item.needUpdate || TextUtils.isEmpty(item.url)) {
            return;
        }
        item.loadStatus = 1;
        String savePath = PluginEnv.getPluginSavePath(ctx);
        if (savePath == null) {
            item.loadStatus = 3;
            return;
        }
        File file = new File(savePath + PluginConf.fileName(item));
        File tmpFile = new File(file.getPath() + ".tmp");
        if (ImageDownloader.getInstance(ctx).download(item.url, tmpFile.getPath()) != null) {
            tmpFile.delete();
            item.loadStatus = 4;
            return;
        }
        if (!TextUtils.isEmpty(item.md5) && !item.md5.equalsIgnoreCase(FileNameUtils.getFileMd5(tmpFile))) {
            tmpFile.delete();
            item.loadStatus = 3;
            return;
        }
        if (tmpFile.renameTo(file)) {
            item.loadStatus = 2;
        } else {
            tmpFile.delete();
            item.loadStatus = 3;
        }
    }

    private static boolean isKept(ArrayList localPluginList, PluginConf.PluginItemConf item) {
        for (int i = 0; localPluginList != null && i < localPluginList.size(); i++) {
            ApkPluggingNameItem nameItem = (ApkPluggingNameItem) localPluginList.get(i);
            if (nameItem.mPluginId == item.pluginId && nameItem.mPluginVersion == item.pluginVersion) {
                return true;
            }
        }
        return false;
    }
}

package com.qihoo.sdkplugging.biz.pluginconf;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdkplugging.support.PluginEnv;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * The plugin config that the cloud serves: which plugins and versions work, which are closed, how
 * each is checked and loaded, and the host's switches. The last config that the cloud served is
 * kept on the device and read back when the cloud cannot be reached.
 */
public class PluginConf {
    private static final String PREF_FILE = "sdk_plugin_conf";
    private static final String PREF_KEY = "conf";

    public static class PluginItemConf {
        public int pluginId = 0;
        public int pluginVersion = 0;
        //本地没有此版本时需要下载
        public boolean needUpdate = false;
        //0 未开始，1 更新中，2 更新成功，3 更新失败，4 下载失败
        public int loadStatus = 0;
        public boolean closed = false;
        //0 不验证签名，1 加载前验证，2 加载后验证
        public int signCheck = 0;
        public boolean preLoad = false;
        public String url = null;
        public String md5 = null;
    }

    //服务端返回的原始数据
    public String jsonString = null;
    public String haiMaYunFileName = null;
    //1 直接 new，2 上次网络请求成功后保存的数据，3 本次网络请求
    public int confSource = 1;
    public ArrayList pluginList = new ArrayList();
    public int payWithPlugin = 0;
    public int loginWithPlugin = 0;
    public int smzCode = 0;
    public int paySmzCode = 0;
    public int loginLogTimeout = 5000;
    public int payLogTimeout = 5000;
    private ArrayList mHookWhiteList = new ArrayList();

    //浏览器拦截时，URL 含其中任一项即当作下载
    public ArrayList getHookWhiteList() {
        return mHookWhiteList;
    }

    /**
     * Parses the config text the cloud served; null when it is not a config.
     */
    public static PluginConf parse(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonString);
            PluginConf conf = new PluginConf();
            conf.jsonString = jsonString;
            conf.haiMaYunFileName = json.optString("haimayun_file", null);
            conf.payWithPlugin = json.optInt("pay_with_plugin", 0);
            conf.loginWithPlugin = json.optInt("login_with_plugin", 0);
            conf.smzCode = json.optInt("smz_code", 0);
            conf.paySmzCode = json.optInt("pay_smz_code", 0);
            conf.loginLogTimeout = json.optInt("login_log_timeout", 5000);
            conf.payLogTimeout = json.optInt("pay_log_timeout", 5000);
            JSONArray whiteList = json.optJSONArray("hook_white_list");
            if (whiteList != null) {
                for (int i = 0; i < whiteList.length(); i++) {
                    String item = whiteList.optString(i);
                    if (!TextUtils.isEmpty(item)) {
                        conf.mHookWhiteList.add(item);
                    }
                }
            }
            JSONArray plugins = json.optJSONArray("plugins");
            if (plugins != null) {
                for (int i = 0; i < plugins.length(); i++) {
                    JSONObject plugin = plugins.optJSONObject(i);
                    if (plugin == null) {
                        continue;
                    }
                    PluginItemConf item = new PluginItemConf();
                    item.pluginId = plugin.optInt("id", 0);
                    item.pluginVersion = plugin.optInt("version", 0);
                    item.closed = plugin.optInt("closed", 0) == 1;
                    item.signCheck = plugin.optInt("sign_check", 0);
                    item.preLoad = plugin.optInt("preload", 0) == 1;
                    item.url = plugin.optString("url", null);
                    item.md5 = plugin.optString("md5", null);
                    conf.pluginList.add(item);
                }
            }
            return conf;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps the config text that the cloud served, for loadLocal.
     */
    public static void saveLocal(Context ctx, String jsonString) {
        ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit().putString(PREF_KEY, jsonString).commit();
    }

    /**
     * The config the cloud served last time; when none was kept or it no longer parses, a new one
     * with the default switches. A plugin version that is not saved on the device needs an update.
     */
    public static PluginConf loadLocal(Context ctx) {
        PluginConf conf = parse(ctx.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).getString(PREF_KEY, null));
        if (conf == null) {
            conf = new PluginConf();
            conf.confSource = 1;
            return conf;
        }
        conf.confSource = 2;
        String savePath = PluginEnv.getPluginSavePath(ctx);
        for (int i = 0; i < conf.pluginList.size(); i++) {
            PluginItemConf item = (PluginItemConf) conf.pluginList.get(i);
            item.needUpdate = !item.closed && !new File(savePath + fileName(item)).exists();
        }
        return conf;
    }

    //插件文件名 ==> 360sdk_1_001.zip
    public static String fileName(PluginItemConf item) {
        return "360sdk_" + item.pluginId + "_" + item.pluginVersion + ".zip";
    }
}

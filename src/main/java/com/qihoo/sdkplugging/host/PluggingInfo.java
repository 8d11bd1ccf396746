package com.qihoo.sdkplugging.host;

import java.util.ArrayList;

/**
 * The plugin host's state: the plugins found in assets, every plugin file saved on the device,
 * the plugins chosen to work (one per plugin id), and the init result.
 */
public class PluggingInfo {
    //assets 中的插件（ApkPluggingNameItem）
    public ArrayList mAssetPluginList = new ArrayList();
    //插件保存目录中的全部插件
    public ArrayList mAllLocalPluginList = new ArrayList();
    //工作队列：每个插件 id 一个
    public ArrayList mWorkPluginList = new ArrayList();
    //-1 未初始化，0 插件可工作，1 云控关闭主插件，3 无可运行插件
    public int mPluginInitErrCode = -1;

    public void clearPluginList() {
        mAssetPluginList.clear();
        mAllLocalPluginList.clear();
        mWorkPluginList.clear();
    }
}

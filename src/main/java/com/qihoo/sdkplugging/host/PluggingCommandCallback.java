package com.qihoo.sdkplugging.host;

/**
 * One command between the host SDK (id 31) and the plugins (ids 1 to 30): the host answers the
 * plugins' commands through it, and each plugin answers the host's.
 */
public interface PluggingCommandCallback {
    public Object doPluggingCommand(Integer dstPluginId, Integer srcPluginId, Integer command, Object paramObj);
}

/*
 * String keys for reading plugin and SDK configuration: the list of plugins, each plugin's name,
 * version, type and channel, and the SDK's app id, app key, data, version and four URLs. The keys
 * are plain constants, so any change must match the data that is read with them.
 */
package com.zensatra.plugin;

public class PluginContent {

    /**
     * 渠道插件列表
     */
    public static final String DATA_KEY_SDK_PLUGINS = "plugins";

    /**
     * 插件名称、插件版本号、插件类型、渠道
     */
    public static final String DATA_KEY_PLUGIN_NAME = "name";
    public static final String DATA_KEY_PLUGIN_VERSION = "version";
    public static final String DATA_KEY_PLUGIN_TYPE = "type";
    public static final String DATA_KEY_PLUGIN_CHANNELID = "channelid";
    /**
     * SDK
     */
    public static final String DATA_KEY_SDK_APPID = "u_appid";
    public static final String DATA_KEY_SDK_APPKEY = "u_appkey";
    public static final String DATA_KEY_SDK_DATA = "u_data";
    public static final String DATA_KEY_SDK_VERSION = "u_version";
    /**
     * The four URL keys have no "u_" prefix, unlike the four SDK keys above them, so their values
     * must not be written under prefixed names.
     */
    public static final String DATA_KEY_SDK_AUTH_URL = "auth_url";
    public static final String DATA_KEY_SDK_CHECKORDER_URL = "checkorder_url";
    public static final String DATA_KEY_SDK_INIT_URL = "init_url";
    public static final String DATA_KEY_SDK_SUBMIT_URL = "submit_url";
}

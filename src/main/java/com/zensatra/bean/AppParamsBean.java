/*
 * Holds an app's launch parameters as plain strings, plus a nested AdvertDataBean for the advert
 * details, with one getter and setter per field and a toString for logging. Field names match the
 * keys of the sample JSON above, including the snake_case advert_data. The bean does no validation
 * or conversion of its own.
 */
package com.zensatra.bean;

/**
 * @describe : 应用启动参数
 *  @paktype:广告类型：1 点下载后激活 2 直接激活 3 注册后激活
 */

public class AppParamsBean {


    /**
     * ggid : --广告id
     * ggkey : --广告key
     * os : 1--设备 1安卓 2ios
     * ts : 1641443575 --时间戳
     * sdkver : --sdk版本
     * ctype : 1--渠道
     * version : 1.0.0--app当前版本
     * paktype : --广告类型：1 点下载后激活 2 直接激活 3 注册后激活
     */
    /**
     * {
     * "ggid": "1210351",
     * "ggkey": "YOUR_AD_KEY",
     * "os": "1",
     * "ts": 1641443575,
     * "sdkver": "1.0.0",
     * "ctype": "1",
     * "version": "1.0.0",
     * "paktype": "1",
     * "advert_data":
     * {
     * "appid": "289",
     * "app_name": "游戏a",
     * "channel_name": "直冲"
     * }
     * }
     */

    private String ggid = "";
    /**
     * Every string field starts as an empty string, so a getter returns "" rather than null until
     * a setter runs. Setters store whatever they get, null included.
     */
    private String ggkey = "";
    private String os = "";
    private String ts = "";
    private String sdkver = "";
    private String ctype = "";
    private String version = "";
    private String paktype = "";


    /**
     * Unlike the string fields this has no default, so getAdvert_data returns null until
     * setAdvert_data is called.
     */
    private AdvertDataBean advert_data;


    public String getPaktype() {
        return paktype;
    }

    /**
     * The value is kept as given; nothing here checks that it is one of the listed advert types.
     */
    public void setPaktype(String paktype) {
        this.paktype = paktype;
    }

    public String getTs() {
        return ts;
    }

    public void setTs(String ts) {
        this.ts = ts;
    }

    public String getGgid() {
        return ggid;
    }

    public void setGgid(String ggid) {
        this.ggid = ggid;
    }

    public String getGgkey() {
        return ggkey;
    }

    public void setGgkey(String ggkey) {
        this.ggkey = ggkey;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getSdkver() {
        return sdkver;
    }

    public void setSdkver(String sdkver) {
        this.sdkver = sdkver;
    }

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }


    public AdvertDataBean getAdvert_data() {
        return advert_data;
    }

    public void setAdvert_data(AdvertDataBean advert_data) {
        this.advert_data = advert_data;
    }

    @Override
    public String toString() {
        // Only ggid, ggkey, os, sdkver, ctype, version and advert_data are printed; ts and paktype
        // are left out. With only ggid set to 1210351, the result starts {ggid='1210351',
        // ggkey='', os='', and ends advert_data=null}, because a null reference concatenates as
        // the text null.
        return "{" +
                "ggid='" + ggid + '\'' +
                ", ggkey='" + ggkey + '\'' +
                ", os='" + os + '\'' +
                ", sdkver='" + sdkver + '\'' +
                ", ctype='" + ctype + '\'' +
                ", version='" + version + '\'' +
                ", advert_data=" + advert_data +
                '}';
    }

    /**
     * Static, so it can be created and filled on its own and then handed to setAdvert_data without
     * an enclosing AppParamsBean.
     */
    public static class AdvertDataBean {
        /**
         * appid : 289
         * app_name : 游戏a
         * channel_name : 直冲
         */

        private String appid = "";
        /**
         * As in the outer class, these fields default to empty strings, so an unset field prints
         * as '' in toString.
         */
        private String app_name = "";
        private String channel_name = "";

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getApp_name() {
            return app_name;
        }

        public void setApp_name(String app_name) {
            this.app_name = app_name;
        }

        public String getChannel_name() {
            return channel_name;
        }

        public void setChannel_name(String channel_name) {
            this.channel_name = channel_name;
        }

        @Override
        public String toString() {
            return "{" +
                    "appid='" + appid + '\'' +
                    ", app_name='" + app_name + '\'' +
                    ", channel_name='" + channel_name + '\'' +
                    '}';
        }
    }
}

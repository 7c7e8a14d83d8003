/*
 * Holds the parsed answer of the device init call: a status code, a data part with the device
 * number and a URL, and a list of tab pages that each carry a title, menu, res, url and a nested
 * set of params. There are no setters or constructors, so the private fields can only be filled by
 * reflection, as a JSON mapper such as Gson does.
 */
package com.zensatra.bean;

import java.util.List;

/**
 * The answer of sdk/device/init: the device number, the menu URL stored as doturl, and the tab
 * pages of the pop-up panel.
 */
public class InitBean {
    private int statusCode;
    /**
     * Null when the answer has no data object, so getData().getDeviceno() would then throw.
     */
    private DataBean data;
    private List<FpagesBean> fpages;

    public int getStatusCode() {
        return statusCode;
    }

    public DataBean getData() {
        return data;
    }

    public List<FpagesBean> getFpages() {
        return fpages;
    }

    public static class DataBean {
        private String deviceno;
        private String url;

        public String getDeviceno() {
            return deviceno;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class FpagesBean {
        private String title;
        private String menu;
        private String res;
        private String url;
        /**
         * Null when a page entry has no params object.
         */
        private ParamsBean params;

        public String getTitle() {
            return title;
        }

        public String getMenu() {
            return menu;
        }

        public String getRes() {
            return res;
        }

        public String getUrl() {
            return url;
        }

        public ParamsBean getParams() {
            return params;
        }

        public static class ParamsBean {
            private String gid;
            private String uid;
            private String username;
            private String ctype;
            private String type;

            public String getGid() {
                return gid;
            }

            public String getUid() {
                return uid;
            }

            public String getUsername() {
                return username;
            }

            public String getCtype() {
                return ctype;
            }

            public String getType() {
                return type;
            }
        }
    }
}

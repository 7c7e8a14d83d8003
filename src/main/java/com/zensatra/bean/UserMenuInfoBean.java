/*
 * Holds a menu-info response made of a status code and message, two top-level values hide_day and
 * is_show_red, and a list of MenusBean entries. Each entry carries a menu name and three int
 * counters. Field names match the keys of the sample JSON above.
 */
package com.zensatra.bean;

import java.util.List;

public class UserMenuInfoBean {


    /**
     * menus : [{"reduce_num":0,"red_num":0,"is_show_red":1,"menu":"地图"},{"reduce_num":0,"red_num":0,"is_show_red":1,"menu":"私聊"},{"reduce_num":8,"red_num":0,"is_show_red":0,"menu":"联盟"},{"reduce_num":8,"red_num":0,"is_show_red":0,"menu":"城池"}]
     * hide_day : 绑定手机号
     * is_show_red : 1
     * statusCode : 0
     * message : 成功
     * {
     * "menus": [
     * {
     * "reduce_num": 0,
     * "red_num": 0,
     * "is_show_red": 1,
     * "menu": "系统"
     * },
     * {
     * "reduce_num": 0,
     * "red_num": 0,
     * "is_show_red": 1,
     * "menu": "私聊"
     * },
     * {
     * "reduce_num": 0,
     * "red_num": 0,
     * "is_show_red": 0,
     * "menu": "联盟"
     * },
     * {
     * "reduce_num": 8,
     * "red_num": 0,
     * "is_show_red": 0,
     * "menu": "城池"
     * }
     * ],
     * "hide_day": "绑定手机号",
     * "is_show_red": 1,
     * "statusCode": 0,
     * "message": "成功"
     * }
     */

    private String hide_day;
    /**
     * This top-level flag is separate from the is_show_red in each MenusBean; setting one leaves
     * the others unchanged.
     */
    private int is_show_red;
    /**
     * Being an int, it reads 0 before any value is set, the same as the 0 in the sample reply, so
     * an unset bean looks like that reply's code.
     */
    private int statusCode;
    private String message;
    /**
     * Null until setMenus is called. The getter hands out this same list, not a copy, so changes a
     * caller makes to it show up in this bean.
     */
    private List<MenusBean> menus;

    public String getHide_day() {
        return hide_day;
    }

    public void setHide_day(String hide_day) {
        this.hide_day = hide_day;
    }

    public int getIs_show_red() {
        return is_show_red;
    }

    public void setIs_show_red(int is_show_red) {
        this.is_show_red = is_show_red;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<MenusBean> getMenus() {
        return menus;
    }

    public void setMenus(List<MenusBean> menus) {
        this.menus = menus;
    }

    public static class MenusBean {
        /**
         * reduce_num : 0
         * red_num : 0
         * is_show_red : 1
         * menu : 地图
         */

        private int reduce_num;
        /**
         * The int counters here default to 0, while menu stays null until set.
         */
        private int red_num;
        private int is_show_red;
        private String menu;

        public int getReduce_num() {
            return reduce_num;
        }

        public void setReduce_num(int reduce_num) {
            this.reduce_num = reduce_num;
        }

        public String getMenu() {
            return menu;
        }

        public void setMenu(String menu) {
            this.menu = menu;
        }

        public int getIs_show_red() {
            return is_show_red;
        }

        public void setIs_show_red(int is_show_red) {
            this.is_show_red = is_show_red;
        }

        public int getRed_num() {
            return red_num;
        }

        public void setRed_num(int red_num) {
            this.red_num = red_num;
        }
    }
}

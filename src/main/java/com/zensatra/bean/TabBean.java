/*
 * Holds one tab's name, a count and an id. The fields are public, so code can read or change them
 * directly without the getters and setters.
 */
package com.zensatra.bean;

public class TabBean {
    public String tabName;
    public int num;
    public int tabId;

    public String getTabName() {
        return tabName;
    }

    public void setTabName(String tabName) {
        this.tabName = tabName;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public int getTabId() {
        return tabId;
    }

    public void setTabId(int tabId) {
        this.tabId = tabId;
    }
}

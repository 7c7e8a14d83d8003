package com.zensatra.bean;

/**
 * The status that the panel page hands to DialogClass.callback.
 */
public class UserBean {
    /**
     * Only parsing sets it; there is no setter, so it stays 0 otherwise.
     */
    private int statusCode;

    public int getStatusCode() {
        return statusCode;
    }
}

/*
 * Plain mutable holder of the logged-in user's uid, username, token and gid; each setter stores
 * its value as given, null included, with no checks.
 */
package com.zensatra.common.entity;

/**
 * The logged-in user, taken from the page URL once the user has logged in.
 */
public class UserEntity {
    private String uid;
    private String username;
    /**
     * Kept as given; nothing here checks or expires it.
     */
    private String token;
    private String gid;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }
}

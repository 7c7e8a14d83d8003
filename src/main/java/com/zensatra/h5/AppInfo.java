/*
 * Holds process-wide app state in static fields behind one lazily created shared instance: the
 * decoded launch parameters, the logged-in user and the API host. H5Application stores the
 * parameters at startup, and MainActivity reads them, then fills in the user and host once it sees
 * a login URL.
 */
package com.zensatra.h5;

import com.zensatra.common.entity.UserEntity;

public class AppInfo {
    private static AppInfo mInstance;
    private static String mAppParams;
    private static UserEntity mUserEntity;
    private static String mAppHost;

    public static AppInfo getInstance() {
        if (mInstance == null) {
            mInstance = new AppInfo();
        }
        return mInstance;
    }

    public String getAppParams() {
        return mAppParams;
    }

    public void setAppParams(String appParams) {
        mAppParams = appParams;
    }

    /**
     * 设置登录信息
     * @param userEntity
     */
    public void setUserEntity(UserEntity userEntity){
        mUserEntity = userEntity;
    }

    /***
     * 获取登录信息
     * @return
     */
    public UserEntity getUserEntity(){
        return mUserEntity;
    }

    public void setAppHost(String host) {
        mAppHost = host;
    }

    public String getAppHost() {
        return mAppHost;
    }
}

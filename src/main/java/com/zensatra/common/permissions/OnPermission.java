package com.zensatra.common.permissions;

import java.util.List;

/**
 * The answer to a permission request.
 */
public interface OnPermission {

    /**
     * Every permission asked for was granted.
     */
    void hasPermission(List<String> granted, boolean isAllGranted);

    /**
     * Some permission was denied; isNeverAsk when none of them can be asked again.
     */
    void noPermission(List<String> denied, boolean isNeverAsk);
}

package com.bun.miitmdid.interfaces;

/**
 * Stand-in for the MSA OAID SDK's listener: receives the device ids.
 */
public interface IIdentifierListener {
    void onSupport(IdSupplier supplier);
}

package com.kwai.monitor.log;

/**
 * Stand-in for the KuaiShou ad SDK's OAID source.
 */
public interface OAIDProxy {
    String getOAID();
}

/*
 * Contract for managers that SDKManager registers by name and destroys together.
 */
package com.zensatra.manager;

public interface IManager {
    void destroy();
}

/*
 * Empty public class in the manager package, with no members or behavior.
 */
package com.zensatra.manager;

public class AnalyticsHelper {
}

/*
 * A service's version string, which TTPUtils.parseServiceVersion can cut to three numbers.
 */
package com.privotec.ttplugins.ttpcore.interfaces.internal;

public interface TTPService {
    String getServiceVersion();
}

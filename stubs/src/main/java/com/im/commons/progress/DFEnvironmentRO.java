/*
 * Stand-in for the data framework's read-only environment (not served by any registry).
 */
package com.im.commons.progress;

public interface DFEnvironmentRO {

    /** An environment that reports to nobody. */
    DFEnvironmentRO DEV_NULL = new DFEnvironmentRO() {
    };
}

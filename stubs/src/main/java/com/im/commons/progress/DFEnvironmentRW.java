/*
 * Stand-in for the data framework's read-write environment (not served by any registry).
 */
package com.im.commons.progress;

public interface DFEnvironmentRW extends DFEnvironmentRO {
}

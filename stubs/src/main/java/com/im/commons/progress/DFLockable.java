/*
 * Stand-in for the data framework's lockable (not served by any registry).
 */
package com.im.commons.progress;

public interface DFLockable {

    boolean isLockedForever();
}

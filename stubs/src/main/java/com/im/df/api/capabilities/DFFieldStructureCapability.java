/*
 * Stand-in for the data framework's marker of fields that hold structures (not served by any registry).
 */
package com.im.df.api.capabilities;

import com.im.df.api.ddl.DFCapability;

public interface DFFieldStructureCapability extends DFCapability {
}

/*
 * Stand-in for the data framework's capability marker (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFCapability {
}

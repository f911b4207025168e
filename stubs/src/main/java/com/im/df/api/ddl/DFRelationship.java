/*
 * Stand-in for the data framework's relationship interface (not served by any registry).
 */
package com.im.df.api.ddl;

public interface DFRelationship extends DFItem {
}

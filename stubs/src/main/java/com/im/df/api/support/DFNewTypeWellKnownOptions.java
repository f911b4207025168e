/*
 * Stand-in for the data framework's well-known new item options (not served by any registry).
 */
package com.im.df.api.support;

public final class DFNewTypeWellKnownOptions {

    private DFNewTypeWellKnownOptions() {
    }

    /** Options of a new database field. */
    public static class NewDBField implements DFNewTypeOptions {

        private String newDFItemName;
        private String columnBaseName;
        private int length;
        private int scale;

        public String getNewDFItemName() {
            return newDFItemName;
        }

        public void setNewDFItemName(String newDFItemName) {
            this.newDFItemName = newDFItemName;
        }

        public String getColumnBaseName() {
            return columnBaseName;
        }

        public void setColumnBaseName(String columnBaseName) {
            this.columnBaseName = columnBaseName;
        }

        public int getLength() {
            return length;
        }

        public void setLength(int length) {
            this.length = length;
        }

        public int getScale() {
            return scale;
        }

        public void setScale(int scale) {
            this.scale = scale;
        }
    }
}

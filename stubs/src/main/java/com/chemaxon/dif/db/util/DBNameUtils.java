/*
 * Stand-in for the data framework's database name helpers (not served by any registry).
 */
package com.chemaxon.dif.db.util;

import com.im.df.api.capabilities.DBEntityCapability;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFEntity;

import java.util.ArrayList;
import java.util.List;

public final class DBNameUtils {

    /** The kinds of names: a column's, or an entity's. */
    public enum VType {
        COLUMN, ENTITY
    }

    private DBNameUtils() {
    }

    /** The table's column names followed by the given ones. */
    public static String[] getColumnNamesFor(DBEntityCapability.DBTableInfo tableInfo, String[] others) {
        List<String> names = new ArrayList<>(tableInfo.getColumnNames());
        names.addAll(List.of(others));
        return names.toArray(new String[0]);
    }

    /** Makes names valid for their kind and different from the existing ones, ignoring case. */
    public static class DefaultValidator {

        private final VType type;
        private final List<String> existing = new ArrayList<>();

        public DefaultValidator(VType type, String[] existing) {
            this.type = type;
            this.existing.addAll(List.of(existing));
        }

        public DefaultValidator(VType type, DFContainer<DFEntity> existing) {
            this.type = type;
            for (DFEntity entity : existing.getItems()) {
                this.existing.add(entity.getName());
            }
        }

        /**
         * A column name keeps letters, digits and '_' and starts with a letter; an entity name is
         * trimmed. A number is appended until the name is free.
         */
        public String normalizeName(String name) {
            String base = name.trim();
            if (type == VType.COLUMN) {
                base = base.replaceAll("[^A-Za-z0-9_]", "_");
                if (base.isEmpty() || !Character.isLetter(base.charAt(0))) {
                    base = "C" + base;
                }
            }
            String result = base;
            for (int i = 1; isTaken(result); i++) {
                result = base + i;
            }
            return result;
        }

        private boolean isTaken(String name) {
            return existing.stream().anyMatch(name::equalsIgnoreCase);
        }
    }
}

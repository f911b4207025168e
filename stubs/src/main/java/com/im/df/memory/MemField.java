/*
 * Part of the stand-in for the data framework (not served by any registry): a field of the
 * in-memory database, with its one database column.
 */
package com.im.df.memory;

import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFField;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class MemField extends MemItem<DFField> implements DFField, DBFieldCapability, DBFieldCapability.DBColumn {

    /** The field types of a schema file and their classes. */
    static final Map<String, Class<?>> CLASSES = Map.of("structure", MarvinStructure.class, "text", String.class,
            "integer", Integer.class, "float", Double.class, "boolean", Boolean.class, "date", Date.class);

    private final Class<?> fieldClass;
    final String column;
    private final int length;
    private final int scale;

    MemField(MemSchema schema, String name, Class<?> fieldClass, String column, int length, int scale) {
        super(schema, schema.nextId(), "field", name);
        this.fieldClass = fieldClass;
        this.column = column;
        this.length = length;
        this.scale = scale;
        capabilities.add(this);
        if (fieldClass == MarvinStructure.class) {
            capabilities.add(new DFFieldStructureCapability() {
            });
        }
    }

    /** The column length a field of this class gets when none is given. */
    static int defaultLength(Class<?> fieldClass) {
        return fieldClass == String.class ? 255 : fieldClass == Double.class ? 15 : 0;
    }

    static int defaultScale(Class<?> fieldClass) {
        return fieldClass == Double.class ? 5 : 0;
    }

    /** A value of this field from its text in a schema file; a structure stays its text. */
    Object parse(String text) {
        if (text.isEmpty()) {
            return null;
        } else if (fieldClass == Integer.class) {
            return Integer.valueOf(text);
        } else if (fieldClass == Double.class) {
            return Double.valueOf(text);
        } else if (fieldClass == Boolean.class) {
            return Boolean.valueOf(text);
        } else if (fieldClass == Date.class) {
            return Date.from(LocalDate.parse(text).atStartOfDay(ZoneId.systemDefault()).toInstant());
        }
        return text;
    }

    @Override
    public Class<?> getFieldClass() {
        return fieldClass;
    }

    @Override
    public List<DBColumn> getColumns() {
        return List.of(this);
    }

    @Override
    public int getLength() {
        return length;
    }

    @Override
    public int getScale() {
        return scale;
    }
}

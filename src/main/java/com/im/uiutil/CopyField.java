/*
 * Describes one field to copy from a source entity into a target entity, and can create that
 * target field. It holds the source field id, the target field name, an optional column name, and
 * the id of the target field once it is known. The create method looks up the source field and
 * chooses a column name, generating one from the field name when none was given. It then creates a
 * target field of matching type and records its id, which exists checks against the target entity.
 * DFDataTreeMoleculeIterator reads the source id and target id of each entry to copy row values
 * onto molecules.
 */
package com.im.uiutil;

import com.chemaxon.dif.db.util.DBNameUtils;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.capabilities.DBEntityCapability;
import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFFields;
import com.im.df.api.util.DIFUtilities;

import java.util.Date;

public class CopyField {
    private String srcFieldId;
    private String fieldName;
    private String columnName;
    /**
     * Null until given to the four-argument constructor, setFieldId or create; both exists and the
     * molecule iterator treat null as "no target field yet".
     */
    private String fieldId;

    public CopyField(String srcFieldId, String fieldName, String columnName) {
        this.srcFieldId = srcFieldId;
        this.fieldName = fieldName;
        this.columnName = columnName;
    }

    public CopyField(String srcFieldId, String fieldName, String columnName, String fieldId) {
        this(srcFieldId, fieldName, columnName);
        this.fieldId = fieldId;
    }

    /**
     * May yield null when the source entity has no field with this id; create treats that as
     * nothing to copy.
     */
    public DFField getSrcField(DFEntity entity) {
        return entity.getFields().findItemById(srcFieldId);
    }

    public String getSrcFieldId() {
        return srcFieldId;
    }

    public String getFieldId() {
        return fieldId;
    }

    public void setFieldId(String fieldId) {
        this.fieldId = fieldId;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    public boolean exists(DFEntity entity) {
        // A null id short-circuits to false without querying the entity's fields.
        return fieldId != null && entity.getFields().findItemById(fieldId) != null;
    }

    /**
     * Does nothing when the source field is missing; throws IllegalArgumentException for a field
     * class it has no factory for.
     */
    public void create(DFEntity srcEntity, DFEntity entity, DFEnvironmentRW env) {
        DFField srcField = getSrcField(srcEntity);
        if (srcField != null) {
            Class<?> clazz = srcField.getFieldClass();
            DBFieldCapability dbField = DIFUtilities.findCapability(srcField, DBFieldCapability.class);
            // Only the first database column of the source field supplies the length and scale
            // reused by float and text fields.
            DBFieldCapability.DBColumn col = dbField.getColumns().get(0);
            String colName = columnName;
            if (colName == null) {
                DBEntityCapability dbEnt = DIFUtilities.findCapability(entity, DBEntityCapability.class);
                // get all possible existing column names (the new column can not have an existing name)
                String[] existingColumns = DBNameUtils.getColumnNamesFor(dbEnt.getTableInfos()[0], new String[0]);
                // use the default validator to create a meaningful name from the field name
                DBNameUtils.DefaultValidator validator = new DBNameUtils.DefaultValidator(DBNameUtils.VType.COLUMN, existingColumns);
                // The upper-cased field name is normalized against the existing column names of
                // the entity's first table, so the new column cannot clash with one of them.
                colName = validator.normalizeName(fieldName.toUpperCase());
            }
            DFField newField;
            // Float and Double sources both become a float field that keeps the source column's
            // length and scale; other classes fall through the chain in this order.
            if (Float.class.isAssignableFrom(clazz) || Double.class.isAssignableFrom(clazz)) {
                newField = DFFields.createFloatField(entity, fieldName, colName, col.getLength(), col.getScale(), env);
            } else if (Integer.class.isAssignableFrom(clazz)) {
                newField = DFFields.createIntegerField(entity, fieldName, colName, env);
            } else if (Boolean.class.isAssignableFrom(clazz)) {
                newField = DFFields.createBooleanField(entity, fieldName, colName, env);
            } else if (String.class.isAssignableFrom(clazz)) {
                newField = DFFields.createTextField(entity, fieldName, colName, col.getLength(), env);
            } else if (Date.class.isAssignableFrom(clazz)) {
                newField = DFFields.createDateField(entity, fieldName, colName, env);
            } else {
                throw new IllegalArgumentException("Unknown field type: " + clazz);
            }
            // The recorded id changes only when a field was actually returned, so a null result
            // keeps any earlier id.
            if (newField != null) {
                fieldId = newField.getId();
            }
        }
    }
}

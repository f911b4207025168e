/*
 * Stand-in for the data framework's field helpers (not served by any registry): each adds a field
 * of its class, with the given column, to the entity through the entity's new types.
 */
package com.im.df.api.ddl;

import com.im.commons.progress.DFEnvironmentRW;
import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.support.DFNewType;
import com.im.df.api.support.DFNewTypeWellKnownOptions;
import com.im.df.api.util.DIFUtilities;

import java.util.Date;

public final class DFFields {

    private DFFields() {
    }

    public static DFField createFloatField(DFEntity entity, String name, String column, int length, int scale, DFEnvironmentRW env) {
        return create(entity, name, Double.class, column, length, scale, env);
    }

    public static DFField createIntegerField(DFEntity entity, String name, String column, DFEnvironmentRW env) {
        return create(entity, name, Integer.class, column, 0, 0, env);
    }

    public static DFField createBooleanField(DFEntity entity, String name, String column, DFEnvironmentRW env) {
        return create(entity, name, Boolean.class, column, 0, 0, env);
    }

    public static DFField createTextField(DFEntity entity, String name, String column, int length, DFEnvironmentRW env) {
        return create(entity, name, String.class, column, length, 0, env);
    }

    public static DFField createDateField(DFEntity entity, String name, String column, DFEnvironmentRW env) {
        return create(entity, name, Date.class, column, 0, 0, env);
    }

    private static DFField create(DFEntity entity, String name, Class<?> fieldClass, String column, int length, int scale, DFEnvironmentRW env) {
        DFNewType<DFField> nt = DIFUtilities.findFirstAppropriateNewType(entity.getFields().getNewTypes(), false,
                new Class<?>[]{DBFieldCapability.class, fieldClass}, null);
        DFNewTypeWellKnownOptions.NewDBField options = (DFNewTypeWellKnownOptions.NewDBField) nt.getOptions();
        options.setNewDFItemName(name);
        options.setColumnBaseName(column);
        options.setLength(length);
        options.setScale(scale);
        return nt.create(env).iterator().next();
    }
}

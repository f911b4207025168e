/*
 * Part of the stand-in for the data framework (not served by any registry): an entity of the
 * in-memory database, with its rows and its one table. Rows are keyed by field id; the integer id
 * field numbers them 1, 2, ... in order.
 */
package com.im.df.memory;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFLockable;
import com.im.df.api.capabilities.DBEntityCapability;
import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFContainer;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.DFNewType;
import com.im.df.api.support.DFNewTypeOptions;
import com.im.df.api.support.DFNewTypeWellKnownOptions;
import com.im.df.api.support.SortDirective;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

final class MemEntity extends MemItem<DFEntity> implements DFEntity, DFEntityDataProvider, DBEntityCapability {

    private final MemContainer<DFField> fields = new MemContainer<>(this, "fields", this::fieldTypes);
    private final MemContainer<DFList> lists = new MemContainer<>(this, "lists", this::listTypes);
    private final Map<Object, Map<String, Object>> rows = new LinkedHashMap<>();
    private final MemField idField;

    MemEntity(MemSchema schema, String name) {
        super(schema, schema.nextId(), "entity", name);
        capabilities.add(this);
        idField = addField("ID", Integer.class, "ID", 0, 0);
    }

    MemField addField(String name, Class<?> fieldClass, String column, int length, int scale) {
        return fields.add(new MemField(schema, name, fieldClass, column, length, scale));
    }

    MemList addList(String name, List<Integer> values) {
        return lists.add(new MemList(this, name, values));
    }

    /** A row from its values' texts, one for each field after the id field, in field order. */
    void addRow(String[] values) {
        Map<String, Object> row = new HashMap<>();
        Integer id = rows.size() + 1;
        row.put(idField.getId(), id);
        List<DFField> valueFields = fields.getItems().subList(1, fields.getItems().size());
        for (int i = 0; i < values.length && i < valueFields.size(); i++) {
            row.put(valueFields.get(i).getId(), ((MemField) valueFields.get(i)).parse(values[i]));
        }
        rows.put(id, row);
    }

    /** One new type for each field class but structure, with the class's default column size. */
    private List<DFNewType<DFField>> fieldTypes() {
        List<DFNewType<DFField>> types = new ArrayList<>();
        for (Class<?> fieldClass : MemField.CLASSES.values()) {
            if (fieldClass != MarvinStructure.class) {
                DFNewTypeWellKnownOptions.NewDBField options = new DFNewTypeWellKnownOptions.NewDBField();
                options.setLength(MemField.defaultLength(fieldClass));
                options.setScale(MemField.defaultScale(fieldClass));
                types.add(new MemNewType<>(options, new Class<?>[]{DBFieldCapability.class, fieldClass},
                        o -> addField(o.getNewDFItemName(), fieldClass, o.getColumnBaseName(), o.getLength(), o.getScale())));
            }
        }
        return types;
    }

    /** One new type, which makes an empty list with a free name. */
    private List<DFNewType<DFList>> listTypes() {
        return List.of(new MemNewType<>(new DFNewTypeOptions() {
        }, new Class<?>[0], o -> {
            int n = 1;
            while (lists.findItemByName("List " + n) != null) {
                n++;
            }
            return addList("List " + n, List.of());
        }));
    }

    @Override
    public DFSchema getSchema() {
        return schema;
    }

    @Override
    public DFContainer<DFField> getFields() {
        return fields;
    }

    @Override
    public DFField getIdField() {
        return idField;
    }

    @Override
    public DFContainer<DFList> getLists() {
        return lists;
    }

    @Override
    public DBTableInfo[] getTableInfos() {
        return new DBTableInfo[]{() -> fields.getItems().stream().map(f -> ((MemField) f).column).collect(Collectors.toList())};
    }

    /** The ids of the matching rows, in row order. */
    @Override
    public List queryForIds(DFTermExpression expression, SortDirective sort, DFEnvironmentRO env) {
        return rows.values().stream().filter(expression).map(row -> row.get(idField.getId())).collect(Collectors.toList());
    }

    /** A copy of each row that exists, in the order asked, with a new structure read for a structure. */
    @Override
    public Map<Comparable<?>, Map<String, Object>> getData(List ids, DFEnvironmentRO env) {
        Map<Comparable<?>, Map<String, Object>> data = new LinkedHashMap<>();
        for (Object id : ids) {
            if (rows.containsKey(id)) {
                Map<String, Object> row = new HashMap<>(rows.get(id));
                row.replaceAll((fieldId, value) -> value != null
                        && fields.findItemById(fieldId).getFieldClass() == MarvinStructure.class
                        ? new MarvinStructure((String) value) : value);
                data.put((Comparable<?>) id, row);
            }
        }
        return data;
    }

    @Override
    public DFLockable getLockable() {
        return schema.getLockable();
    }
}

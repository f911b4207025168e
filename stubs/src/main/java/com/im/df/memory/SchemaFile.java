/*
 * Part of the stand-in for the data framework (not served by any registry): the schema provider of
 * a schema file, the in-memory database's only store. It reads the file later on the event thread,
 * then tells its listeners. The file is UTF-8, one record a line, fields separated by a tab:
 *   readonly                       optional first line: the schema is locked forever
 *   entity  Name                   starts an entity (and its data tree); the lines below belong to it
 *   field   Name  type             structure, text, integer, float, boolean or date
 *   row     value  value ...       a value per field, in field order (date as yyyy-MM-dd)
 *   list    Name  id  id ...       a list of row ids
 *   view    Name                   a view of the entity's data tree
 */
package com.im.df.memory;

import com.chemaxon.dif.db.util.DBNameUtils;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFSchema;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.filesystems.FileObject;

public final class SchemaFile implements DFSchemaProvider, DFSchemaProvider.State {

    private static final Logger LOG = Logger.getLogger(SchemaFile.class.getName());

    private final PropertyChangeSupport support = new PropertyChangeSupport(this);
    private final FileObject file;
    private final SchemaProviderCookie cookie;
    private volatile DFSchema schema;

    public SchemaFile(FileObject file, SchemaProviderCookie cookie) {
        this.file = file;
        this.cookie = cookie;
        SwingUtilities.invokeLater(this::load);
    }

    private void load() {
        try {
            schema = read(file.asLines("UTF-8"));
            support.firePropertyChange("schema", null, schema);
        } catch (IOException | RuntimeException ex) {
            LOG.log(Level.WARNING, "Cannot read the schema file " + file.getPath(), ex);
        }
    }

    private MemSchema read(List<String> lines) {
        MemSchema result = new MemSchema(this, cookie, file.getName(), !lines.isEmpty() && lines.get(0).trim().equals("readonly"));
        MemEntity entity = null;
        MemSchema.DataTree tree = null;
        for (String line : lines) {
            String[] parts = line.split("\t", -1);
            String name = parts.length > 1 ? parts[1] : "";
            switch (parts[0]) {
                case "entity":
                    entity = result.addEntity(name);
                    tree = result.addDataTree(name);
                    break;
                case "field":
                    Class<?> fieldClass = MemField.CLASSES.get(parts[2]);
                    if (fieldClass == null) {
                        throw new IllegalArgumentException("Unknown field type: " + parts[2]);
                    }
                    String column = new DBNameUtils.DefaultValidator(DBNameUtils.VType.COLUMN,
                            DBNameUtils.getColumnNamesFor(entity.getTableInfos()[0], new String[0])).normalizeName(name.toUpperCase());
                    entity.addField(name, fieldClass, column, MemField.defaultLength(fieldClass), MemField.defaultScale(fieldClass));
                    break;
                case "row":
                    entity.addRow(Arrays.copyOfRange(parts, 1, parts.length));
                    break;
                case "list":
                    List<Integer> ids = new ArrayList<>();
                    for (int i = 2; i < parts.length; i++) {
                        ids.add(Integer.valueOf(parts[i].trim()));
                    }
                    entity.addList(name, ids);
                    break;
                case "view":
                    tree.addView(name);
                    break;
                default:
            }
        }
        return result;
    }

    @Override
    public State getState() {
        return this;
    }

    @Override
    public DFSchema getSchema() {
        return schema;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        support.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        support.removePropertyChangeListener(listener);
    }
}

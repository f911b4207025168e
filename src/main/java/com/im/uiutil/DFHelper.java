/*
 * Static helpers for the data layer, covering items, queries, fields, lists and views. They
 * resolve an item to its entity and data provider, build row-id queries, read field values, find
 * or create fields and lists, and open views or locate schema files within a NetBeans project. All
 * id queries end in getIds(DFEntity, ...), which ANDs the given terms and asks the entity's
 * provider for ids with no sort directive. Membership in a DFList is always expressed as an
 * IN_LIST term on the list's field with the list's values. getProviderFromItem unwraps a
 * DFEntityWrapper, so wrapped entities are queried through their original entity.
 */
package com.im.uiutil;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.commons.progress.DFEnvironmentRW;
import com.im.commons.progress.DFLockable;
import com.im.df.api.capabilities.DBFieldCapability;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.ddl.DFDataTree;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFView;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.dml.DFTermsFactory;
import com.im.df.api.dml.Operators;
import com.im.df.api.support.DFNewType;
import com.im.df.api.support.DFNewTypeWellKnownOptions;
import com.im.df.api.support.SortDirective;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;
import com.im.ijc.core.api.util.IJCCoreUtils;
import com.im.ijc.core.api.views.AbstractViewTopComponent;
import com.im.ijc.core.api.views.DFViewTCRegistry;
import com.im.uiutil.difui.dfitemchooser.DFEntityWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.netbeans.api.project.FileOwnerQuery;
import org.netbeans.api.project.Project;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;

public class DFHelper {

    private static final Logger LOG = Logger.getLogger(DFHelper.class.getName());

    /**
     * Returns the ids of the list's rows, or an empty list when the list's field is missing or
     * invalid; it matches getIds(DFList) called with no extra terms.
     */
    public static List createIdList(DFList list) {
        if (list.getField() == null || !list.getField().isValid()) {
            return Collections.emptyList();
        }
        DFTermExpression query = DFTermsFactory.createFieldOperatorValueExpr(Operators.IN_LIST, list.getField(), null, list.getValues().toArray());
        return getIds(list.getEntity(), query);
    }

    /**
     * Dispatches on the item's runtime type to the list or entity overload; any other item type
     * yields an empty list.
     */
    public static List getIds(DFItem item, DFTermExpression... query) {
        if (item instanceof DFList) {
            return getIds((DFList) item, query);
        }
        if (item instanceof DFEntity) {
            return getIds((DFEntity) item, query);
        }
        return Collections.emptyList();
    }

    public static List getIds(DFList list, DFTermExpression... query) {
        if (list.getField() == null || !list.getField().isValid()) {
            return Collections.emptyList();
        }
        // The terms are copied into an ArrayList because the list from Arrays.asList has a fixed
        // size and would reject the add below.
        List<DFTermExpression> terms = new ArrayList<DFTermExpression>(Arrays.asList(query));
        terms.add(DFTermsFactory.createFieldOperatorValueExpr(Operators.IN_LIST, list.getField(), null, list.getValues().toArray()));
        // The caller's terms and the list-membership term are combined with AND, so only list rows
        // that also match every term are returned.
        return getIds(list.getEntity(), DFTermsFactory.createExprAndOr(Operators.AND, terms, null));
    }

    public static List getIds(DFEntity entity, DFTermExpression... query) {
        List<DFTermExpression> terms = Arrays.asList(query);
        // The terms are combined with AND and the ids come back unsorted, with
        // DFEnvironmentRO.DEV_NULL passed as the environment.
        return DFHelper.getProviderFromItem(entity).queryForIds(DFTermsFactory.createExprAndOr(Operators.AND, terms, null), SortDirective.EMPTY, DFEnvironmentRO.DEV_NULL);
    }

    public static DFField createField(DFEntity entity, String fieldName, Class<?> fieldClass, DFEnvironmentRW env) {
        // Picks the first new-field type that offers a database field of the requested class. The
        // field name serves as both item name and column base name, and the first created field is
        // returned.
        final DFNewType<DFField> nt = DIFUtilities.findFirstAppropriateNewType(entity.getFields().getNewTypes(), false, new Class<?>[]{DBFieldCapability.class, fieldClass}, null);
        final DFNewTypeWellKnownOptions.NewDBField newFieldOptions = (DFNewTypeWellKnownOptions.NewDBField) nt.getOptions();
        newFieldOptions.setNewDFItemName(fieldName);
        newFieldOptions.setColumnBaseName(fieldName);
        return nt.create(env).iterator().next();
    }

    /**
     * Despite the parameter name, the field is found by its field name; null is returned when the
     * item is neither entity nor list or no field has that name.
     */
    public static Class getColumnClass(DFItem item, final String columnName) {
        DFEntity entity = getEntityFromItem(item);
        if (entity != null) {
            DFField field = entity.getFields().findItemByName(columnName);
            return field == null ? null : field.getFieldClass();
        }
        return null;
    }

    public static Class getColumnClassById(DFItem item, final String columnId) {
        DFEntity entity = getEntityFromItem(item);
        if (entity != null) {
            // The id must belong to a field of the entity, since the lookup result is used
            // directly.
            return entity.getFields().findItemById(columnId).getFieldClass();
        }
        return null;
    }

    /**
     * Returns the first field with a structure capability, or null if the entity has none.
     */
    public static DFField getStructureField(DFEntity entity) {
        for (DFField field : entity.getFields().getItems()) {
            DFFieldStructureCapability cap = DIFUtilities.findCapability(field, DFFieldStructureCapability.class);
            if (cap != null) {
                return field;
            }
        }
        return null;
    }

    public static DFField getField(DFEntity entity, String name) {
        return entity.getFields().findItemByName(name);
    }

    /**
     * The item must be a DFEntity or DFList; any other type leaves the entity null before its
     * fields are read.
     */
    public static DFField getFieldById(DFItem item, String id) {
        DFEntity entity = getEntityFromItem(item);
        return entity.getFields().findItemById(id);
    }

    /*
     * @param <T> the type of the values read from the field
     */
    public static <T> List<T> getData(List idList, DFEntity entity, String fieldId) {
        final DFEntityDataProvider provider = entity.getSchema().getDataProvider().getEntityDataProvider(entity);
        final Map<Comparable<?>, Map<String, Object>> data = provider.getData(idList, DFEnvironmentRO.DEV_NULL);
        List<T> list = new ArrayList<T>(data.size());
        // the rows are collected in the order of idList; ids without data are skipped
        for (int i = 0; i < idList.size(); i++) {
            Map<String, Object> row = data.get(idList.get(i));
            if (row != null) {
                // The cast to T is unchecked, so a wrong type argument only shows when the caller
                // uses an element.
                list.add((T) row.get(fieldId));
            }
        }
        return list;
    }

    public static DFEntity getEntityFromItem(DFItem item) {
        DFEntity entity = null;
        if (item instanceof DFEntity) {
            entity = (DFEntity) item;
        } else if (item instanceof DFList) {
            entity = ((DFList) item).getEntity();
        }
        return entity;
    }

    /**
     * Returns null for items that are neither entities nor lists.
     */
    public static DFEntityDataProvider getProviderFromItem(DFItem item) {
        DFEntity entity = getEntityFromItem(item);
        if (entity != null) {
            if (entity instanceof DFEntityWrapper) {
                entity = ((DFEntityWrapper) entity).getOriginalEntity();
            }
            return entity.getSchema().getDataProvider().getEntityDataProvider(entity);
        }
        return null;
    }

    /**
     * Search the entity/list of given item and returns with the lockable part
     * of its entity data provider.
     */
    public static DFLockable getLockableFromItem(DFItem item) {
        DFEntityDataProvider provider = DFHelper.getProviderFromItem(item);
        return provider == null ? null : provider.getLockable();
    }

    public static void activateOrOpenViews(DFDataTree tree) {
        final DFViewTCRegistry viewRegistry = AbstractViewTopComponent.getViewRegistry();
        // A null tree is treated as a tree with no views.
        final List<DFView> views = tree == null ? new ArrayList<DFView>(0) : tree.getViews().getItems();
        for (DFView view : views) {
            // The first view that is already open is activated and nothing else is opened; only
            // when none is open is the first view opened.
            if (viewRegistry.activateIfOpened(view)) {
                return;
            }
        }
        if (!views.isEmpty()) {
            viewRegistry.open(views.get(0));
        }
    }

    /**
     * Returns the path of the schema's primary file relative to the directory of the project that
     * owns it.
     */
    public static String getSchemaPath(DFSchema schema) {
        SchemaProviderCookie spc = DIFUtilities.findCapability(schema, SchemaProviderCookie.class);
        FileObject schemaFo = spc.getDataObject().getPrimaryFile();
        return FileUtil.getRelativePath(FileOwnerQuery.getOwner(schemaFo).getProjectDirectory(), schemaFo);
    }

    public static SchemaProviderCookie getSchemaProviderCookie(String schemaPath, FileObject fileObject) {
        
        final Project project = FileOwnerQuery.getOwner(fileObject);
        // The schema path is resolved against the project that owns the given file object, not
        // against the file itself.
        final FileObject schemaFileObject = project.getProjectDirectory().getFileObject(schemaPath);
        if (schemaFileObject != null) {
            try {
                DataObject dataObject = DataObject.find(schemaFileObject);
                return dataObject.getLookup().lookup(SchemaProviderCookie.class);
            } catch (DataObjectNotFoundException ex) {
                // A missing data object is logged at INFO level and the method falls through to
                // return null.
                LOG.log(Level.INFO, null, ex);
            }
        }
        
        return null;
    }

    public static DFList getListByName(DFEntity entity, String listName) {
        final List<DFList> lists = entity.getLists().getItems();
        for (DFList list : lists) {
            // Names are compared case-insensitively and the first match wins; null when no list
            // matches.
            if (listName.equalsIgnoreCase(list.getName())) {
                return list;
            }
        }
        return null;
    }
    
    public static DFList getListById(DFEntity entity, String listId) {
        final List<DFList> lists = entity.getLists().getItems();
        for (DFList list : lists) {
            // Ids are compared case-insensitively, and the first match is returned.
            if (listId.equalsIgnoreCase(list.getId())) {
                return list;
            }
        }
        return null;
    }
    
    public static DFList createDFList(DFEntity entity, final String listName, DFEnvironmentRW env) {
        // Creates a list with the new-list type found for the entity and returns the first item
        // created.
        final DFNewType<DFList> nt = IJCCoreUtils.findNewListNT(entity);
        return nt.create(env).iterator().next();
    }    
    
}

/*
 * Supplies molecules from the rows of one entity or DFList, one per row id, to a MoleculeIterator
 * consumer. The constructor unwraps a DFEntityWrapper, takes the entity's data provider and fixes
 * the id list up front, either from the list or from a query for all rows. Each next call fetches
 * a single row, takes the structure field's molecule, copies configured CopyField values and an
 * optional row index onto it as properties, and optionally reports progress. The setters only
 * affect molecules fetched after they are called, so they belong before iteration starts.
 */
package com.im.uiutil;

import chemaxon.struc.Molecule;
import chemaxon.util.iterator.MoleculeIterator;

import com.im.commons.progress.DFEnvironmentRO;
import com.im.df.api.capabilities.DFFieldStructureCapability;
import com.im.df.api.chem.MarvinStructure;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFList;
import com.im.df.api.dml.DFEntityDataProvider;
import com.im.df.api.dml.DFTermExpression;
import com.im.df.api.support.SortDirective;
import com.im.df.api.util.DIFUtilities;
import com.im.uiutil.difui.dfitemchooser.DFEntityWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * this implementation extracts the molecules of a single DFEntity (or of the
 * rows of a DFList), one molecule per row
 */
@SuppressWarnings({"MethodDeclaresStandardExceptions"})
public class DFDataTreeMoleculeIterator implements MoleculeIterator {

    private DFEntity sourceEntity;
    private DFEntityDataProvider provider;
    // Row ids in iteration order; index is the position of the next id to fetch.
    private List idList;
    private int index = 0;
    // Once set by stopIteration it is never cleared, so hasNext stays false for the rest of this
    // iterator's life.
    private boolean stopIteration;
    private boolean updateProgressBar;
    // next calls this whenever updateProgressBar is true, so it has to be set before progress
    // updates are enabled.
    private AbsoluteFeedback progressFeedback;
    private final int operatorIdx;
    // Defaults to an empty list so next copies nothing when setCopyFields is never called.
    private List<CopyField> copyFields = Collections.<CopyField>emptyList();
    // Property key for the 1-based row position; null means no index property is written.
    private String indexFieldId;

    public DFDataTreeMoleculeIterator(DFList sourceList, int operatorIdx) {
        // DFHelper.createIdList returns an empty list when the list's field is missing or invalid,
        // which leaves this iterator with no elements.
        this(sourceList.getEntity(), operatorIdx, DFHelper.createIdList(sourceList));
    }

    public DFDataTreeMoleculeIterator(DFEntity sourceEntity, int operatorIdx) {
        this(sourceEntity, operatorIdx, null);
    }

    protected DFDataTreeMoleculeIterator(DFEntity sourceEntity, int operatorIdx, List idList) {
        // Unwrapping means both the data provider and the structure-field lookup work on the
        // underlying entity.
        if (sourceEntity instanceof DFEntityWrapper) {
            this.sourceEntity = ((DFEntityWrapper) sourceEntity).getOriginalEntity();
        } else {
            this.sourceEntity = sourceEntity;
        }
        this.provider = DFHelper.getProviderFromItem(this.sourceEntity);
        // Without an id list every row of the entity is iterated, with no sort order applied.
        this.idList = idList == null
                ? provider.queryForIds(DFTermExpression.ALL_DATA, SortDirective.EMPTY, DFEnvironmentRO.DEV_NULL)
                : idList;
        this.operatorIdx = operatorIdx;
    }

    /**
     * @param copyFields the copyFields to set
     */
    public void setCopyFields(List<CopyField> copyFields) {
        this.copyFields = copyFields;
    }

    /**
     * @param indexFieldId the indexFieldId to set
     */
    public void setIndexFieldId(String indexFieldId) {
        this.indexFieldId = indexFieldId;
    }

    /**
     * @param updateProgressBar the updateProgressBar to set
     */
    public void setUpdateProgressBar(boolean updateProgressBar) {
        this.updateProgressBar = updateProgressBar;
    }

    /**
     * @param reactorProgress the reactorProgress to set
     */
    public void setReactorProgress(AbsoluteFeedback reactorProgress) {
        this.progressFeedback = reactorProgress;
    }

    public boolean isEmpty() {
        return idList.isEmpty();
    }

    public DFEntity getEntity() {
        return sourceEntity;
    }

    // Returns the first field carrying a structure capability, or null when the entity has none.
    private DFField getStructureField(DFEntity entity) {
        for (DFField field : entity.getFields().getItems()) {
            DFFieldStructureCapability cap = DIFUtilities.findCapability(field, DFFieldStructureCapability.class);
            if (cap != null) {
                return field;
            }
        }
        return null;
    }

    public Molecule next() {
        Molecule next = null;
        if (hasNext()) {
            // A one-element sublist [index, index + 1) fetches just the current row, so the
            // returned map holds that single row, read below with iterator().next().
            Map<Comparable<?>, Map<String, Object>> data = provider.getData(idList.subList(index, index + 1), DFEnvironmentRO.DEV_NULL);
            String id = getStructureField(sourceEntity).getId();
            Map<String, Object> row = data.values().iterator().next();
            MarvinStructure structure = (MarvinStructure) row.get(id);
            next = structure.getNative();
            // Entries whose target field id is still null are skipped; the others store the source
            // value under the target field id.
            for (CopyField copyField : copyFields) {
                String srcFieldId = copyField.getSrcFieldId();
                String fieldId = copyField.getFieldId();
                if (fieldId != null) {
                    Object obj = row.get(srcFieldId);
                    // Non-string values are stored as their toString form, while null stays null.
                    if (obj != null && !(obj instanceof String)) {
                        obj = obj.toString();
                    }
                    next.setPropertyObject(fieldId, obj);
                }
            }
            // Incrementing before the index property makes it 1-based: for ids [a, b, c] the
            // molecule for c gets index 3.
            index++;
            if (indexFieldId != null) {
                next.setPropertyObject(indexFieldId, index);
            }
            if (updateProgressBar) {
                progressFeedback.increase(operatorIdx);
            }
        }
        // Null once the ids are used up or iteration has been stopped.
        return next;
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void stopIteration() {
        this.stopIteration = true;
    }

    public boolean hasNext() {
        return index < idList.size() && !stopIteration;
    }

    public Throwable getThrowable() {
        // No errors are recorded, so this is always null.
        return null;
    }

    public double estimateProgress() {
        // Counts the row about to be read: at index 1 of 4 rows it gives 2 / 4 = 0.5.
        return 1.0 * (index + 1) / idList.size();
    }

    public int getSize() {
        return idList.size();
    }
}

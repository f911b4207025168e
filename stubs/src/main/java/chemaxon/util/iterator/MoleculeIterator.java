/*
 * Stand-in for the chemistry toolkit's molecule iterator interface (not served by any registry).
 */
package chemaxon.util.iterator;

import chemaxon.struc.Molecule;

import java.util.Iterator;

public interface MoleculeIterator extends Iterator<Molecule> {

    Throwable getThrowable();

    double estimateProgress();
}

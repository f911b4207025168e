/*
 * Stand-in for the data framework's structure value: it holds the molecule read from a structure field (not served by any registry).
 */
package com.im.df.api.chem;

import chemaxon.struc.Molecule;

public class MarvinStructure {

    private final Molecule molecule;

    public MarvinStructure(String structure) {
        this.molecule = new Molecule(structure);
    }

    public Molecule getNative() {
        return molecule;
    }
}

/*
 * Stand-in for the chemistry toolkit's structure renderer (not served by any registry): it paints
 * the molecule's structure text, nothing more.
 */
package chemaxon.marvin.swing.moleculeview;

import chemaxon.struc.Molecule;

import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JLabel;

public class MoleculeViewComponent extends JLabel {

    private boolean fitOnResize;

    public MoleculeViewComponent() {
        super("", CENTER);
        setOpaque(true);
    }

    public void setFitOnResize(boolean fitOnResize) {
        this.fitOnResize = fitOnResize;
    }

    public void setMolecule(Molecule molecule) {
        setText(molecule.toString());
    }

    /** When fitting, the font is sized so that the text fills the component's width. */
    @Override
    protected void paintComponent(Graphics g) {
        if (fitOnResize && !getText().isEmpty()) {
            Font font = getFont().deriveFont(12f);
            float size = Math.min(getHeight() / 3f, 11f * (getWidth() - 8) / getFontMetrics(font).stringWidth(getText()));
            if (size != getFont().getSize2D()) {
                setFont(getFont().deriveFont(size));
            }
        }
        super.paintComponent(g);
    }
}

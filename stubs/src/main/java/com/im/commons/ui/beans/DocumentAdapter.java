/*
 * Stand-in for the host application's document listener adapter (not served by any registry).
 */
package com.im.commons.ui.beans;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Each of the three events calls change. */
public abstract class DocumentAdapter implements DocumentListener {

    public abstract void change(DocumentEvent e);

    @Override
    public void insertUpdate(DocumentEvent e) {
        change(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        change(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        change(e);
    }
}

/*
 * Stand-in for the host application's tree panel: a bean tree view of its own explorer manager (not served by any registry).
 */
package com.im.ijc.core.api.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import org.openide.explorer.ExplorerManager;
import org.openide.explorer.view.BeanTreeView;

public class TreeViewPanel extends JPanel implements ExplorerManager.Provider {

    private final ExplorerManager manager = new ExplorerManager();

    public TreeViewPanel() {
        super(new BorderLayout());
        add(new BeanTreeView(), BorderLayout.CENTER);
    }

    @Override
    public ExplorerManager getExplorerManager() {
        return manager;
    }
}

/*
 * Provides a Swing panel that shows the path of a chosen schema item in a read-only field, with a
 * browse button that opens a modal tree of the project's schemas, their JChem entities and the
 * entities' lists, cut off at a configured depth. Tree selection is checked against a set of
 * allowed cookie types. The OK and New buttons both lead to accepted, which resolves selectedItem,
 * optionally asks for a new entity name, rebuilds the path text, closes the dialog and fires
 * PROPERTY_KEY_SELECTION_CHANGED. selectedItem, itemName and the lazily built tree are shared by
 * all steps; tree is set to null after each dialog and on schema changes so it gets rebuilt. Weak
 * listeners on the chosen item and its ancestors keep the text current and clear the choice when
 * the item is removed.
 */
package com.im.uiutil.difui.dfitemchooser;

import com.chemaxon.dif.db.util.DBNameUtils;
import com.im.commons.ui.MacUtil;
import com.im.commons.ui.beans.DocumentAdapter;
import com.im.commons.ui.spi.ChildrenKeys;
import com.im.commons.ui.spi.FilterNodeChildren;
import com.im.commons.ui.util.CommonImageUtilities;
import com.im.df.api.DFSchemaProvider;
import com.im.df.api.ddl.DFEntities;
import com.im.df.api.ddl.DFEntity;
import com.im.df.api.ddl.DFField;
import com.im.df.api.ddl.DFItem;
import com.im.df.api.ddl.DFList;
import com.im.df.api.ddl.DFSchema;
import com.im.df.api.ddl.DFSchemas;
import com.im.df.api.util.DIFUtilities;
import com.im.ijc.core.api.cookie.DFItemCookie;
import com.im.ijc.core.api.cookie.EntityCookie;
import com.im.ijc.core.api.cookie.GenericListCookie;
import com.im.ijc.core.api.cookie.SchemaProviderCookie;
import com.im.ijc.core.api.ui.TreeViewPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.explorer.ExplorerManager;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.WeakListeners;
import org.openide.util.actions.SystemAction;

/**
 * Instances come from the static factories below, which fix the new-item mode and tree depth and
 * fill the allowed selection types.
 */
public final class DFItemChooser extends JPanel {

	private static final Logger LOG = Logger.getLogger(DFItemChooser.class.getName());
	
	/**
	 * Values used as maxDepth, with each tier of schema, entity and list using one level:
	 * SCHEMA_LEVEL shows bare schemas, ENTITY_LEVEL adds entities as leaves, and LIST_LEVEL also
	 * shows each entity's lists.
	 */
	public static final int SCHEMA_LEVEL = 1;
	public static final int ENTITY_LEVEL = 2;
	public static final int LIST_LEVEL = 3;

	/**
	 * Fired by accepted, with the old and new path text as values.
	 */
	public static final String PROPERTY_KEY_SELECTION_CHANGED = "ReactorEntitySelector_SelectionChanged"; // NOI18N

	/**
	 * NEW_NOT_ALLOWED offers no new entity, NEW_NODE_MODE puts a virtual new-entity node first
	 * under each schema, and NEW_BUTTON_MODE adds a New button to the browse dialog.
	 */
	private static final int NEW_NOT_ALLOWED = 0;
	private static final int NEW_NODE_MODE = 1;
	private static final int NEW_BUTTON_MODE = 2;

	private Project project;
	private final int maxDepth;
	/**
	 * Built lazily and set to null after each browse, so every dialog gets fresh options and a
	 * fresh button listener.
	 */
	private DialogDescriptor sourceBrowserDescriptor = null;
	/**
	 * Kept apart from the descriptor, so a title set by the caller outlives each rebuild.
	 */
	private String browseDialogTitle = NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.ChooseItem"); // NOI18N
	private DialogDescriptor nameInputDialogDescriptor = null;
	/**
	 * Built by getTreePanel; set to null after a dialog closes and after entity or list changes,
	 * so the next browse rebuilds it from the current project view.
	 */
	private TreeViewPanel tree = null;
	/**
	 * Cookie types a selected tree node must provide to be accepted.
	 */
	private final Set<Class> allowedSelectionTypes = new HashSet<Class>();
	private final int newMode;
	/**
	 * May hold a DFSchema, DFEntity, DFList or a VirtualEntity whose shown name is itemName; null
	 * means nothing is chosen.
	 */
	private DFItem selectedItem = null;
	/**
	 * Name typed in the name dialog or passed to setItem(DFSchema, String); a cancelled name
	 * dialog sets it to null, and accepted then puts the earlier name back.
	 */
	private String itemName = null;
	private JTextField itemNameText = null;
	private JPanel newItemNamePanel = null;
	private JButton newButton = null;
	/**
	 * Starting text offered in the name dialog, adjusted against existing entity names before it
	 * is shown.
	 */
	private String newItemName = NbBundle.getBundle(DFItemChooser.class).getString("DFItemChooser.msg.NewItemPrefix"); // NOI18N
	/**
	 * Latest registration made by validateTreePanel; its callback acts only while it is still this
	 * value, so a slow schema can't update the New button for an older tree selection.
	 */
	private DIFUtilities.SchemaReadyRunnable schemaReadyRunnable;
	/**
	 * Created on each browse and closed by the dialog's button listener, since the descriptor has
	 * no closing options.
	 */
	private Dialog sourceBrowserDialog;

	protected DFItemChooser(Project project, int newMode, int maxDepth) {
            this.project = project;
            this.maxDepth = maxDepth;
            this.newMode = newMode;
            initComponents();
            MacUtil.setTransparent(this);
        }

	/**
	 * Set by setItem(DFSchema, String); postSelect clears it once the item is initialized, and
	 * schemaListener retries it on each change of the item until then.
	 */
	private boolean postSelectPending = false;

	/**
	 * Attached weakly to each item passed to setItem; the source check ignores items chosen
	 * earlier whose listeners are still registered. It completes a pending postSelect, refreshes
	 * the text and re-fires the event from this panel.
	 */
	private final PropertyChangeListener schemaListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if(evt.getSource() == selectedItem) {
				if(postSelectPending) {
					postSelect();
				}
				updateText();
				firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
			}
		}
	};

	/**
	 * Attached to schemas and entities; a change of their entities or lists drops the cached tree
	 * and clears the choice if the change removed the chosen item.
	 */
	private final PropertyChangeListener schemaChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if (evt.getPropertyName().equalsIgnoreCase("entities") || evt.getPropertyName().equalsIgnoreCase("lists")) { // NOI18N
				tree = null;
                                DFItem parent = null;
                                if(selectedItem != null) {
                                    if (selectedItem instanceof DFEntity) {
                                        parent = ((DFEntity) selectedItem).getSchema();
                                    } else if (selectedItem instanceof DFList) {
                                        parent = ((DFList) selectedItem).getEntity();
                                    }
                                }
                                // Only the direct parent matters: the schema of an entity or the
                                // entity of a list. When a schema is chosen, parent stays null and
                                // nothing is checked.
                                if(evt.getSource().equals(parent) && (evt.getOldValue() instanceof List) && (evt.getNewValue() instanceof List)) {
                                    List<DFItem> oldList = new ArrayList<>((List)evt.getOldValue());
                                    List<DFItem> newList = (List)evt.getNewValue();
                                    // Additions are skipped by the size test; after removeAll,
                                    // the copy in oldList holds only the removed items. Example: old [A, B,
                                    // C], new [A, C] leaves [B], so a chosen item named B is
                                    // cleared. Matching is by name.
                                    if((oldList.size() > newList.size()) && oldList.removeAll(newList)) {
                                        for(DFItem item : oldList) {
                                            if (selectedItem.getName().equals(item.getName())) {
                                                selectedItem = null;
                                                updateText();
                                                break;
                                            }
                                        }        
                                    }
                                }
			}
		}
	};

	//Gui code
	protected JButton browseButton;
	protected JTextField inputSourceText;

	/**
	 * The field grows horizontally and the button keeps its preferred size at the trailing edge.
	 */
	private void initComponents() {
		inputSourceText = new JTextField();
		browseButton = new JButton();

		inputSourceText.setEditable(false);
		inputSourceText.setText(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.inputSourceText.text")); // NOI18N

		browseButton.setText(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.browseButton.text")); // NOI18N
		browseButton.setName(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.browseButton.name")); // NOI18N
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				browseButtonActionPerformed(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
				.addComponent(inputSourceText, GroupLayout.DEFAULT_SIZE, 269, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(browseButton))
				);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				.addComponent(inputSourceText, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
				.addComponent(browseButton))
				);
	}

	/**
	 * The root is the project's logical view filtered to schemas; each change of tree selection
	 * re-runs validateTreePanel to update the OK and New buttons.
	 */
	private TreeViewPanel getTreePanel() {
		if (tree == null) {

			tree = new TreeViewPanel();
			tree.getExplorerManager().setRootContext(createProjectNode(project, maxDepth));
			tree.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createEmptyBorder(10, 10, 0, 10),
					BorderFactory.createLineBorder(Color.black)));
			tree.getExplorerManager().addPropertyChangeListener(
					new PropertyChangeListener() {
						@Override
						public void propertyChange(PropertyChangeEvent evt) {
							if (evt.getPropertyName().equals(ExplorerManager.PROP_SELECTED_NODES)) {
								validateTreePanel();
							}
						}
					});
		}
		return tree;
	}

	/**
	 * The name is adjusted against the entities of the chosen item's schema, and the prefix is
	 * used as is when no schema is found. The descriptor is modal by default, so the button
	 * listener has set itemName by the time this returns.
	 */
	private void newEntityNameInput() {
		DFSchema schema = DFSchemas.find(selectedItem);
		String name = newItemName;
		if(schema != null) {
			DBNameUtils.DefaultValidator validator = new DBNameUtils.DefaultValidator(DBNameUtils.VType.ENTITY, schema.getEntities());
			name = validator.normalizeName(newItemName);
		}
		getItemNameText().setText(name);
		DialogDisplayer.getDefault().createDialog(getNameInputDialogDescriptor()).setVisible(true);
	}

	private DialogDescriptor getNameInputDialogDescriptor() {
		if (nameInputDialogDescriptor == null) {
			nameInputDialogDescriptor = new DialogDescriptor(
					getNameInputDialogComponent(),
					NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.NewItemTitle")); // NOI18N
			nameInputDialogDescriptor.setOptions(new Object[]{DialogDescriptor.OK_OPTION, DialogDescriptor.CANCEL_OPTION});
			// OK copies the field text untrimmed; any other close sets itemName to null, which
			// accepted treats as a cancel.
			nameInputDialogDescriptor.setButtonListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getSource().equals(DialogDescriptor.OK_OPTION)) {
						itemName = getItemNameText().getText();
					} else {
						itemName = null;
					}
				}
			});
		}
		return nameInputDialogDescriptor;
	}

	private JComponent getNameInputDialogComponent() {
		if (newItemNamePanel == null) {
			newItemNamePanel = new JPanel();
			newItemNamePanel.setLayout(new BorderLayout());
			newItemNamePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			newItemNamePanel.add(new JLabel(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.OutputName")), BorderLayout.NORTH); // NOI18N
			newItemNamePanel.add(getItemNameText(), BorderLayout.SOUTH);
			newItemNamePanel.setPreferredSize(new Dimension(320, 50));
		}
		return newItemNamePanel;
	}

	private JTextField getItemNameText() {
		if (itemNameText == null) {
			itemNameText = new JTextField();
			// On each edit, OK is allowed only if the trimmed name is non-empty and no entity of
			// that name exists in the schema of the selected node. With no single selected node,
			// or one without a DFItemCookie, only emptiness is checked.
			itemNameText.getDocument().addDocumentListener(new DocumentAdapter() {
				@Override
				public void change(DocumentEvent e) {
					Node node = getSelectedNode();
					boolean exists = false;
					String name = itemNameText.getText().trim();
					if (node != null) {
						DFItemCookie item = node.getLookup().lookup(DFItemCookie.class);
						if (item != null) {
							DFSchema schema = DFSchemas.find(item.getItem());
							if ((schema != null) && (schema.getEntities().findItemByName(name) != null)) {
								exists = true;
							}
						}
					}
					getNameInputDialogDescriptor().setValid((name.length() > 0) && (!exists));
				}
			});
		}
		return itemNameText;
	}

	private JButton getNewButton() {
		if (newButton == null) {
			newButton = new JButton(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.newButton.text")); // NOI18N
		}
		return newButton;
	}

	/**
	 * Options are New (in button mode), OK and Cancel. OK starts disabled until validateTreePanel
	 * allows it. Empty closing options mean no button closes the dialog by itself; the listener
	 * below does it.
	 */
	private DialogDescriptor getSourceBrowserDescriptor() {
		if (sourceBrowserDescriptor == null) {
			sourceBrowserDescriptor = new DialogDescriptor(
					getBrowserDialogComponent(),
					browseDialogTitle);
			List<Object> optionsList = new ArrayList<Object>();
			if (newMode == NEW_BUTTON_MODE) {
				optionsList.add(getNewButton());
			}
			optionsList.add(DialogDescriptor.OK_OPTION);
			optionsList.add(DialogDescriptor.CANCEL_OPTION);
			sourceBrowserDescriptor.setOptions(optionsList.toArray());
			sourceBrowserDescriptor.setValid(false);
			sourceBrowserDescriptor.setModal(true);
			sourceBrowserDescriptor.setClosingOptions(new Object[0]);
			sourceBrowserDescriptor.setButtonListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if (e.getSource().equals(DialogDescriptor.OK_OPTION)) {
						// OK takes the tree selection; in node mode the name dialog is requested
						// when the new choice is a VirtualEntity.
						accepted(true, newMode == NEW_NODE_MODE);
					} else if (e.getSource().equals(getNewButton())) {
						// New ignores the exact node and always asks for a name for a new entity
						// in the nearest schema.
						accepted(false, true);
					} else {
						// Cancel or closing drops the tree and closes the dialog, leaving the
						// choice and text unchanged.
						tree = null;
						sourceBrowserDialog.setVisible(false);
						sourceBrowserDialog.dispose();
					}
				}
			});
		}
		return sourceBrowserDescriptor;
	}
	
	/**
	 * The browse button stays disabled while the chosen item is not initialized, even on an
	 * enabled panel.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		browseButton.setEnabled(enabled && isInitialized());
		inputSourceText.setEnabled(enabled);
	}

	/**
	 * Walks up from the selected node to the nearest ancestor offering a SchemaProviderCookie and
	 * chooses a new VirtualEntity on its schema. With no such node, selectedItem is left
	 * unchanged.
	 */
	private void overrideSelection() {
		Node node = getSelectedNode();
		while (node != null && node.getCookie(SchemaProviderCookie.class) == null) {
			node = node.getParentNode();
		}
		if (node != null) {
			SchemaProviderCookie cookie = node.getCookie(SchemaProviderCookie.class);
			if (cookie != null) {
				selectedItem = new VirtualEntity(cookie.getSchemaProvider(true).getState().getSchema());
			}
		}
	}

	/**
	 * The choice is resolved before the name dialog so the dialog checks names against the right
	 * schema; a choice taken from the selection asks for a name only when it is a VirtualEntity.
	 * If the name dialog is cancelled, this returns early: the earlier choice and name are put
	 * back, the browse dialog stays open and no event fires.
	 */
	private void accepted(boolean fromSelection, boolean showNameDialog) {
		String oldPath = inputSourceText.getText();
		DFItem oldItem = selectedItem;
		String oldName = itemName;
		if (fromSelection) {
			updateFromSelection();
		} else {
			overrideSelection();
		}
		if (showNameDialog && (!fromSelection || selectedItem instanceof VirtualEntity)) {
			newEntityNameInput();
			if (itemName == null) {
				selectedItem = oldItem;
				itemName = oldName;
				return;
			}
		}
		updateText();
		tree = null;
		sourceBrowserDialog.setVisible(false);
		sourceBrowserDialog.dispose();
		// The old path is captured before updateText, so listeners get both values.
		firePropertyChange(PROPERTY_KEY_SELECTION_CHANGED, oldPath, inputSourceText.getText());
	}

	private Node getSelectedNode() {
		Node[] selectedNodes = getTreePanel().getExplorerManager().getSelectedNodes();
		// Only a single selection counts; zero or several selected nodes give null.
		return (selectedNodes.length == 1) ? selectedNodes[0] : null;
	}

	/**
	 * Cookies are tried in the order entity, schema, list. A list is looked up by name within its
	 * entity, and selectedItem stays null if it is not found or if the node offers none of these
	 * cookies.
	 */
	private void updateFromSelection() {
		Node node = getSelectedNode();
		selectedItem = null;
		if (node != null) {
			if (node.getCookie(EntityCookie.class) != null) {
				selectedItem = node.getCookie(EntityCookie.class).getItem();
			} else if (node.getCookie(SchemaProviderCookie.class) != null) {
				selectedItem = node.getCookie(SchemaProviderCookie.class).getSchemaProvider(true).getState().getSchema();
			} else if (node.getCookie(GenericListCookie.class) != null) {
				GenericListCookie cookie = node.getCookie(GenericListCookie.class);
				DFEntity entity = cookie.getEntity();
				DFList list = entity.getLists().findItemByName(cookie.getName());
				if (list != null) {
					selectedItem = list;
				}
			}
		}
	}

	/**
	 * Three cases: nothing chosen, waiting for an uninitialized wrapper (browse disabled), or a
	 * path such as "S/E/L" for list L in entity E in schema S.
	 */
	private void updateText() {
		if (isEmpty()) {
			inputSourceText.setText(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.No_entity_selected")); // NOI18N
			browseButton.setEnabled(isEnabled());
		} else if(!isInitialized()) {
  		inputSourceText.setText(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.WaitingForSchema"));
		browseButton.setEnabled(false);
		} else {
			StringBuilder buffer = new StringBuilder();
			DFItem item = selectedItem;
			// Walks from the item up through entity and schema, inserting each name at the front
			// so ancestors come first. A VirtualEntity contributes itemName instead of its own
			// name.
			while (item != null) {
				if (buffer.length() > 0) {
					buffer.insert(0, '/');
				}
				if (item instanceof VirtualEntity) {
					buffer.insert(0, itemName);
				} else {
					// An item with a null name makes the choice unusable, so it is cleared and the
					// empty-choice text is shown.
					if(item.getName() == null) {
						selectedItem = null;
						inputSourceText.setText(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.No_entity_selected")); // NOI18N
						browseButton.setEnabled(isEnabled());
						return;
					}
					buffer.insert(0, item.getName());
				}
				if (item instanceof DFList) {
					item = ((DFList)item).getEntity();
				} else if (item instanceof DFEntity) {
					item = ((DFEntity)item).getSchema();
				} else {
					item = null;
				}
			}
			inputSourceText.setText(buffer.toString());
			browseButton.setEnabled(isEnabled());
		}
	}

	/**
	 * The tree selection is synced to the current choice before the dialog opens. The descriptor
	 * is modal, so setVisible blocks until the listener closes it; the descriptor is then dropped
	 * so the next browse builds a new one.
	 */
	private void browseButtonActionPerformed(ActionEvent evt) {
		updateTree();
		validateTreePanel();
		sourceBrowserDialog = DialogDisplayer.getDefault().createDialog(getSourceBrowserDescriptor());
		sourceBrowserDialog.setVisible(true);
		sourceBrowserDescriptor = null;
	}

	/**
	 * Lists match by node name, while entities and schemas match by id. Any other item type,
	 * including null, never matches.
	 */
	private boolean isItemInNode(DFItem item, Node node) {
		if (item instanceof DFList) {
			GenericListCookie cookie = node.getCookie(GenericListCookie.class);
			if ((cookie != null) && (cookie.getName().equals(item.getName()))) {
				return true;
			}
		} else if (item instanceof DFEntity) {
			EntityCookie cookie = node.getCookie(EntityCookie.class);
			if ((cookie != null) && (cookie.getItem().getId().equals(item.getId()))) {
				return true;
			}
		} else if (item instanceof DFSchema) {
			SchemaProviderCookie cookie = node.getCookie(SchemaProviderCookie.class);
			if ((cookie != null) && (cookie.getSchemaProvider(true).getState().getSchema().getId().equals(item.getId()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Depth-first search that tests the node itself before its children, in order; the first match
	 * wins.
	 */
	private Node getNodeForItem(DFItem item, Node parent) {
		if (isItemInNode(item, parent)) {
			return parent;
		}
		Node node = null;
		Node[] nodes = parent.getChildren().getNodes();
		for (int i = 0; (i < nodes.length) && (node == null); i++) {
			node = getNodeForItem(item, nodes[i]);
		}
		return node;
	}

	/**
	 * Searches from the root's children, so the root itself is never tested; a null item gives
	 * null.
	 */
	private Node getNodeForItem(DFItem item) {
		Node node = null;
		if (item != null) {
			Node[] nodes = getTreePanel().getExplorerManager().getRootContext().getChildren().getNodes();
			for (int i = 0; (i < nodes.length) && (node == null); i++) {
				node = getNodeForItem(item, nodes[i]);
			}
		}
		return node;
	}

	/**
	 * A selection that already shows the chosen item is kept; otherwise the matching node is
	 * selected, or the selection is cleared if none matches.
	 */
	private void updateTree() {
		Node node = getSelectedNode();
		if ((node != null) && (isItemInNode(selectedItem, node))) {
			return;
		}
		Node select = getNodeForItem(selectedItem);
		try {
			getTreePanel().getExplorerManager().setSelectedNodes((select == null) ? new Node[0] : new Node[]{select});
		} catch (PropertyVetoException ex) {
			LOG.log(Level.INFO, null, ex);
		}
	}

	/**
	 * New is allowed when the selected node's item belongs to a schema not locked forever. For a
	 * bare schema-provider node this is decided later, when the schema is ready, and applied on
	 * the event thread. OK is allowed when the node offers any allowed cookie type.
	 */
	private void validateTreePanel() {
		Node node = getSelectedNode();
		boolean allowAccept = false;
		boolean allowNew = false;
		schemaReadyRunnable = null;
		if (node != null) {
			DFItemCookie item = node.getLookup().lookup(DFItemCookie.class);
			if (item != null) {
				DFSchema schema = DFSchemas.find(item.getItem());
				allowNew = !schema.getLockable().isLockedForever();
			} else {
				SchemaProviderCookie providerCookie = node.getLookup().lookup(SchemaProviderCookie.class);
				if (providerCookie != null) {
					DFSchemaProvider sp = providerCookie.getSchemaProvider(true);
					schemaReadyRunnable = new DIFUtilities.SchemaReadyRunnable(){
						@Override
						public void schemaReady(DFSchemaProvider schemaProvider, final DFSchema schema) {
							if(schemaReadyRunnable == this) {
								schemaReadyRunnable = null;
								SwingUtilities.invokeLater(new Runnable() {
									@Override
									public void run() {
										getNewButton().setEnabled(!schema.getLockable().isLockedForever());
									}
								});
							}
						}
					};
					DIFUtilities.registerWhenSchemaReady(sp, schemaReadyRunnable);
				}
			}
			for (Iterator<Class> it = allowedSelectionTypes.iterator(); it.hasNext() && (!allowAccept || !allowNew);) {
				Class feature = it.next();
				if (node.getCookie(feature) != null) {
					allowAccept = true;
				}
			}
		}
		// Runs before any pending schema callback, so for schema nodes the button starts disabled
		// and may be enabled later.
		getNewButton().setEnabled(allowNew);
		getSourceBrowserDescriptor().setValid(allowAccept);
	}

	private Component getBrowserDialogComponent() {
		return getTreePanel();
	}

	/**
	 * Returns null while the chosen item is still waiting for its schema, so callers don't get the
	 * waiting message as a path.
	 */
	public String getSelectedItemPath() {
		if(isInitialized()) {
			return inputSourceText.getText();
		}
		return null;
	}

	public void addAllowedSelectionType(Class type) {
		allowedSelectionTypes.add(type);
	}

	public boolean removeAllowedSelectionType(Class type) {
		return allowedSelectionTypes.remove(type);
	}

	/**
	 * Listens weakly to the item itself and to the schema and entity above it, since removal is
	 * reported by the parent. A list is not registered itself: the walk goes from list to entity
	 * to schema.
	 */
	public void setItem(DFItem item) {
		selectedItem = item;
		if(selectedItem != null) {
			selectedItem.addPropertyChangeListener(WeakListeners.propertyChange(schemaListener, selectedItem));
			DFItem dfitem = item;
			while(dfitem != null) {
				if(dfitem instanceof DFSchema) {
					dfitem.addPropertyChangeListener(WeakListeners.propertyChange(schemaChangeListener, dfitem));
					dfitem = null;
				} else if(dfitem instanceof DFEntity) {
					dfitem.addPropertyChangeListener(WeakListeners.propertyChange(schemaChangeListener, dfitem));
					dfitem = ((DFEntity)dfitem).getSchema();
				} else if(dfitem instanceof DFList) {
					dfitem = ((DFList)dfitem).getEntity();
				} else {
					dfitem = null;
				}
			}
		}
		updateText();
	}

	/**
	 * For a chosen schema, picks the entity named itemName or, if none exists, a VirtualEntity on
	 * that schema. Other items only clear the flag. Nothing happens until the item is initialized.
	 */
	protected void postSelect() {
		if(postSelectPending && isInitialized()) {
			if(selectedItem instanceof DFSchema) {
				DFSchema schema = (DFSchema)selectedItem;
				DFEntity newEntity = schema.getEntities().findItemByName(itemName);
				if(newEntity == null) {
					newEntity = new VirtualEntity(schema);
				}
				selectedItem = newEntity;
			}
			postSelectPending = false;
		}
	}

	/**
	 * Chooses an entity by name within a schema. If the schema is not initialized yet, the lookup
	 * stays pending until schemaListener sees a change. Unlike setItem(DFItem), this registers no
	 * schemaChangeListener.
	 */
	public void setItem(DFSchema schema, String entityName) {
		itemName = entityName;
		selectedItem = schema;
		if(selectedItem != null) {
			selectedItem.addPropertyChangeListener(WeakListeners.propertyChange(schemaListener, selectedItem));
		}
		postSelectPending = true;
		postSelect();
		updateText();
	}

	public DFItem getItem() {
		return selectedItem;
	}

	/**
	 * Entities and lists get a new wrapper; a schema gives null unless it is already a
	 * DFItemWrapper.
	 */
	public DFItemWrapper getItemWrapper() {
		if (selectedItem instanceof DFItemWrapper) {
			return (DFItemWrapper)selectedItem;
		} else if (selectedItem instanceof DFEntity) {
			return DFEntityWrapper.create((DFEntity)selectedItem);
		} else if (selectedItem instanceof DFList) {
			return DFListWrapper.create((DFList)selectedItem);
		}
		return null;
	}

	/**
	 * Only DFItemWrapper items can be uninitialized; any other item, and null, counts as ready.
	 */
	public boolean isInitialized() {
		if(selectedItem instanceof DFItemWrapper) {
			return ((DFItemWrapper)selectedItem).isInitialized();
		}
		return true;
	}

	public boolean isEmpty() {
		return (selectedItem == null);
	}

	public boolean isValidSelection() {
		return (selectedItem != null);
	}

	public String getNewEntityName() {
		return newItemName;
	}

	public void setNewEntityName(String name) {
		newItemName = name;
	}

	public String getBrowseDialogTitle() {
		return getSourceBrowserDescriptor().getTitle();
	}

	public void setBrowseDialogTitle(String title) {
		browseDialogTitle = title;
		getSourceBrowserDescriptor().setTitle(title);
	}

	/**
	 * A VirtualEntity reports the typed name instead of its own; the result is an empty string
	 * when nothing is chosen.
	 */
	public String getSelectedItemName() {
		if(selectedItem != null) {
			if(selectedItem instanceof VirtualEntity) {
				return itemName;
			} 
			return selectedItem.getName();
		}
		return ""; // NOI18N
	}

	/**
	 * The project must offer a LogicalViewProvider in its lookup. Both new-item modes set the
	 * output flag, which makes schemas locked forever show a placeholder node instead of entities.
	 */
	private Node createProjectNode(Project project, int maxDepth) {
		Lookup lookup = project.getLookup();
		LogicalViewProvider lvp = lookup.lookup(LogicalViewProvider.class);
		Node node = lvp.createLogicalView();
		return new ProjectFilterNode(node, schemaChangeListener, maxDepth, newMode == NEW_NODE_MODE, newMode != NEW_NOT_ALLOWED);
	}

	/**
	 * Root wrapper whose children keep only schema nodes; renaming is turned off throughout the
	 * tree.
	 */
	private static class ProjectFilterNode extends FilterNode {

		ProjectFilterNode(Node delegate, PropertyChangeListener schemaChangeListener, int maxDepth, boolean virtualNewNode, boolean output) {
			super(delegate, new SchemaOnlyChildren(delegate, schemaChangeListener, maxDepth, virtualNewNode, output));
			disableDelegation(DELEGATE_GET_ACTIONS);
			disableDelegation(DELEGATE_GET_CONTEXT_ACTIONS);
		}

		@Override
		public boolean canRename() {
			return false;
		}
	}

	private static class SchemaOnlyChildren extends FilterNodeChildren {

		private final int maxDepth;
		private final boolean virtualNewNode;
		private final PropertyChangeListener schemaChangeListener;
		private final boolean output;

		SchemaOnlyChildren(Node orig, PropertyChangeListener schemaChangeListener, int maxDepth, boolean virtualNewNode, boolean output) {
			super(orig);
			this.maxDepth = maxDepth;
			this.virtualNewNode = virtualNewNode;
			this.schemaChangeListener = schemaChangeListener;
			this.output = output;
		}

		/**
		 * Children without a SchemaProviderCookie are dropped. Each schema node gets one less
		 * level of depth for its own children.
		 */
		@Override
		protected Node[] createNodes(Node child) {
			SchemaProviderCookie cookie = child.getCookie(SchemaProviderCookie.class);
			if ((cookie != null) && (maxDepth > 0)) {
				return new Node[]{new SchemaFilterNode(child, cookie, schemaChangeListener, maxDepth - 1, virtualNewNode, output)};
			}
			return new Node[0];
		}
	}

	private static class SchemaFilterNode extends FilterNode {

		SchemaFilterNode(Node delegate, SchemaProviderCookie cookie, PropertyChangeListener schemaChangeListener, int maxDepth, boolean virtualNewNode, boolean output) {
			super(delegate, new JChemOnlyChildren(cookie, schemaChangeListener, maxDepth, virtualNewNode, output));
			disableDelegation(DELEGATE_GET_ACTIONS);
			disableDelegation(DELEGATE_GET_CONTEXT_ACTIONS);
		}

		@Override
		public boolean canRename() {
			return false;
		}

		@Override
		public SystemAction getPreferredAction() {
			return null;
		}
	}

	/**
	 * Keys are loaded only when the schema provider reports its schema is ready. They are either
	 * the JChem entities or the READ_ONLY_SCHEMA marker.
	 */
	private static class JChemOnlyChildren extends ChildrenKeys<Object> {

		private DIFUtilities.SchemaReadyRunnable schemaReady;
		private final SchemaProviderCookie cookie;
		private final int maxDepth;
		private final boolean virtualNewNode;
		private final PropertyChangeListener schemaChangeListener;
		private final boolean output;
		private final static String READ_ONLY_SCHEMA = "ReadOnlySchema";

		JChemOnlyChildren(SchemaProviderCookie cookie, PropertyChangeListener schemaChangeListener, int maxDepth, boolean virtualNewNode, boolean output) {
			this.cookie = cookie;
			this.maxDepth = maxDepth;
			this.virtualNewNode = virtualNewNode;
			this.schemaChangeListener = schemaChangeListener;
			this.output = output;
		}

		@Override
		protected void addNotify() {
			super.addNotify();
			schemaReady = new DIFUtilities.SchemaReadyRunnable() {
				@Override public void schemaReady(DFSchemaProvider schemaProvider, DFSchema schema) {
					schemaReady = null;
					createNodes(schema);
					// Registering on the schema makes entity changes drop the chooser's cached
					// tree.
					schema.addPropertyChangeListener(WeakListeners.propertyChange(schemaChangeListener, schema));
				}
			};
			DIFUtilities.registerWhenSchemaReady(cookie.getSchemaProvider(true), schemaReady);
		}

		/**
		 * With no depth left the schema shows no children. The virtual new-entity entry is placed
		 * at index 0 so it appears first.
		 */
		private void createNodes(DFSchema schema) {
			if (maxDepth > 0) {
				if(output && schema.getLockable().isLockedForever()) {
					setKeysInEDT(new Object[]{READ_ONLY_SCHEMA});
				} else {
					List<DFEntity> keys = new ArrayList<DFEntity>();
					for (DFEntity entity : schema.getEntities().getItems()) {
						if (DFEntities.isJChemEntity(entity)) {
							keys.add(entity);
						}
					}
					if (virtualNewNode) {
						DFEntity virtual = new VirtualEntity(schema);
						virtual.setName(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.lbl.newEntity"), null); // NOI18N
						keys.add(0, virtual);
					}
					setKeysInEDT(keys);
				}
			}
		}

		@Override
		protected Node[] createNodes(Object key) {
			// Identity comparison with the marker constant; every other key is a DFEntity.
			if(key == READ_ONLY_SCHEMA) {
				AbstractNode node =  new AbstractNode(Children.LEAF);
				node.setDisplayName(NbBundle.getMessage(DFItemChooser.class, "DFItemChooser.msg.noPermitions"));
				return new Node[]{node};                    
			}
			if(maxDepth > 0) {
				DFEntity entity = (DFEntity)key;
				// Each shown entity is watched so that removing one of its lists can clear the
				// choice.
				entity.addPropertyChangeListener(WeakListeners.propertyChange(schemaChangeListener, entity));
				return new Node[]{new EntityFilterNode(entity, maxDepth - 1)};
			} else {
				return new Node[0];
			}
		}
	}

	private static final class EntityFilterNode extends FilterNode {

		EntityFilterNode(DFEntity entity, int maxDepth) {
			// List children are added only when depth remains and the entity has lists; otherwise
			// the node is a leaf with no expand handle.
			super(new EntityNode(entity), (maxDepth > 0) && !entity.getLists().getItems().isEmpty() ? new ListChildren(entity) : Children.LEAF);
			disableDelegation(DELEGATE_GET_ACTIONS);
			disableDelegation(DELEGATE_GET_CONTEXT_ACTIONS);
		}

		@Override
		public boolean canRename() {
			return false;
		}

		@Override
		public SystemAction getPreferredAction() {
			return null;
		}
	}

	/**
	 * Registers itself in its own cookie set so updateFromSelection and isItemInNode find an
	 * EntityCookie. The icon is loaded once and cached; a VirtualEntity gets a fixed new-entity
	 * icon.
	 */
	private static class EntityNode extends AbstractNode implements EntityCookie {

		private final DFEntity entity;
		private Image cachedIcon = null;

		EntityNode(DFEntity entity) {
			super(Children.LEAF);
			setName(entity.getName());
			this.entity = entity;
			getCookieSet().add(this);
		}

		@Override
		public Image getIcon(int type) {
			if (cachedIcon == null) {
				if (entity instanceof VirtualEntity) {
					cachedIcon = ImageUtilities.loadImage("com/im/df/resources/dfitems/entity-jchembase-new.png"); // NOI18N
				} else {
					cachedIcon = CommonImageUtilities.findIcon(entity);
				}
			}
			return cachedIcon;
		}

		@Override
		public Image getOpenedIcon(int type) {
			return getIcon(type);
		}

		@Override
		public boolean canRename() {
			return false;
		}

		@Override
		public DFEntity getItem() {
			return entity;
		}
	}

	/**
	 * Keys are filled at construction, from the entity's lists as they are at that moment.
	 */
	private static class ListChildren extends ChildrenKeys<Object> {

		private final DFEntity entity;

		ListChildren(DFEntity entity) {
			this.entity = entity;
			createNodes();
		}

		private void createNodes() {
			List<DFList> keys = new ArrayList<DFList>();
			for (DFList list : entity.getLists().getItems()) {
				keys.add(list);
			}
			setKeysInEDT(keys);
		}

		@Override
		protected Node[] createNodes(Object key) {
			return new Node[]{new ListNode((DFList)key)};
		}
	}

	/**
	 * Registers itself as the GenericListCookie; its node name is the list name, which
	 * isItemInNode and updateFromSelection use to match lists.
	 */
	private static class ListNode extends AbstractNode implements GenericListCookie {

		private final DFList list;

		ListNode(DFList list) {
			super(Children.LEAF);
			setName(list.getName());
			this.list = list;
			getCookieSet().add(this);
		}

		@Override
		public Image getIcon(int type) {
			return CommonImageUtilities.findIcon(list);
		}

		@Override
		public boolean canRename() {
			return false;
		}

		public DFList getList() {
			return list;
		}

		@Override
		public DFEntity getEntity() {
			return list.getEntity();
		}

		public DFField getField() {
			return list.getField();
		}

		public List getValues() {
			return list.getValues();
		}
	}

	/**
	 * Input chooser: entities or lists may be picked down to LIST_LEVEL, with no new-item option.
	 */
	public static DFItemChooser createInputSelector(Project project) {
		Set<Class> defaultAllowed = new HashSet<Class>();
		defaultAllowed.add(EntityCookie.class);
		defaultAllowed.add(GenericListCookie.class);
		return createInputSelector(project, LIST_LEVEL, defaultAllowed);
	}

	public static DFItemChooser createInputSelector(Project project, int level, Set<Class> allowed) {
		return createSelector(project, NEW_NOT_ALLOWED, level, allowed);
	}

	/**
	 * Output chooser: only entities, down to ENTITY_LEVEL, with a New button.
	 */
	public static DFItemChooser createOutputSelector(Project project) {
		Set<Class> defaultAllowed = new HashSet<Class>();
		defaultAllowed.add(EntityCookie.class);
		return createOutputSelector(project, ENTITY_LEVEL, defaultAllowed);
	}

	public static DFItemChooser createOutputSelector(Project project, int level, Set<Class> allowed) {
		return createOutputSelector(project, level, NEW_BUTTON_MODE, allowed);
	}

	public static DFItemChooser createOutputSelector(Project project, int level, int newMode, Set<Class> allowed) {
		return createSelector(project, newMode, level, allowed);
	}

	/**
	 * The allowed types are copied one by one, so later changes to the passed set don't affect the
	 * chooser.
	 */
	protected static DFItemChooser createSelector(Project project, int newMode, int level, Set<Class> allowed) {
		DFItemChooser selector = new DFItemChooser(project, newMode, level);
		for (Class feature : allowed) {
			selector.addAllowedSelectionType(feature);
		}
		return selector;
	}
}

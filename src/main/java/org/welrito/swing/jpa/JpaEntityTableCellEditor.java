/*
 * Shows a JPA entity in a table cell as a panel holding a key text field, an optional search
 * button, an optional link button and an optional description field, and turns what the user typed
 * back into an entity. Subclasses supply the hooks: getEntityName and getEntityClass for labels
 * and the search dialog, findEntity to resolve the key text, updateFields to write an entity into
 * the fields, and optionally findAllPossibleEntities. stopCellEditing drives the flow: candidates,
 * then a pick list if there are several, then findEntity, and editing stays open on any failure.
 * One panel is shared by every cell, and the show flags rebuild its layout each time they change.
 */
package org.welrito.swing.jpa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableCellEditor;

import nl.knowledgeplaza.util.ExceptionUtil;
import nl.knowledgeplaza.util.Log4jUtil;
import nl.knowledgeplaza.util.StringUtil;
import nl.knowledgeplaza.util.StrongReference;

import org.apache.log4j.Logger;
import org.welrito.swing.AbstractMouseAdapter;
import org.welrito.swing.IconSet;
import org.welrito.swing.IconUtils;
import org.welrito.swing.ImageButton;
import org.welrito.swing.JOptionPane;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.SwingUtilities;
import org.welrito.swing.list.DefaultListCellRenderer;
import org.welrito.swing.table.UseTableCellEditorAsTableCellRenderer;

public abstract class JpaEntityTableCellEditor<T> extends AbstractCellEditor implements TableCellEditor, UseTableCellEditorAsTableCellRenderer.UseAsRenderer {
    private static final long serialVersionUID = 1L;

    public static final String SOURCECODE_VERSION = "$Revision: 1.9 $";
    public static Logger log4j = Log4jUtil.createLogger();

    // ---------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------

    public JpaEntityTableCellEditor() {
        // Ten columns is the default width of the key field.
        construct(10);
    }

    public JpaEntityTableCellEditor(boolean showDescription) {
        // The flag is stored before construct runs; layout() returns early here because the panel
        // does not exist yet, and construct applies the flag later.
        setShowDescription(showDescription);
        construct(10);
    }

    public JpaEntityTableCellEditor(boolean showDescription, int keyfieldLength) {
        setShowDescription(showDescription);
        construct(keyfieldLength);
    }

    @SuppressWarnings("serial")
    private void construct(int keyfieldLength) {
        // ui
        iKeyTextfield = new JTextField(keyfieldLength);
        iKeyTextfield.setHorizontalAlignment(JTextField.RIGHT);
        iKeyTextfield.setBorder(null);
        // getEntityName is called from the superclass constructor, before a subclass's own fields
        // are initialized, so an implementation must not depend on them.
        iKeyTextfield.setToolTipText(getEntityName() + " id");

        iDescriptionTextfield = new JTextField();
        iDescriptionTextfield.setBorder(null);

        iSearchButton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("search", IconSet.Type.MENU)));
        // search() runs synchronously on the event thread, so the wait cursor stays until it
        // returns or throws, including any dialog it shows.
        iSearchButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // signal you will be busy
                iSearchButton.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

                // do it
                try {
                    search();
                }
                finally {
                    // done
                    iSearchButton.setCursor(Cursor.getDefaultCursor());
                }
            }
        });

        iLinkButton = new ImageButton(IconUtils.createBufferedImage(IconSet.get("link", IconSet.Type.MENU)));

        // setEnabled is overridden to reach the child fields and the search button; it does not
        // call super and leaves the link button untouched.
        iJPanel = new JPanel() {
            @Override
            public void setEnabled(boolean value) {
                iKeyTextfield.setEnabled(value);
                iSearchButton.setEnabled(value);
                iDescriptionTextfield.setEnabled(value);
            }
        };
        iJPanel.setOpaque(true);
        // Needs the panel and all four components to exist, so it must stay after their creation.
        layout();

        // A focus listener on the panel forwards focus to the key field, later on the event queue
        // rather than inside the focus event itself.
        iJPanel.addFocusListener(new FocusListener() {
            @Override
            public void focusGained(FocusEvent e) {
                // the panel itself should not hold the focus, pass it on to the key field
                SwingUtilities.invokeLater(10, new Runnable() {
                    @Override
                    public void run() {
                        iKeyTextfield.requestFocus();
                    }
                });
            }

            @Override
            public void focusLost(FocusEvent e) {
            }
        });
    }

    /**
     * The one panel returned for every cell this editor edits or renders.
     */
    protected JPanel iJPanel = null;

    protected JTextField iKeyTextfield = null;
    protected JTextField iDescriptionTextfield = null;
    protected ImageButton iSearchButton = null;
    protected ImageButton iLinkButton = null;

    /**
     * Rebuilds the panel from scratch in the fixed order key, search, link, description; every
     * show setter calls it, so a flag change takes effect at once.
     */
    private void layout() {
        if (iJPanel == null) {
            return; // still intializing
        }
        // Without removeAll, a second call would add the components again.
        iJPanel.removeAll();
        iJPanel.setLayout(MigLayoutUtils.newMigLayoutFillNoGaps());
        iJPanel.add(iKeyTextfield, MigLayoutUtils.newCCField().growY().pushY());
        if (getShowSearch()) {
            iJPanel.add(iSearchButton, MigLayoutUtils.newCCField().alignY("center"));
        }
        if (getShowLink()) {
            iJPanel.add(iLinkButton, MigLayoutUtils.newCCField().alignY("center"));
        }
        if (getShowDescription()) {
            iJPanel.add(iDescriptionTextfield, MigLayoutUtils.newCCField().growY().push().growX().gapX("2", "0"));
            // the min width of the key field should be set because else you may not see all of the key
            MigLayoutUtils.setCC(iKeyTextfield, MigLayoutUtils.getCC(iKeyTextfield).minWidth("pref"));
        } else {
            // all available space to the key field
            MigLayoutUtils.setCC(iKeyTextfield, MigLayoutUtils.getCC(iKeyTextfield).growX().pushX());
        }
    }

    /**
     * Returning false keeps the cell in edit mode, and returning true commits. Candidate handling
     * when findAllPossibleEntities returns a list: null skips straight to findEntity; an empty
     * list refuses; one entry is written into the fields; several open a pick list. In each case
     * findEntity is then asked for the final entity.
     */
    @Override
    public boolean stopCellEditing() {

        T lEntity = null;
        try {
            // first use one or multiple possible entities
            final List<T> lPossibleEntities = findAllPossibleEntities();
            if (lPossibleEntities != null) {
                // there are no possible entries
                if (lPossibleEntities.size() == 0) {
                    // An empty candidate list refuses the edit without showing any message.
                    return false;
                }

                // there is only one entity - use this
                if (lPossibleEntities.size() == 1) {
                    updateFields(lPossibleEntities.get(0));
                }

                // popup a list to select
                else {
                    // A document-modal dialog, so setVisible(true) below blocks until the dialog
                    // is hidden.
                    final JDialog lJDialog = SwingUtilities.createJDialog(iKeyTextfield, "...", Dialog.ModalityType.DOCUMENT_MODAL);
                    @SuppressWarnings("unchecked") final java.util.List<Object>[] lValueWasSelected = new List[1]; // final array with the value, so access is allowed from within the inner classes
                    lValueWasSelected[0] = new ArrayList<Object>();
                    // The first entry is preselected, so Enter straight away picks it.
                    final JList lJList = new JList(lPossibleEntities.toArray());
                    lJList.setSelectedIndex(0);
                    lJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
                    if (getListCellRenderer() != null)
                        lJList.setCellRenderer(getListCellRenderer());

                    SwingUtilities.quickKeybind(lJList, KeyStroke.getKeyStroke("ENTER"), new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Any added marker counts as a confirmed choice; only the list's size
                            // is checked afterwards.
                            lValueWasSelected[0].add(new Object());
                            lJDialog.setVisible(false);
                        }
                    });
                    SwingUtilities.quickKeybind(lJList, KeyStroke.getKeyStroke("ESCAPE"), new AbstractAction() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                            // Escape hides the dialog without a marker, so the edit is refused
                            // below.
                            lJDialog.setVisible(false);
                        }
                    });
                    lJList.addMouseListener(new MouseAdapter() {
                        @Override
                        public void mouseClicked(MouseEvent e) {
                            // A single click only moves the selection; a double click confirms it.
                            if (e.getClickCount() > 1) {
                                lValueWasSelected[0].add(new Object());
                                lJDialog.setVisible(false);
                            }
                        }
                    });
                    // Closing with the window's X disposes the dialog without a marker, which
                    // refuses the edit just as Escape does.
                    lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
                    lJDialog.add(new JScrollPane(lJList));
                    lJDialog.pack();
                    lJDialog.setLocationRelativeTo(iKeyTextfield);
                    lJDialog.setVisible(true);
                    // Reached once setVisible returns, that is after Enter, Escape, a double click
                    // or the window being closed.
                    lJDialog.dispose();

                    // if the user closed the popup with the X (Escape) we must not select anything
                    if (lValueWasSelected[0].size() == 0)
                        return false;

                    // use the selected entry
                    lEntity = (T) lJList.getSelectedValue();
                    // Writing the chosen entity into the fields makes the following findEntity
                    // call resolve that same entity from the key text.
                    updateFields(lEntity);
                }
            }

            // use the existing key, or match to a SINGLE one
            lEntity = findEntity();

            // we have a key, but we could not find an entity
            if (lEntity == null && StringUtil.isNotEmpty(iKeyTextfield.getText()) && getErrorWhenNothingFound()) {
                // Only a non-empty key that resolves to nothing, with the error flag on, is
                // refused; an empty key with no entity passes and commits.
                JOptionPane.showErrorMessageDialog(iKeyTextfield, "Nothing found: " + iKeyTextfield.getText());
                return false;
            }
        } catch (Throwable t) {
            // Any Throwable from the hooks or the dialogs is logged and shown, and the edit is
            // refused.
            log4j.error(ExceptionUtil.describe(t));
            javax.swing.JOptionPane.showMessageDialog(iKeyTextfield, "Niet gevonden!\n" + t.getClass().getSimpleName() + "\n" + t.getMessage(), "Error", javax.swing.JOptionPane.ERROR_MESSAGE);
            return false;
        }

        // AbstractCellEditor notifies the listeners that editing stopped and returns true; the
        // table then reads getCellEditorValue.
        return super.stopCellEditing();
    }

    /**
     * The value is not cached from stopCellEditing; each call resolves the current key text again
     * through findEntity.
     */
    @Override
    public Object getCellEditorValue() {
        try {
            return findEntity();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        T lEntity = (T) value;
        // The value comes straight from the table, so updateFields must handle null for an empty
        // cell.
        updateFields(lEntity);
        iKeyTextfield.selectAll(); // when the focus is transferred with the tab key, also select the current contents
        // A selected cell gets the selection background, any other cell the table's background.
        if (isSelected)
            iJPanel.setBackground(table.getSelectionBackground());
        else
            iJPanel.setBackground(table.getBackground());

        // don't request focus when used as a renderer
        if (!isUsedAsRenderer())
            iKeyTextfield.requestFocus();

        // Callers get the shared panel, so they must not keep it as their own per-cell component.
        return iJPanel;
    }

    /**
     * Read-only, transparent fields let the panel's selection-dependent background show through.
     * The non-editable key field is also what isUsedAsRenderer checks.
     */
    @Override
    @SuppressWarnings("unchecked")
    public JpaEntityTableCellEditor useAsRenderer() {
        iKeyTextfield.setEditable(false);
        iKeyTextfield.setOpaque(false);
        // Alpha zero makes the field background fully transparent.
        iKeyTextfield.setBackground(new Color(0, 0, 0, 0));
        iDescriptionTextfield.setEditable(false);
        iDescriptionTextfield.setOpaque(false);
        iDescriptionTextfield.setBackground(new Color(0, 0, 0, 0));
        return this;
    }

    /**
     * Any non-editable key field counts, so setEditable(false) also stops the focus request in
     * getTableCellEditorComponent.
     */
    private boolean isUsedAsRenderer() {
        return (!iKeyTextfield.isEditable());
    }

    // ---------------------------------------------------------------------------------
    // Finds
    // ---------------------------------------------------------------------------------

    protected void search() {
        // let builder find it
        final JpaEntitySearchBuilder<T> lJpaEntitySearchBuilder = JpaEntitySearchBuilder.obtainJpaEntitySearchBuilder(getEntityClass(), "i");
        // The builder comes from obtainJpaEntitySearchBuilder and is handed back with
        // returnJpaEntitySearchBuilder, also when the dialog throws. Keep the two calls paired.
        T lEntity;
        try {
            // The fields change only when a non-null entity comes back.
            lEntity = lJpaEntitySearchBuilder.searchSingleDialog(iKeyTextfield, getEntityName());
        }
        finally {
            JpaEntitySearchBuilder.returnJpaEntitySearchBuilder(lJpaEntitySearchBuilder);
        }

        // done
        if (lEntity != null)
            updateFields(lEntity);
    }

    // ---------------------------------------------------------------------------------
    // Hook methods
    // ---------------------------------------------------------------------------------

    protected abstract String getEntityName();

    /**
     * Passed to the search builder in search().
     */
    protected abstract Class getEntityClass();

    /**
     * Find the entity based on the displayed key.
     */
    protected abstract T findEntity();

    /**
     * Receives the table's cell value in getTableCellEditorComponent, which may be null, as well
     * as entities chosen in stopCellEditing or search.
     */
    protected abstract void updateFields(T entity);

    /**
     * Return a list of ALL possible entities for the current input
     */
    @SuppressWarnings("unused")
    protected List<T> findAllPossibleEntities() {
        // The default null makes stopCellEditing skip the candidate step and rely on findEntity
        // alone.
        return null;
    }

    // ---------------------------------------------------------------------------------
    // ListCellRenderer
    // ---------------------------------------------------------------------------------

    public ListCellRenderer getListCellRenderer() {
        // Used only for the pick list in stopCellEditing; null keeps JList's default renderer.
        return iListCellRenderer;
    }

    public void setListCellRenderer(ListCellRenderer value) {
        iListCellRenderer = value;
    }

    private ListCellRenderer iListCellRenderer = null;

    public JpaEntityTableCellEditor<T> withListCellRenderer(ListCellRenderer value) {
        setListCellRenderer(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // ShowDescription
    // ---------------------------------------------------------------------------------

    public boolean getShowDescription() {
        return iShowDescription;
    }

    public void setShowDescription(boolean value) {
        iShowDescription = value;
        // Relayout is immediate, so the change shows without rebuilding the editor.
        layout();
    }

    /**
     * Defaults: description and search shown, link hidden.
     */
    private boolean iShowDescription = true;

    public JpaEntityTableCellEditor<T> withShowDescription(boolean value) {
        setShowDescription(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // ShowLink
    // ---------------------------------------------------------------------------------

    public boolean getShowLink() {
        return iShowLink;
    }

    public void setShowLink(boolean value) {
        iShowLink = value;
        layout();
    }

    /**
     * No action listener is attached to the link button here.
     */
    private boolean iShowLink = false;

    public JpaEntityTableCellEditor<T> withShowLink(boolean value) {
        setShowLink(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // ShowSearch
    // ---------------------------------------------------------------------------------

    public boolean getShowSearch() {
        return iShowSearch;
    }

    public void setShowSearch(boolean value) {
        iShowSearch = value;
        layout();
    }

    private boolean iShowSearch = true;

    public JpaEntityTableCellEditor<T> withShowSearch(boolean value) {
        setShowSearch(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // ErrorWhenNothingFound
    // ---------------------------------------------------------------------------------

    public boolean getErrorWhenNothingFound() {
        return iErrorWhenNothingFound;
    }

    public void setErrorWhenNothingFound(boolean value) {
        iErrorWhenNothingFound = value;
    }

    /**
     * With the default false, a key that resolves to nothing commits a null entity silently.
     */
    private boolean iErrorWhenNothingFound = false;

    public JpaEntityTableCellEditor<T> withErrorWhenNothingFound(boolean value) {
        setErrorWhenNothingFound(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // Editable
    // ---------------------------------------------------------------------------------

    public boolean getEditable() {
        // Editability lives only in the key field, without a separate field.
        return iKeyTextfield.isEditable();
    }

    public void setEditable(boolean value) {
        // The description field is not touched and stays as it is.
        iKeyTextfield.setEditable(value);
        iSearchButton.setVisible(value); // the search button should not be visible when a value is not editable
    }

    public JpaEntityTableCellEditor<T> withEditable(boolean value) {
        setEditable(value);
        return this;
    }

    // ---------------------------------------------------------------------------------
    // browse
    // ---------------------------------------------------------------------------------

    protected T popupSelectionWindow(List<T> entities, PopupCellRenderer<T> renderer) {
        // nothing found
        if ((entities == null) || (entities.size() == 0))
            return null;

        // exactly one found
        if (entities.size() == 1)
            return entities.get(0);

        // a simple list with a simple renderer will suffice
        final JDialog lJDialog;
        // Holds the double-clicked entity for the listener; it stays null if the dialog is closed
        // without a double click, so null means no choice. Null or empty input returns null and a
        // single entry returns without a dialog.
        final StrongReference<T> lReference = new StrongReference<>(null);
        lJDialog = SwingUtilities.createJDialog(iKeyTextfield, "Kies", Dialog.ModalityType.DOCUMENT_MODAL);
        lJDialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        lJDialog.setLayout(new BorderLayout());
        final JList lJList = new JList(entities.toArray());
        // Text comes from the given renderer, or else toString, with an empty string for a null
        // entry.
        lJList.setCellRenderer(new DefaultListCellRenderer() {
            @SuppressWarnings("rawtypes")
            @Override
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel lJLabel;
                lJLabel = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                lJLabel.setText(renderer != null ? renderer.asString((T) value) : (value == null ? "" : value.toString()));
                return lJLabel;
            }
        });
        lJList.addMouseListener(new AbstractMouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() >= 2) {
                    T lValue = (T) (lJList.getSelectedValue());
                    lReference.set(lValue);
                    lJDialog.setVisible(false);
                }
            }
        });
        lJDialog.add(lJList, BorderLayout.CENTER);
        lJDialog.pack();
        // A null parent centers the dialog on the screen, unlike the pick list in stopCellEditing,
        // which sits by the key field.
        lJDialog.setLocationRelativeTo(null);
        // Blocks until a double click hides the dialog or the window is closed.
        lJDialog.setVisible(true);
        lJDialog.dispose();
        return lReference.get();
    }

    /**
     * Turns one entity into the text shown in the popupSelectionWindow list.
     */
    public interface PopupCellRenderer<T> {
        String asString(T value);
    }
}

/*
 * Combines a navigator bar at the top, a caller-supplied component in the middle and a status bar
 * at the bottom into one panel. Each entity change reported by the navigator's model is passed to
 * the given UpdateEntityAction, which is how the middle component learns which entity to show.
 */
package org.welrito.swing.jpa;

import java.awt.Component;

import javax.swing.JPanel;

import nl.knowledgeplaza.util.Log4jUtil;

import org.apache.log4j.Logger;
import org.welrito.swing.MigLayoutUtils;
import org.welrito.swing.StatusBar;

public class JpaSimpleObjectNavigator<T> extends JPanel {
    private static final long serialVersionUID = 1L;

    private static final Logger log4j = Log4jUtil.createLogger();

    // ---------------------------------------------------------------------------------
    // Constructor
    // ---------------------------------------------------------------------------------

    public JpaSimpleObjectNavigator(Class entityClass, String pkName, String pkGetMethodName, String[] alternateQuicksearchFields, String prefix, Component component, boolean grow, final UpdateEntityAction updateEntityAction) {
        // ui, navigator
        StatusBar lStatusBar = new StatusBar();
        // The entity class, primary key name, key getter name and extra quick-search fields all go
        // unchanged to the navigator bar.
        iJpaObjectNavigatorBar = new JpaObjectNavigatorBar(entityClass, pkName, pkGetMethodName, alternateQuicksearchFields);
        iJpaObjectNavigatorBar.setSearchPrefix(prefix);
        // The listener is registered before doNew below, so any change event that call fires
        // already reaches updateEntityAction.
        iJpaObjectNavigatorBar.getModel().addJpaObjectNavigatorListener(new JpaObjectNavigatorModel.JpaObjectNavigatorListenerDefaultImpl<T>(lStatusBar) {
            @Override
            public void entityChanged(JpaObjectNavigatorModel.EntityChangeEvent<T> e) {
                updateEntityAction.setEntity(e.getEntity());
            }
        });
        iJpaObjectNavigatorBar.getModel().doNew();

        // create ui
        setLayout(MigLayoutUtils.newMigLayoutFill());
        add(iJpaObjectNavigatorBar, MigLayoutUtils.newCC().dockNorth());
        // With grow the component fills the remaining space; otherwise it keeps its height, spans
        // the width and sits at the top.
        add(component, (grow) ? MigLayoutUtils.newCC().push().grow() : MigLayoutUtils.newCC().alignY("top").alignX("center").growX());
        add(lStatusBar, MigLayoutUtils.newCC().dockSouth());
    }

    // ---------------------------------------------------------------------------------
    // Components
    // ---------------------------------------------------------------------------------

    private JpaObjectNavigatorBar<T> iJpaObjectNavigatorBar = null;

    public JpaObjectNavigatorBar<T> getJpaObjectNavigatorBar() {
        return iJpaObjectNavigatorBar;
    }

    // ---------------------------------------------------------------------------------
    // Interfaces
    // ---------------------------------------------------------------------------------

    public interface UpdateEntityAction<T> {
        /**
         * Called with the entity from every change event of the navigator model.
         */
        public void setEntity(T entity);
    }
}

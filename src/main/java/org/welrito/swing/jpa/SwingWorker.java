/*
 * Runs the background work with an EntityManager bound to the worker thread, so code there that
 * looks one up through EntityManagerFinderThread gets this worker's manager. The manager is the
 * one passed in, or else one found through EntityManagerFinder.find() when the worker is
 * constructed.
 */
package org.welrito.swing.jpa;

import java.awt.Component;

import javax.persistence.EntityManager;

import nl.knowledgeplaza.util.jpa.EntityManagerFinder;
import nl.knowledgeplaza.util.jpa.EntityManagerFinderThread;

/**
 * A variant of {@link org.welrito.swing.SwingWorker} which associates an EntityManager
 * with the background thread while it runs.
 */
public abstract class SwingWorker<T, V> extends org.welrito.swing.SwingWorker<T, V> {

    // ---------------------------------------------------------------------------------
    // Constructors
    // ---------------------------------------------------------------------------------

    public SwingWorker() {
        construct(null);
    }

    public SwingWorker(EntityManager entityManager) {
        construct(entityManager);
    }

    public SwingWorker(Component parentComponent, String message, int number) {
        super(parentComponent, message, number);
        construct(null);
    }

    public SwingWorker(EntityManager entityManager, Component parentComponent, String message, int number) {
        super(parentComponent, message, number);
        construct(entityManager);
    }

    private void construct(EntityManager entityManager) {
        iEntityManager = entityManager;
        // The lookup runs on the thread that constructs the worker, not on the background thread.
        if (entityManager == null) {
            iEntityManager = EntityManagerFinder.find();
        }
    }

    // ---------------------------------------------------------------------------------
    // Services
    // ---------------------------------------------------------------------------------

    private EntityManager iEntityManager = null;

    @Override
    protected T doInBackgroundWrapped() throws Exception {
        try {
            // The binding exists only while doInBackgroundWrapped runs.
            EntityManagerFinderThread.associateWithCurrentThread(iEntityManager);
            return super.doInBackgroundWrapped();
        } finally {
            // In finally, so the thread drops the binding even when the work throws.
            EntityManagerFinderThread.deassociateFromCurrentThread();
        }
    }
}

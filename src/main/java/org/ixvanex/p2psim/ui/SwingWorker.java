package org.ixvanex.p2psim.ui;

import javax.swing.SwingUtilities;

/**
 * Runs construct() on a new background thread, then finished() on the event dispatch thread,
 * also when construct() throws.
 */
public abstract class SwingWorker {

    /**
     * The work done in the background.
     *
     * @return the result of the work
     */
    public abstract Object construct();

    /**
     * Called on the event dispatch thread after construct() returns.
     */
    public void finished() {
    }

    public void start() {
        Thread worker = new Thread(new Runnable() {
            public void run() {
                try {
                    construct();
                } finally {
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            finished();
                        }
                    });
                }
            }
        });
        worker.start();
    }
}

package de.dortario.kom.p2psim.api.overlay;

import de.dortario.kom.p2psim.api.application.Operation;

/**
 * A node of an overlay network on one host.
 */
public interface OverlayNode {

	int join();

	int leave();

	void fail();

	void registerEventHandler(OverlayEventHandler handler);

	void unregisterEventHandler(OverlayEventHandler handler);

	OverlayID getOverlayID();

	short getPort();

	/**
	 * The operation that an actions-file line names, or null for a verb the node does not know.
	 */
	Operation createOperation(String opName, String[] params);
}

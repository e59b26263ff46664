/*
 * Abstract base for every Kademlia message. Subclasses report their kind through getType, which
 * lets a receiver tell the six kinds apart without instanceof checks. All fields live in
 * BaseOverlayMessage.
 */
package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.overlay.base.BaseOverlayMessage;

public abstract class KademliaOverlayMsg extends BaseOverlayMessage {
	
	public enum Type {
		CONNECT,
		ACKNOWLEDGE,
		NODE_LOOKUP,
		VALUE_LOOKUP,
		NODE_LOOKUP_REPLY,
		VALUE;
	}

	/**
	 * Package-private, so only this package can subclass; note the superclass takes port before
	 * category.
	 */
	KademliaOverlayMsg(OverlayID initiator, OverlayID sender, OverlayID destination, OverlayMessageCategory overlayMessageCategory, short port) {
		super(initiator,sender, destination, port, overlayMessageCategory);
	}

	public abstract Type getType();

}

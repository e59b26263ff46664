/*
 * Acknowledgement sent to a known destination under the JOIN category. The sender is always the
 * initiator.
 */
package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

public class AcknowledgeMsg extends KademliaOverlayMsg {

	public AcknowledgeMsg(OverlayID initiator, OverlayID destination, short port) {
		// Passing initiator twice makes the sender equal the initiator.
		super(initiator, initiator, destination, OverlayMessageCategory.JOIN, port);
	}

	@Override
	public String toString() {
		
		return "AcknowledgeMsg{" + "init=" + getInitiator() + "snd=" + getSender() + "rcv=" + getDestination() + '}';
	}

	@Override
	public Type getType() {
		return Type.ACKNOWLEDGE;
	}
}

/*
 * JOIN-category connection request from an initiator that names no destination.
 */
package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;

public class ConnectMsg extends KademliaOverlayMsg {

	public ConnectMsg(OverlayID initiator, short port) {
		// The destination is null, so toString prints "rcv=null".
		super(initiator, initiator, null, OverlayMessageCategory.JOIN, port);
	}

	@Override
	public String toString() {
		
		return "ConnectMsg{" + "init=" + getInitiator() + ", snd=" + getSender() + ", rcv=" + getDestination() + '}';
	}

	public Type getType() {
		return Type.CONNECT;
	}
}

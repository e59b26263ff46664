package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;

/**
 * One message class serves both node lookups and value lookups. A flag fixed at construction
 * selects which Type it reports, and the key being searched travels with it.
 */
public class NodeLookupMsg extends KademliaOverlayMsg {

	private final KademliaOverlayKey key;
	private final boolean isValueLookup;

	public NodeLookupMsg(OverlayID initiator, OverlayID destination, OverlayMessageCategory messageCategory,
			KademliaOverlayKey key, short port, boolean isValueLookup) {
		super(initiator, initiator, destination, messageCategory, port);
		this.key = key;
		this.isValueLookup = isValueLookup;
	}

	public KademliaOverlayKey getKey() {
		return key;
	}

	@Override
	public String toString() {
		return "NodeLookupMsg{" + "init=" + getInitiator() + ", snd=" + getSender() + ", rcv=" + getDestination() + ", lookupKey=" + key + '}';
	}

	public Type getType() {
		// For example, built with isValueLookup true it reports VALUE_LOOKUP, otherwise
		// NODE_LOOKUP; toString does not show which.
		return (isValueLookup ? Type.VALUE_LOOKUP : Type.NODE_LOOKUP);
	}

}

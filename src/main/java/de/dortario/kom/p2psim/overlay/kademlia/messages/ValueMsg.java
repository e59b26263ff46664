package de.dortario.kom.p2psim.overlay.kademlia.messages;

import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaTimestampedValue;

/**
 * Carries a key together with its timestamped value to a destination. The category is supplied by
 * the caller, and the sender is always the initiator. Both the key and the value are final and
 * exposed through getters, and toString prints them along with the addressing fields.
 */
public class ValueMsg extends KademliaOverlayMsg {

	private final KademliaOverlayKey key;

	private final KademliaTimestampedValue value;

	public ValueMsg(OverlayID initiator, OverlayID destination, OverlayMessageCategory category,
			KademliaOverlayKey key, KademliaTimestampedValue value, short port) {
		super(initiator, initiator, destination, category, port);
		this.key = key;
		this.value = value;
	}

	public KademliaOverlayKey getKey() {
		return key;
	}

	public KademliaTimestampedValue getValue() {
		return value;
	}

	@Override
	public String toString() {
		return "ValueMsg{" + "init=" + getInitiator() + ", snd=" + getSender() + ", rcv=" + getDestination() + ", key="
				+ key + ", value=" + value + '}';
	}

	public Type getType() {
		return Type.VALUE;
	}

}

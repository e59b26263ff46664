/*
 * Pairs a node's id with its transport address, so that routing-table buckets, lookup maps and
 * lists hold and match contacts by both.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

/**
 * A node as others know it: its id and address. Contacts are equal when both are.
 */
public class KademliaOverlayContact implements OverlayContact {

	private final KademliaOverlayID id;
	private final TransportAddress transAddr;

	public KademliaOverlayContact(KademliaOverlayID id, TransportAddress transAddr) {
		this.id = id;
		this.transAddr = transAddr;
	}

	public OverlayID getOverlayID() {
		return id;
	}

	public TransportAddress getTransportAddress() {
		return transAddr;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof KademliaOverlayContact)) {
			return false;
		}
		KademliaOverlayContact other = (KademliaOverlayContact) o;
		// A node seen at another address, or another id at the same address, counts as a different
		// contact; bucket removal and lookup-state map keys depend on this.
		return id.equals(other.id) && transAddr.equals(other.transAddr);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal contacts hash alike.
		return 31 * id.hashCode() + transAddr.hashCode();
	}

	@Override
	public String toString() {
		return "[" + id + "." + transAddr + "]";
	}
}

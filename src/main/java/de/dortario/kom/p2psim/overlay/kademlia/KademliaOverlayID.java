/*
 * Wraps a node id as a BigInteger, with value equality, ordering and hashing, so ids serve as map
 * keys and getBigInt gives the number for XOR distances.
 */
package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;

/**
 * A node id: a non-negative number, compared and hashed by value.
 */
public class KademliaOverlayID implements OverlayID {

	private final BigInteger id;

	public KademliaOverlayID(int id) {
		this.id = BigInteger.valueOf(id);
	}

	/** Parses a decimal id. */
	public KademliaOverlayID(String id) {
		this.id = new BigInteger(id);
	}

	public BigInteger getBigInt() {
		return id;
	}

	public Object getUniqueValue() {
		return id;
	}

	public byte[] getBytes() {
		// The array is two's complement, so a non-negative id such as 128 gains a leading zero
		// byte.
		return id.toByteArray();
	}

	public int compareTo(OverlayID o) {
		// Throws ClassCastException for an id of another class.
		return id.compareTo(((KademliaOverlayID) o).id);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KademliaOverlayID && id.equals(((KademliaOverlayID) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id.toString();
	}
}

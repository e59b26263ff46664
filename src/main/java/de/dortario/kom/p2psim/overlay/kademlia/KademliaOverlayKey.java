package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayKey;

import java.math.BigInteger;

/**
 * A key of a stored value, in the same number space as the node ids.
 */
public class KademliaOverlayKey implements OverlayKey {

	private final BigInteger key;

	public KademliaOverlayKey(BigInteger key) {
		this.key = key;
	}

	/** Parses a decimal key. */
	public KademliaOverlayKey(String key) {
		this.key = new BigInteger(key);
	}

	/** @return the key as a BigInteger */
	public Object getUniqueValue() {
		return key;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof KademliaOverlayKey && key.equals(((KademliaOverlayKey) o).key);
	}

	@Override
	public int hashCode() {
		return key.hashCode();
	}

	@Override
	public String toString() {
		return key.toString();
	}
}

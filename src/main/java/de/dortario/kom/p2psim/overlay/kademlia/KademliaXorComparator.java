package de.dortario.kom.p2psim.overlay.kademlia;

import java.math.BigInteger;
import java.util.Comparator;

/**
 * Orders contacts by the XOR distance of their ids to a target, closest first.
 */
public class KademliaXorComparator implements Comparator<KademliaOverlayContact> {

	private final BigInteger target;

	public KademliaXorComparator(BigInteger target) {
		this.target = target;
	}

	public int compare(KademliaOverlayContact c1, KademliaOverlayContact c2) {
		BigInteger dist1 = ((KademliaOverlayID) c1.getOverlayID()).getBigInt().xor(target);
		BigInteger dist2 = ((KademliaOverlayID) c2.getOverlayID()).getBigInt().xor(target);
		return dist1.compareTo(dist2);
	}
}

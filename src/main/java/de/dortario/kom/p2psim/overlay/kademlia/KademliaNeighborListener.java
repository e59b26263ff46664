package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;
import de.dortario.kom.p2psim.overlay.kademlia.messages.ValueMsg;

import java.math.BigInteger;
import java.util.Map;

/**
 * Hands a new contact the stored values whose keys are closer to it than to the local node, so
 * that a value stays with the nodes closest to its key as nodes join.
 */
public class KademliaNeighborListener {

	private final KademliaOverlayNode node;

	public KademliaNeighborListener(KademliaOverlayNode node) {
		this.node = node;
	}

	public void contactArrived(KademliaOverlayContact contact) {
		BigInteger localId = ((KademliaOverlayID) node.getOverlayID()).getBigInt();
		BigInteger newId = ((KademliaOverlayID) contact.getOverlayID()).getBigInt();
		for (Map.Entry<KademliaOverlayKey, KademliaTimestampedValue> entry : node.getLocalIndex().entrySet()) {
			BigInteger key = (BigInteger) entry.getKey().getUniqueValue();
			if (key.xor(newId).compareTo(key.xor(localId)) < 0) {
				ValueMsg msg = new ValueMsg(node.getOverlayID(), contact.getOverlayID(), OverlayMessageCategory.MAINTENANCE,
						entry.getKey(), entry.getValue(), node.getPort());
				node.getMessageManager().sendMessage(msg, contact.getTransportAddress(), new ServiceCategoryImpl(false, false));
			}
		}
	}
}

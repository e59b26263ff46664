package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import java.util.List;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.messages.HierarchicalKademliaValueMsg;

/**
 * A {@link HierarchicalKademliaNeighborListener} listens to new entries in an OverlayNode's
 * internal RoutingTables and sends a message to a contact that is about to enter
 * a RoutingTable.
 *
 * <p>
 * To speed up the routing process it is useful to send the contact a message that
 * contains data that fall into the contact's view.
 */
public class HierarchicalKademliaNeighborListener {

	/**
	 * Values are pushed with this message manager, independently of the message handler.
	 */
	private final MessageManager messageManager;
	private final HierarchicalKademliaOverlayNode node;


	public HierarchicalKademliaNeighborListener(HierarchicalKademliaOverlayNode node, MessageManager messageManager) {
		this.node = node;
		this.messageManager = messageManager;
	}

	/**
	 * Whenever a contact enters the RoutingTable the node must also publish
	 * its values, as the new contact may also be in the k-closest nodes set for some hashvalues.
	 *
	 * If this is not handled, lookups will take much longer to complete, as the
	 * new contact is in the k-closest set of a key (hashvalue), but the hashvalue leading to the
	 * key is not in the new contact's hashtable.
	 *
	 * When the node has recently joined the network, it may contain a few hashtable
	 * entries that must also be stored in the new contact. In this case, the new
	 * Contact has to be added to the Routing table before the current node is added
	 */
	public void contactArrived(HierarchicalKademliaOverlayContact contact) {

		// check if contact is myself - if yes, do not republish anything
		if (node.getLocalContact().equals(contact)) {
			// Without this check a node would push its own entries to itself.
			return;
		}

		// This call can also remove local entries, so it must run after the contact is in routing
		// table 0 and before the local contact is.
		List<HierarchicalKademliaHashEntry> entries = node.getHashTable().getTransferEntries(contact);
		for(HierarchicalKademliaHashEntry entry : entries) {

			// send value message to neighbour
			HierarchicalKademliaValueMsg neighbourMsg = new HierarchicalKademliaValueMsg(node.getOverlayID(),
					contact.getOverlayID(), node.getSuperLevel(), OverlayMessageCategory.MAINTENANCE, entry.getKey(), entry.getValue(), node.getPort());

			// A new service category is built for every entry; one message is sent per transferred
			// entry.
			ServiceCategory udp = new ServiceCategoryImpl(false, false);
			// Sent with sendMessage rather than sendReply, so no communication ID ties it to a
			// request, and no reply is handled here.
			messageManager.sendMessage(neighbourMsg, contact.getTransportAddress(), udp);
			}
	}
}

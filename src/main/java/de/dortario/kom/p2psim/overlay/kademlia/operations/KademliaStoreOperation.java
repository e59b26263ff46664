package de.dortario.kom.p2psim.overlay.kademlia.operations;

import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;
import de.dortario.kom.p2psim.impl.util.logging.SimLogger;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayContact;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaTimestampedValue;
import de.dortario.kom.p2psim.overlay.kademlia.messages.ValueMsg;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A kademlia store operation. Performs an iterative node lookup, and sends a
 * {@link ValueMsg} to the closest contacts if the lookup finished successfully.
 * 
 */
public class KademliaStoreOperation extends KademliaNodeLookupOperation
{
	/**
	 * Shared by all store operations; only the timeout case below logs through it.
	 */
	private static final Logger log = SimLogger.getLogger(KademliaStoreOperation.class);

	/**
	 * timestamped value to store
	 */
	private final KademliaTimestampedValue value;

	/**
	 * Creates a new {@link KademliaStoreOperation}.
	 * 
	 * @param operationId
	 *            id of this operation.
	 * @param key
	 *            key that should be looked up.
	 * @param value
	 *            timestamped value to store
	 * @param myAgent
	 *            agent that issued the request
	 * @param category
	 *            overlay message category
	 * @param manager
	 *            message manager used to schedule messages
	 */
	public KademliaStoreOperation(int operationId, KademliaOverlayKey key, KademliaTimestampedValue value, KademliaOverlayNode myAgent,
			OverlayMessageCategory category, MessageManager manager)
	{
		super(operationId, key, myAgent, category, manager);

		this.value = value;
	}

	/**
	 * When the lookup was successful, sends a {@link ValueMsg} to each of the
	 * closest nodes (or stores the value locally if this node is among them).
	 * These messages aren't acknowledged. In any case the handlers are
	 * notified that the operation has finished.
	 */
	@Override
	protected void notifyEventHandler(boolean success)
	{
		// Only a successful lookup stores anything. On timeout no node, including this one,
		// receives the value.
		if (success)
		{
			// send a store message to all closestNeighbors
			final List<KademliaOverlayContact> closestCons = getClosestContacts();

			for (KademliaOverlayContact closestCon : closestCons)
			{
				// Contacts are matched by overlay ID. When this node is among the closest, it
				// writes the value straight into its own index instead of sending itself a
				// message.
				if (closestCon.getOverlayID().equals(myNode.getOverlayID()))
				{
					myNode.getLocalIndex().put(key, value);
				} else
				{
					ValueMsg valueMsg = new ValueMsg(myNode.getOverlayID(), closestCon.getOverlayID(), category, key, value, myNode.getPort());
					// A new category is built for each message. Nothing waits for a reply to these
					// sends.
					ServiceCategory udp = new ServiceCategoryImpl(false, false);

					messageManager.sendMessage(valueMsg, closestCon.getTransportAddress(), udp);
				}
			}
		} else
		{
			log.debug("[OID:" + myNode.getOverlayID() + "] Operation timeout occured");
		}

		// finally notify the eventhandler that the operation has finished
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, myNode, getOperationID());
		// This is raised on both success and timeout. The event carries null data, so handlers
		// cannot tell the two cases apart from it.
		myNode.notifyHandlers(event);
	}
}

package de.dortario.kom.p2psim.overlay.kademlia.operations;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.util.logging.SimLogger;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaConfig;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaTimestampedValue;
import de.dortario.kom.p2psim.overlay.kademlia.messages.KademliaOverlayMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.ValueMsg;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * A kademlia value lookup operation. Performs an iterative node lookup, but
 * stops processing if value was received directly, or the lookup terminated. If
 * value was found, notifies the event handler immediately, otherwise waits for
 * timeout.
 * 
 */
public class KademliaValueLookupOperation extends KademliaNodeLookupOperation
{
	private static final Logger log = SimLogger.getLogger(KademliaValueLookupOperation.class);

	private KademliaTimestampedValue value;

	/**
	 * Creates a new {@link KademliaValueLookupOperation}.
	 * 
	 * @param operationId
	 *            id of this operation.
	 * @param lookupKey
	 *            key that is used to find the most suitable node.
	 * @param myAgent
	 *            agent that issued the request
	 * @param category
	 *            overlay message category
	 * @param manager
	 *            message manager used to schedule messages
	 */
	public KademliaValueLookupOperation(int operationId, KademliaOverlayKey lookupKey, KademliaOverlayNode myAgent, OverlayMessageCategory category,
			MessageManager manager)
	{
		super(operationId, lookupKey, myAgent, category, manager);

		// Marks this operation as a value lookup for the inherited node lookup logic.
		this.isValueLookup = true;
	}

	/**
	 * Sets the value directly from the node's local index, if present.
	 * Otherwise start the node look-up.
	 */
	@Override
	public void execute()
	{
		// first, look, if node has entry in local index
		if (myNode.getLocalIndex().containsKey(key))
		{
			// A local hit finishes at once. No messages are sent and no timeout is scheduled.
			this.value = myNode.getLocalIndex().get(key);
			operationFinished(true);
		} else
		{

			// mark ourselves as already processed
			closestNeigbors.put(myNode.getLocalContact(), KademliaNodeLookupOperation.State.PROCESSED);

			// retrieve the neighbors of this node from the routing table
			List<OverlayContact> dstLinks = myNode.getRoutingTable().localLookup(key, KademliaConfig.K);

			// add the neighbors to the closest neighbors
			updateClosestNeighbors(dstLinks);

			// Schedule an Operation timeout message
			scheduleOperationTimeout(KademliaConfig.LOOKUP_OPERATION_TIMEOUT);

			// start the operation by coordinating the lookup
			coordinateLookup();
		}
	}

	/**
	 * Processes incoming value response, finishes operation if the value was
	 * found, otherwise call super's method.
	 */
	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commId)
	{
		// Replies that arrive after the value was found or the timeout fired are dropped silently.
		if (!isFinished())
		{
			KademliaOverlayMsg kadMsg = (KademliaOverlayMsg) msg;
			switch (kadMsg.getType())
			{
			case VALUE:
				// Only VALUE replies are handled here. Node lookup replies keep driving the
				// inherited iterative lookup.
				processValueReply(msg, commId);
				break;
			case NODE_LOOKUP_REPLY:
				super.receive(msg, senderAddr, commId);
				break;
			default:
				// unexpected message received
				log.debug("[OID:" + myNode.getOverlayID() + "] Wrong message received " + kadMsg.getType());
				break;
			}
		}
	}

	/**
	 * Records the received value and finishes the operation by calling
	 * operationFinished(true)
	 */
	private void processValueReply(Message msg, int commId)
	{
		ValueMsg valMsg = (ValueMsg) msg;

		// A value for another key is logged and ignored. The operation keeps waiting for the right
		// key or the timeout.
		if (key.equals(valMsg.getKey()))
		{
			// The value is cached in the local index before finishing. A later lookup for the same
			// key is then answered locally in execute without network traffic.
			this.value = valMsg.getValue();

			// store the retrieved value in our local index
			myNode.getLocalIndex().put(key, value);

			// Finishes on the first matching reply. Any further VALUE replies are dropped by the
			// isFinished check in receive.
			operationFinished(true);
		} else
		{
			log.error("[OID:" + myNode.getOverlayID() + "] Unknown ValueMsg received!");
		}
	}

	/**
	 * Log received value.
	 */
	@Override
	protected void notifyEventHandler(boolean success)
	{
		if (success)
		{
			// A successful finish can still leave value null when neither the local index nor any
			// VALUE reply supplied one.
			if (value != null)
				log.info("[OID:" + myNode.getOverlayID() + "] " + value + " received @ " + Scheduler.getScheduler().getCurrentTime());
			else
				log.info("[OID:" + myNode.getOverlayID() + "] No value found.");
		} else
		{
			log.info("[OID:" + myNode.getOverlayID() + "] Operation timeout occured");
		}

		// finally notify the eventhandler that the operation has finished
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, value, myNode, getOperationID());
		myNode.notifyHandlers(event);
	}
}

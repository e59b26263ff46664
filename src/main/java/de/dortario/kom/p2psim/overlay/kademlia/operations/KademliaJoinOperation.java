package de.dortario.kom.p2psim.overlay.kademlia.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;
import de.dortario.kom.p2psim.impl.util.logging.SimLogger;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaConfig;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayContact;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayID;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayKey;
import de.dortario.kom.p2psim.overlay.kademlia.KademliaOverlayNode;
import de.dortario.kom.p2psim.overlay.kademlia.messages.ConnectMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.KademliaOverlayMsg;

import org.apache.log4j.Logger;

/**
 * Joins a node to the overlay. The first node is present at once. Any other node connects to its
 * entry node, retrying up to MAX_JOIN_ATTEMPTS times, and once acknowledged looks up its own id to
 * meet its neighbors. A join through an entry node that does not exist fails.
 */
public class KademliaJoinOperation extends Operation implements MessageReceiver
{
	private static final Logger log = SimLogger.getLogger(KademliaJoinOperation.class);

	private final KademliaOverlayNode node;
	private final boolean throughEntry;
	private final TransportAddress entryAddr;
	private int attempts = 0;
	private int commId;

	/**
	 * @param throughEntry false for the first node of the overlay
	 * @param entryAddr the entry node's address, or null if it is unknown
	 */
	public KademliaJoinOperation(int operationId, KademliaOverlayNode node, boolean throughEntry, TransportAddress entryAddr)
	{
		super(operationId);
		this.node = node;
		this.throughEntry = throughEntry;
		this.entryAddr = entryAddr;
	}

	@Override
	protected void execute()
	{
		if (!throughEntry)
		{
			node.setPresent(true);
			operationFinished(true);
		} else if (entryAddr == null)
		{
			operationFinished(false);
		} else
		{
			connect();
		}
	}

	private void connect()
	{
		commId = node.getMessageManager().sendMessage(new ConnectMsg(node.getOverlayID(), node.getPort()), entryAddr,
				new ServiceCategoryImpl(false, false), this, KademliaConfig.JOIN_MESSAGE_TIMEOUT);
	}

	public void receive(Message msg, TransportAddress senderAddr, int commId)
	{
		KademliaOverlayMsg reply = (KademliaOverlayMsg) msg;
		if (commId == this.commId && reply.getType() == KademliaOverlayMsg.Type.ACKNOWLEDGE && !isFinished())
		{
			node.getRoutingTable().addContact(new KademliaOverlayContact((KademliaOverlayID) reply.getSender(), senderAddr));
			node.setPresent(true);
			// Meet the nodes closest to this one.
			new KademliaNodeLookupOperation(node.getNextOperationID(),
					new KademliaOverlayKey(((KademliaOverlayID) node.getOverlayID()).getBigInt()), node, OverlayMessageCategory.JOIN,
					node.getMessageManager()).scheduleImmediately();
			operationFinished(true);
		}
	}

	public void messageTimeoutOccured(int commId)
	{
		if (++attempts < KademliaConfig.MAX_JOIN_ATTEMPTS)
		{
			connect();
		} else
		{
			operationFinished(false);
		}
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		log.info("[OID:" + node.getOverlayID() + "] join " + (success ? "succeeded" : "failed"));
		node.notifyHandlers(new OverlayEvent(success ? OverlayEvent.Type.JOIN_SUCCEEDED : OverlayEvent.Type.JOIN_FAILED, null, node,
				getOperationID()));
	}

	@Override
	protected String getErrorDescription()
	{
		return null;
	}

	@Override
	protected Object getResult()
	{
		return null;
	}

	@Override
	protected void operationTimeoutOccured()
	{
	}
}

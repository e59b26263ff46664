/*
 * Runs one node's entry into the overlay as an asynchronous operation. execute() accepts only a
 * DISCONNECTED node, then either marks it CONNECTED at once or sets it JOINING, starts the
 * operation timeout and sends a join request to a bootstrap address through connect(). The reply
 * arrives in receive(), and each message timeout arrives in messageTimeoutOccured(), which resends
 * until the attempt limit is reached. When the operation finishes, notifyEventHandler() raises
 * JOIN_SUCCEEDED or JOIN_FAILED on the node.
 */
package org.ixvanex.p2psim.overlay.pastry.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import org.ixvanex.p2psim.overlay.pastry.PastryBootstrapManager;
import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;

/*
 * The join operation of the <i>Pastry</i> protocol.
 */
public class PastryJoinOperation extends Operation implements MessageReceiver
{
	private MessageManager messageManager;
	private PastryOverlayNode node;
	/**
	 * Counts message timeouts of the current join; execute() resets it to zero before the first
	 * request is sent.
	 */
	private byte attempts;
	/**
	 * Communication ID of the latest join request; connect() overwrites it on each attempt, so
	 * receive() matches only a reply to the newest request.
	 */
	private int commId;

	private TransportAddress bootstrapAddr;

	/*
	 * Instantiates a new <i>PastryJoinOperation</i> object.
	 * 
	 * @param opId the operation ID
	 * @param messageManager the message manager of the simulation
	 * @param node the current network node
	 */
	public PastryJoinOperation(int opId, MessageManager	messageManager, PastryOverlayNode node)
	{
		super(opId);

		this.node = node;
		this.messageManager = messageManager;
	}

	@Override
	protected void execute()
	{
		// Any status other than DISCONNECTED fails the operation at once, without sending
		// anything.
		if (node.getPeerStatus() != PastryOverlayNode.PeerStatus.DISCONNECTED)
		{
			operationFinished(false);
			return;
		}

		// The join statistics are reset here so that a repeated join measures only its own time
		// and hops.
		node.statJoin.startTime = Scheduler.getScheduler().getCurrentTime();
		node.statJoin.hopCount = 0;
		
		// When the bootstrap manager reports no agent for this address, the node counts as
		// connected without exchanging any message.
		if (!PastryBootstrapManager.getInstance().existsBootstrapAgent(node.getAddress()))
		{
			// no bootstrap agent available: this node connects on its own
			node.setPeerStatus(PastryOverlayNode.PeerStatus.CONNECTED);
			operationFinished(true);
		}
		else
		{
			node.setPeerStatus(PastryOverlayNode.PeerStatus.JOINING);

			// attempt to join via a bootstrap contact
			attempts = 0;
			// The operation timeout bounds the whole join, apart from the per-message timeout that
			// drives retries.
			scheduleOperationTimeout(PastryConfig.OPERATION_TIMEOUT);
			connect();
		}
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		OverlayEvent event;

		if (success)
		{
			event = new OverlayEvent(OverlayEvent.Type.JOIN_SUCCEEDED, null, node, getOperationID());
			// This node's address is activated in the bootstrap manager only after a successful
			// join.
			PastryBootstrapManager.getInstance().activateAgent(node.getAddress());
		}
		else
		{
			// Undoes the JOINING status set in execute(), so that a later join passes the
			// DISCONNECTED check again.
			node.setPeerStatus(PastryOverlayNode.PeerStatus.DISCONNECTED);
			event = new OverlayEvent(OverlayEvent.Type.JOIN_FAILED, null, node, getOperationID());
		}

		node.notifyHandlers(event);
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
		operationFinished(false);
	}

	public void receive(Message msg, TransportAddress senderAddr, int commId)
	{
		node.incMessageCount();
		// Every received message counts toward the node's message total; a message with a stale or
		// foreign commId, or of a type other than JOIN_REPLY, ends the operation as failed.
		if (this.commId == commId)
		{
			PastryMessage message = (PastryMessage) msg;
			if (message.getType() == PastryMessage.MessageType.JOIN_REPLY)
			{
				// extract and add contact information
				PastryJoinReplyMessage replyMessage = (PastryJoinReplyMessage) msg;
				// The replying node is added with the address the reply came from, followed by
				// every contact the reply carried.
				node.addContact(new PastryOverlayContact(replyMessage.getSenderId(), senderAddr));
				for (PastryOverlayContact contact: replyMessage.getContacts())
					node.addContact(contact);

				node.statJoin.hopCount++;
				// Only the final reply marks the node CONNECTED and records start, end and hop
				// count; a non-final reply leaves it JOINING, yet the operation still finishes as
				// successful.
				if (replyMessage.getFinal())
				{
					node.setPeerStatus(PastryOverlayNode.PeerStatus.CONNECTED);
					node.statJoin.endTime = Scheduler.getScheduler().getCurrentTime();
					DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN, "Group", 0, "Start", node.statJoin.startTime, "End", node.statJoin.endTime, "Hops", node.statJoin.hopCount);
				}
				else
					node.setPeerStatus(PastryOverlayNode.PeerStatus.JOINING);


				operationFinished(true);
				return;
			}
		}
		operationFinished(false);
	}

	public void messageTimeoutOccured(int commId)
	{
		// Pre-increment: with MAX_ATTEMPTS of 3, the first and second timeouts resend and the
		// third fails the join, so at most three requests go out.
		if (++attempts<PastryConfig.MAX_ATTEMPTS)
			// try again
			connect();
		else
			// join failed
			operationFinished(false);
	}

	/*
	 * Attemps to connect to a bootstrap node to begin the insertion process.
	 */
	private void connect()
	{
		bootstrapAddr = PastryBootstrapManager.getInstance().getBootstrapAddress();
		// Without a bootstrap address there is nobody to ask, so the join fails now instead of
		// waiting for the timeout.
		if (null == bootstrapAddr)
		{
			operationFinished(false);
			return;
		}

		// The node's own ID serves as both target and sender, and its own address tells the
		// bootstrap node where to reply.
		PastryJoinRequestMessage msg = new PastryJoinRequestMessage((PastryOverlayID) node.getOverlayID(), (PastryOverlayID) node.getOverlayID(), node.getAddress(), PastryConfig.PASTRY_PORT);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		// Passing this operation as receiver together with MESSAGE_TIMEOUT routes the reply to
		// receive() and a missing reply to messageTimeoutOccured().
		commId = messageManager.sendMessage(msg, bootstrapAddr, udp, this, PastryConfig.MESSAGE_TIMEOUT);
	}

	@Override
	public String toString()
	{
		return String.valueOf(getOperationID());
	}	
	

}

/*
 * Answers a message that this node does not accept by sending a reject message that carries it to
 * the given address, then waits for a response. execute() requires a connected node, starts the
 * operation timeout and sends the message through process(). receive() ends the operation, and an
 * operation or message timeout fails it. On completion the node raises OTHER_OPERATION_FINISHED.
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

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryRejectMessage;

public class PastryRejectOperation extends Operation implements MessageReceiver
{
	private MessageManager messageManager;
	private PastryOverlayNode node;
	private TransportAddress destAddr;
	private PastryMessage rejectedMessage;
	// statistics for operation
	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Communication ID of the reject message; process() sets it and receive() compares against it.
	 */
	private int commId;

	public PastryRejectOperation(int opId, MessageManager messageManager, PastryOverlayNode node, TransportAddress destAddr, PastryMessage rejectedMessage)
	{
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.destAddr = destAddr;
		this.rejectedMessage = rejectedMessage;
	}

	@Override
	protected void execute()
	{
		// A node that is not connected rejects nothing; the operation fails at once.
		if (!node.isPeerConnected())
		{
			operationFinished(false);
			return;
		}

		statsStartTime = Scheduler.getScheduler().getCurrentTime();

		scheduleOperationTimeout(PastryConfig.OPERATION_TIMEOUT);
		process();
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		statsEndTime = Scheduler.getScheduler().getCurrentTime();

		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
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
		if (this.commId == commId)
		{
			PastryMessage replyMessage = (PastryMessage) msg;
			// An acknowledgement adds its sender as a contact, but any message with the matching
			// commId, whether an acknowledgement or not, finishes the operation as successful.
			if (replyMessage.getType() == PastryMessage.MessageType.ACKNOWLEDGE)
				{
				// extract and add contact information
				PastryAcknowledgeMessage ackMessage = (PastryAcknowledgeMessage) replyMessage;
				node.addContact(new PastryOverlayContact(ackMessage.getSenderId(), senderAddr));
			}
			operationFinished(true);
			return;
		}

		// A message under any other commId ends the operation as failed.
		operationFinished(false);
	}

	public void messageTimeoutOccured(int commId)
	{
		operationFinished(false);
	}

	/*
	 * Reject a received message.
	 */
	private void process()
	{
		// The rejected message is carried whole inside the reject message, with this node's ID as
		// sender.
		PastryRejectMessage msg = new PastryRejectMessage((PastryOverlayID) node.getOverlayID(), rejectedMessage);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		// No receiver or message timeout is passed; if no matching reply arrives, the operation
		// timeout set in execute() ends the wait.
		commId = messageManager.sendMessage(msg, destAddr, udp);
	}

}

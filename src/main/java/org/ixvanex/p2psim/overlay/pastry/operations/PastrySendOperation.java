/*
 * Sends a given Pastry message straight to a transport address and waits for one reply. execute
 * fails immediately when the node is disconnected; otherwise it arms the operation timeout before
 * process performs the send and stores the communication id. receive counts the message, fails the
 * operation on an id mismatch, and otherwise succeeds, first adding the sender as a contact when
 * the reply is an acknowledgement. Message and operation timeouts both end it as failed.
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
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;

public class PastrySendOperation extends Operation implements MessageReceiver
{
	private MessageManager messageManager;
	private PastryOverlayNode node;
	private PastryMessage message;
	private TransportAddress destinationAddress;
	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Set by process from the send; 0 until then, and compared with each reply's id in receive.
	 */
	private int commId;

	public PastrySendOperation(int opId, MessageManager messageManager, PastryOverlayNode node, TransportAddress destAddr, PastryMessage message)
	{
		super(opId);

		this.messageManager = messageManager;
		this.node = node;
		this.message = message;
		this.destinationAddress = destAddr;
	}

	@Override
	protected void execute()
	{
		if (!node.isPeerConnected())
		{
			operationFinished(false);
			return;
		}

		statsStartTime = Scheduler.getScheduler().getCurrentTime();

		// The timeout goes in before the send so that silence from the destination still ends the
		// operation.
		scheduleOperationTimeout(PastryConfig.OPERATION_TIMEOUT);

		process();
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		statsEndTime = Scheduler.getScheduler().getCurrentTime();

		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, this.node, getOperationID());
		this.node.notifyHandlers(event);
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
		this.node.incMessageCount();

		// A reply for another communication fails the operation rather than being dropped.
		if (this.commId != commId)
		{
			operationFinished(false);
		}
		else
		{
			PastryMessage replyMessage = (PastryMessage) msg;

			// Non-acknowledgement replies with the right id still succeed, but add no contact.
			if (replyMessage.getType() == PastryMessage.MessageType.ACKNOWLEDGE)
			{
				PastryAcknowledgeMessage ackMessage = (PastryAcknowledgeMessage) replyMessage;

				this.node.addContact(new PastryOverlayContact(ackMessage.getSenderId(), senderAddr));
			}

			operationFinished(true);
		}
	}

	@Override
	public void messageTimeoutOccured(int commId)
	{
		operationFinished(false);
	}

	private void process()
	{
		ServiceCategory udp = new ServiceCategoryImpl(false, false);

		commId = messageManager.sendMessage(message, destinationAddress, udp);
	}
}

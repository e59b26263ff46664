/*
 * Asks one remote peer, given by transport address, to drop a given overlay id, and waits for that
 * peer's answer. execute checks that the node is connected, arms the operation timeout, then
 * process sends the remove message and keeps the communication id it returns. A matching reply
 * ends the operation as a success; a mismatched reply, a message timeout or the operation timeout
 * ends it as a failure. notifyEventHandler raises an OTHER_OPERATION_FINISHED event on the node
 * with no payload.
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
import org.ixvanex.p2psim.overlay.pastry.messages.PastryRemoveMessage;

public class PastryRemoveOperation extends Operation implements MessageReceiver
{
	private MessageManager messageManager;
	private PastryOverlayNode node;

	private PastryOverlayID overlayId;

	private TransportAddress destAddr;

	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Communication id returned by the send in process, which receive compares against each reply;
	 * it stays at its default of 0 until that send happens.
	 */
	private int commId;

	public PastryRemoveOperation(
			int opId, 
			MessageManager messageManager,
			PastryOverlayNode node, 
			PastryOverlayID overlayId, 
			TransportAddress destAddr
			)
	{
		super(opId);

		this.messageManager = messageManager;
		this.node = node;
		this.overlayId = overlayId;
		this.destAddr = destAddr;
	}

	@Override
	protected void execute()
	{
		// A disconnected node fails at once, without arming a timeout or sending anything.
		if (!node.isPeerConnected())
		{
			operationFinished(false);
			return;
		}

		statsStartTime = Scheduler.getScheduler().getCurrentTime();

		// The timeout is armed before sending, so a remove that never gets an answer still ends,
		// as a failure, through operationTimeoutOccured.
		scheduleOperationTimeout(PastryConfig.OPERATION_TIMEOUT);

		process();
	}

	@Override
	protected void notifyEventHandler(boolean success)
	{
		statsEndTime = Scheduler.getScheduler().getCurrentTime();

		OverlayEvent event = new OverlayEvent(
				OverlayEvent.Type.OTHER_OPERATION_FINISHED, 
				null, 
				node,
				getOperationID()
				);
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
		// This operation yields neither a result nor error text; success or failure is its only
		// outcome.
		return null;
	}

	@Override
	protected void operationTimeoutOccured()
	{
		operationFinished(false);
	}

	public void receive(Message msg, TransportAddress senderAddr, int commId)
	{
		// Every reply is counted on the node, including one that then fails the operation.
		node.incMessageCount();

		// A reply tagged with another communication id ends the operation as failed instead of
		// being ignored.
		if (this.commId != commId)
		{
			operationFinished(false);
		} else
		{
			PastryMessage replyMessage = (PastryMessage) msg;

			// Only an acknowledgement adds a contact: the sender id it carries, paired with the
			// address it arrived from. Any other reply type with a matching id still counts as
			// success.
			if (replyMessage.getType() == PastryMessage.MessageType.ACKNOWLEDGE)
			{
				PastryAcknowledgeMessage ackMessage = (PastryAcknowledgeMessage) replyMessage;

				node.addContact(new PastryOverlayContact(ackMessage.getSenderId(), senderAddr));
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
		// The node's contacts are placed in the message as an array taken at send time.
		PastryOverlayContact[] newContacts = node.getContacts().toArray(new PastryOverlayContact[0]); 
		// The sender is this node; the id to remove is the one the operation was given.
		PastryRemoveMessage msg = new PastryRemoveMessage(
				(PastryOverlayID) node.getOverlayID(),
				overlayId,
				newContacts
				);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);

		// Storing the returned id is what lets receive recognise the answer to this send.
		commId = messageManager.sendMessage(msg, destAddr, udp);
	}
}

/*
 * Takes a connected node out of the overlay by sending a remove message to each known contact and
 * waiting for their acknowledgements. The constructor takes the contact list from the node;
 * execute() starts the operation timeout, and process() sends the messages, recording each commId
 * with its contact. receive() drops a contact from the pending list when its acknowledgement
 * arrives, and the operation succeeds once that list is empty; otherwise the operation timeout
 * fails it. On completion the node raises OTHER_OPERATION_FINISHED and is deactivated in the
 * bootstrap manager.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixvanex.p2psim.overlay.pastry.PastryBootstrapManager;
import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayContact;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayNode;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryRemoveMessage;

/*
 * The leave operation of the <i>Pastry</i> protocol.
 */
public class PastryLeaveOperation extends Operation implements MessageReceiver
{
	private MessageManager messageManager;
	private PastryOverlayNode node;
	private long statsStartTime;
	private long statsEndTime;

	/**
	 * Contacts still awaiting an acknowledgement; an entry is removed when its acknowledgement
	 * arrives.
	 */
	private List<PastryOverlayContact> contacts;
	/**
	 * Maps each remove message's communication ID to the contact it was sent to, so receive() can
	 * tell which contact acknowledged.
	 */
	private Map<Integer, PastryOverlayContact> commIds;


	/**
	 * Instantiates a new <i>PastryLeaveOperation</i> object.
	 * 
	 * @param opId the operation ID
	 * @param messageManager the message manager of the simulation
	 * @param node the current overlay node
	 */
	public PastryLeaveOperation(int opId, MessageManager messageManager, PastryOverlayNode node)
	{
		super(opId);
		this.messageManager = messageManager;
		this.node = node;

		this.contacts = this.node.getContacts();
		this.commIds = new HashMap<Integer, PastryOverlayContact>();
	}

	@Override
	protected void execute()
	{
		// Only a connected node can leave; otherwise the operation fails before any message is
		// sent.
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

		// Deactivation runs on success and failure alike, so the node is withdrawn from
		// bootstrapping even when some contacts never acknowledged.
		PastryBootstrapManager.getInstance().deactivateAgent(node.getAddress());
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
		// A message with an unknown commId, or of another type, leaves the pending list unchanged.
		if (commIds.containsKey(commId))
		{
			PastryMessage replyMessage = (PastryMessage) msg;
			if (replyMessage.getType() == PastryMessage.MessageType.ACKNOWLEDGE)
			{
				// extract and add contact information
				PastryAcknowledgeMessage ackMessage = (PastryAcknowledgeMessage) replyMessage;
				node.addContact(new PastryOverlayContact(ackMessage.getSenderId(), senderAddr));

				// remove from list
				contacts.remove(commIds.remove(commId));
			}
		}

		// Checked on every received message. A leave with no contacts at the start has already
		// finished in process().
		if (contacts.isEmpty())
			operationFinished(true);
	}

	public void messageTimeoutOccured(int commId)
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/*
	 * Remove this node from the network.
	 */
	private void process()
	{
		// The contact array is built once before the loop, so every remove message carries the
		// same array and names this node as both the sender and the node to remove.
		PastryOverlayContact[] newContacts = node.getContacts().toArray(new PastryOverlayContact[0]);
		PastryRemoveMessage msg;

		for (PastryOverlayContact contact: contacts)
		{
			msg = new PastryRemoveMessage((PastryOverlayID) node.getOverlayID(), (PastryOverlayID) node.getOverlayID(), newContacts);
			ServiceCategory udp = new ServiceCategoryImpl(false, false);
			// Unlike the join request, no receiver or message timeout is passed here; the returned
			// commId is recorded so receive() can match the acknowledgement.
			int commId = messageManager.sendMessage(msg, contact.getTransportAddress(), udp);
			commIds.put(commId, contact);
		}
		// With no contact nothing is sent and no acknowledgement can come.
		if (contacts.isEmpty())
			operationFinished(true);
	}


}

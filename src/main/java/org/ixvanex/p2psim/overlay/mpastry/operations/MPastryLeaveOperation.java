/*
 * Removes a connected node from the overlay. execute records a start time, arms the operation
 * timeout and calls process. process sends every contact the same remove message, listing all the
 * node's IDs with a contact looked up for each, and records which contact each communication ID
 * belongs to. receive handles acknowledgements for those IDs and drops the answering contact from
 * the pending list, and the operation succeeds once that list is empty. notifyEventHandler emits
 * an OTHER_OPERATION_FINISHED event and deactivates the node's bootstrap agent.
 */
package org.ixvanex.p2psim.overlay.mpastry.operations;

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

import org.ixvanex.p2psim.overlay.mpastry.MPastryBootstrapManager;
import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryRemoveMessage;

public class MPastryLeaveOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;

	private MPastryOverlayNode node;

	private long statsStartTime, statsEndTime;

	/**
	 * The node's contact list as returned when the operation is built; it also serves as the set
	 * of contacts that have not yet acknowledged.
	 */
	private List<MPastryOverlayContact> contacts;

	/**
	 * Maps each sent message's communication ID to the contact it went to, so an acknowledgement
	 * can be matched to its pending entry.
	 */
	private Map<Integer, MPastryOverlayContact> commIds;

	public MPastryLeaveOperation(int opId, MessageManager messageManager,
			MPastryOverlayNode node) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.contacts = this.node.getContacts();
		commIds = new HashMap<Integer, MPastryOverlayContact>();
	}

	@Override
	protected void execute() {
		// Only a connected peer takes part in a leave; otherwise it fails without sending
		// anything.
		if (!node.isPeerConnected()) {
			// if the node is not connected then it is not possible to start the leave operation
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		process();
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();

		// The event type is the same whatever the value of success, so handlers cannot tell the
		// outcome from the type.
		OverlayEvent event = new OverlayEvent(
				OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node,
				getOperationID());
		node.notifyHandlers(event);

		// The agent is deactivated even when success is false.
		MPastryBootstrapManager.getInstance().deactivateAgent(node.getAddress());
	}

	@Override
	protected String getErrorDescription() {
		return null;
	}

	@Override
	protected Object getResult() {
		return null;
	}

	@Override
	protected void operationTimeoutOccured() {
		operationFinished(false);
	}

	public void receive(Message msg, TransportAddress senderAddr, int commId) {
		node.incMessageCount();

		// Messages with an unknown communication ID skip this block and reach only the empty check
		// below.
		if (commIds.containsKey(commId)) {
			MPastryMessage replyMessage = (MPastryMessage) msg;

			if (replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
				MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;

				// add the sender to the contact list
				MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
				// Sender IDs are paired with the address the acknowledgement came from.
				for (byte index = 0; index < senderIds.length; index++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[index], senderAddr);
					node.addContact(contact);
				}

				// remove the sender from the contact list
				if (!ackMessage.getPositive()) {
					node.removeContact(ackMessage.getSenderId());
				}

				// remove the sender from the pending result set
				contacts.remove(commIds.remove(commId));
			}
		}
		// Checked after each message, so the last outstanding acknowledgement completes the
		// operation.
		if (contacts.isEmpty()) {
			operationFinished(true);
		}
	}

	public void messageTimeoutOccured(int commId) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	private void process() {
		// send a remove message to each contact
		MPastryOverlayID[] localIds = node.getLocalIds();
		MPastryOverlayID[] allIds = node.getAllIds();
		// newContacts[i] holds the node's lookup result for allIds[i], keeping both arrays
		// index-aligned; with two IDs it has two entries.
		MPastryOverlayContact[] newContacts = new MPastryOverlayContact[allIds.length];
		for (byte index = 0; index < allIds.length; index++) {
			newContacts[index] = node.lookup(allIds[index]);
		}
		for (MPastryOverlayContact contact : contacts) {
			// Each contact gets a message with identical content; only the commId recorded for it
			// differs.
			MPastryRemoveMessage msg = new MPastryRemoveMessage(localIds, allIds, newContacts);
			ServiceCategory udp = new ServiceCategoryImpl(false, false);
			int commId = messageManager.sendMessage(msg, contact.getTransportAddress(), udp);
			commIds.put(commId, contact);
		}
		// With no contact nothing is sent and no acknowledgement can come.
		if (contacts.isEmpty()) {
			operationFinished(true);
		}
	}
}

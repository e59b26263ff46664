/*
 * Forwards an already built message to the next contact's transport address and waits for one
 * reply. execute checks that the peer is connected, arms the operation timeout and calls process,
 * which sends the message unchanged and records the communication id. receive uses that id to
 * recognise the reply and adds the sender ids of an acknowledgement to the node's contacts. The
 * operation ends on that reply, on either timeout, or at once when the peer is offline.
 */
package org.ixvanex.p2psim.overlay.mpastry2.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;

public class MPastryRouteOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	/**
	 * Id returned by sendMessage; compared in receive to decide whether a message answers this
	 * forwarding step.
	 */
	private int commId;

	private long statsStartTime;
	private long statsEndTime;
	
	private MPastryMessage message;
	/**
	 * Only its transport address is used, as the destination in process.
	 */
	private MPastryOverlayContact nextContact;

	public MPastryRouteOperation(int opId, MessageManager messageManager, MPastryOverlayNode node,
			MPastryOverlayContact nextContact, MPastryMessage message) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.message = message;
		this.nextContact = nextContact;
	}

	@Override
	protected void execute() {
		// An offline peer forwards nothing and the operation fails immediately.
		if (!node.isPeerConnected()) {
            operationFinished(false);
            return;
        }
        statsStartTime = Scheduler.getScheduler().getCurrentTime();
        // Scheduled before sending so a missing reply still ends the operation.
        scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
        process();
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
        OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
        // success is not passed into the event, so it fires identically whether forwarding worked
        // or not.
        node.notifyHandlers(event);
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

	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commId) {
        node.incMessageCount();
        if (this.commId == commId) {
            MPastryMessage replyMessage = (MPastryMessage) msg;
            // Every sender id is bound to senderAddr as a new contact; for a negative
            // acknowledgement the contact for its single sender id is removed afterwards.
            if (replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
            	MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
            	MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
            	for (byte index = 0; index < senderIds.length; index++) {
            		MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[index], senderAddr);
            		node.addContact(contact);
            	}
            	if(!ackMessage.getPositive())
            		node.removeContact(ackMessage.getSenderId());
            }
            // Any reply with the matching id, including a negative acknowledgement, ends the
            // operation as successful.
            operationFinished(true);
        } else {
            operationFinished(false);
        }
	}

	@Override
	public void messageTimeoutOccured(int commId) {
		// Fails on any message timeout without checking commId against the stored id.
		operationFinished(false);
	}

	private void process() {
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		commId = messageManager.sendMessage(message, nextContact.getTransportAddress(), udp);
	}

	@Override
	public String toString() {
		// Returns the operation id as text.
		return String.valueOf(this.getOperationID());
	}
}

/*
 * Sends a given message to a fixed transport address and waits for one reply. execute checks that
 * the peer is connected, arms the operation timeout and calls process, which sends and keeps the
 * communication id. receive accepts a reply only when its id matches and adds the sender ids of an
 * acknowledgement to the node's contacts. The operation ends on that reply, on either timeout, or
 * at once when the peer is offline.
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

public class MPastrySendOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	private MPastryMessage message;
	private TransportAddress destinationAddress;
	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Filled in by process from sendMessage; receive compares incoming ids with it.
	 */
	private int commId;

	public MPastrySendOperation(int opId, MessageManager messageManager, MPastryOverlayNode node,
			TransportAddress destAddr, MPastryMessage message) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.message = message;
		this.destinationAddress = destAddr;
	}

	@Override
	protected void execute() {
		// If the peer is not connected nothing is sent and the operation fails at once.
		if (!node.isPeerConnected()) {
            operationFinished(false);
            return;
        }
        statsStartTime = Scheduler.getScheduler().getCurrentTime();
        // The timeout is armed first so the operation still ends if no reply ever comes.
        scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
        process();
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
        // The finished event does not include success, so handlers see the same event either way.
        OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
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
        // Incremented for every message, matching or not.
        node.incMessageCount();
        if (this.commId == commId) {
            MPastryMessage replyMessage = (MPastryMessage) msg;
            // An acknowledgement with three ids adds three contacts, all at senderAddr; a negative
            // one then drops the contact for its sender id.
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
            // Any matching reply ends the operation as successful, even a negative
            // acknowledgement.
            operationFinished(true);
        } else {
            // A non-matching communication id fails the operation rather than being ignored.
            operationFinished(false);
        }
	}

	@Override
	public void messageTimeoutOccured(int commId) {
		operationFinished(false);
	}

	private void process() {
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		commId = messageManager.sendMessage(message, destinationAddress, udp);
	}
}

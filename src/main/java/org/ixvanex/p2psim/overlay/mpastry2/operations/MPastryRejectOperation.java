/*
 * Sends a reject message to one transport address, carrying this node's local ids and the message
 * being refused, then waits for one reply. execute checks that the peer is connected, arms the
 * operation timeout and calls process, which sends and keeps the communication id that receive
 * matches against. The operation ends on the first reply, on either timeout, or at once when the
 * peer is offline.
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
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryRejectMessage;

public class MPastryRejectOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	private TransportAddress destAddr;
	private MPastryMessage rejectedMessage;
	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Communication id returned by sendMessage; receive treats only a reply carrying this id as
	 * the answer to this operation.
	 */
	private int commId;

	public MPastryRejectOperation(int opId, MessageManager messageManager, MPastryOverlayNode node,
			TransportAddress destAddr, MPastryMessage rejectedMessage) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.destAddr = destAddr;
		this.rejectedMessage = rejectedMessage;
	}

	@Override
	protected void execute() {
		// An offline peer sends nothing and arms no timeout, so the operation fails straight away.
		if (!node.isPeerConnected()) {
            operationFinished(false);
            return;
        }
        statsStartTime = Scheduler.getScheduler().getCurrentTime();
        // Armed before sending so that a reply that never arrives still ends the operation as
        // failed.
        scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
        process();
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime = Scheduler.getScheduler().getCurrentTime();
        // success is not passed into the event, so the same event fires after failure and after
        // success.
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
        // Counted before the id check, so replies that do not belong to this operation are counted
        // too.
        node.incMessageCount();
        if (this.commId == commId) {
            MPastryMessage replyMessage = (MPastryMessage) msg;
            // Each id in an acknowledgement becomes a contact bound to the reply's address; an
            // acknowledgement listing two ids adds two contacts sharing senderAddr. A negative one
            // then removes the contact for its single sender id.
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
            // Any matching reply counts as success, even a negative acknowledgement or a
            // non-acknowledgement message.
            operationFinished(true);
        } else {
            operationFinished(false);
        }
	}

	@Override
	public void messageTimeoutOccured(int commId) {
		// The commId argument is not compared with the stored one, so any message timeout
		// delivered here fails the operation.
		operationFinished(false);
	}

	private void process() {
		MPastryRejectMessage msg = new MPastryRejectMessage(node.getLocalIds(), rejectedMessage);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		commId = messageManager.sendMessage(msg, destAddr, udp);
	}
}

/*
 * Tells one transport address about an overlay id, sending this node's local ids, that id and the
 * contact this node finds for it, then waits for one reply. execute checks that the peer is
 * connected, arms the operation timeout and calls process, which sends the message and stores the
 * communication id. receive accepts only a reply with that id and folds an acknowledgement's
 * sender ids into the node's contacts. The operation ends on that reply, on either timeout, or
 * immediately when the peer is offline.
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
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryRemoveMessage;

public class MPastryRemoveOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	/**
	 * The overlay id the message is about; it is sent as a one-element array.
	 */
	private MPastryOverlayID overlayId;
	private TransportAddress destAddr;
	private long statsStartTime;
	private long statsEndTime;
	/**
	 * Set by process from sendMessage and used by receive to recognise the reply.
	 */
	private int commId;


	public MPastryRemoveOperation(int opId, MessageManager messageManager, MPastryOverlayNode node, MPastryOverlayID overlayId,
			TransportAddress destAddr) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.overlayId = overlayId;
		this.destAddr = destAddr;
	}


	@Override
	protected void execute() {
		// Without a connection the operation fails before any timeout is scheduled or message
		// sent.
		if (!node.isPeerConnected()) {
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
        // The event carries the node and operation id but not success, so it is identical for both
        // outcomes.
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
        // Every received message is counted, whether or not its id matches.
        node.incMessageCount();
        if (this.commId == commId) {
            MPastryMessage replyMessage = (MPastryMessage) msg;
            // All sender ids of an acknowledgement are added as contacts at senderAddr; a negative
            // acknowledgement then removes the contact for getSenderId.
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
            // Success means only that a matching reply came back; its type and whether it was
            // positive do not change the outcome.
            operationFinished(true);
        } else {
            // A reply with a different communication id fails the operation instead of being
            // skipped.
            operationFinished(false);
        }
	}


	@Override
	public void messageTimeoutOccured(int commId) {
		operationFinished(false);
	}

	private void process() {
        // The contact comes from this node's lookup at send time, so it reflects the node's tables
        // at that moment.
        MPastryOverlayContact[] newContacts = {node.lookup(overlayId)};
        MPastryRemoveMessage msg = new MPastryRemoveMessage(node.getLocalIds(), new MPastryOverlayID[]{overlayId}, newContacts);
        ServiceCategory udp = new ServiceCategoryImpl(false, false);
        commId = messageManager.sendMessage(msg, destAddr, udp);
	}

}

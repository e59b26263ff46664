/*
 * Sends a given overlay message straight to one transport address and treats the recipient's reply
 * as the end of a simulator operation. After the connectivity check and the operation timeout in
 * execute, process sends the message and records the communication id. receive uses that id to
 * accept or fail the reply and applies any acknowledge to the node's contact set. Operation and
 * message timeouts both end it as failed, and notifyEventHandler reports the end to the node's
 * handlers.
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

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;

// Sends a message directly to a transport address
public class MPastrySendOperation extends Operation implements MessageReceiver {
	
	private MessageManager messageManager;
	private MPastryOverlayNode node;
	private MPastryMessage message;
	/**
	 * The raw destination, used as is, with no lookup through node contacts.
	 */
	private TransportAddress destinationAddress;
	private long statsStartTime, statsEndTime;
	/**
	 * The value from sendMessage that receive compares against each incoming reply.
	 */
	private int commId;
	
	public MPastrySendOperation(int opId, MessageManager messageManager, 
			MPastryOverlayNode node, TransportAddress destAddr, MPastryMessage message) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.message = message;
		this.destinationAddress = destAddr;
	}

	@Override
	protected void execute() {
		// An unconnected peer ends the operation as failed without sending.
		if(!node.isPeerConnected()) {
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		// The timeout starts before the send so that a missing reply cannot leave the operation
		// open.
		scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		process();
	}
	
	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime =  Scheduler.getScheduler().getCurrentTime();
		// Listeners get one event type for both outcomes, keyed by this operation id.
		OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, this.getOperationID());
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
		// A foreign communication id fails the operation instead of being skipped.
		if(this.commId == commId) {
			MPastryMessage replyMessage = (MPastryMessage)msg;
			if(replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
				MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
				MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
				// A reply listing two ids adds two contacts with the same sender address.
				for(byte i=0; i<senderIds.length; i++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
					node.addContact(contact);
				}
				// After the additions, a negative acknowledge removes the sender by getSenderId.
				if(!ackMessage.getPositive())
					node.removeContact(ackMessage.getSenderId());
			}
			operationFinished(true);
		}
		else {
			operationFinished(false);
		}
	}

	@Override
	public void messageTimeoutOccured(int commId) {
		// Any message timeout fails the operation, since commId is not matched here.
		operationFinished(false);		
	}
	
	private void process() {
		// The message goes out once, under the category built with both flags false.
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		this.commId = messageManager.sendMessage(message, destinationAddress, udp);
	}

}

/*
 * Forwards an existing overlay message one hop, to a chosen next contact, and waits for that hop's
 * reply as a simulator operation. execute requires a connected peer, arms the operation timeout,
 * and then process hands the message unchanged to the message manager and keeps the returned
 * communication id. receive checks a reply against that id, merges acknowledged sender ids into
 * the node's contacts and finishes. Timeouts finish the operation as failed.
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

// Forwards a message to the next contact on the route
public class MPastryRouteOperation extends Operation implements MessageReceiver {
	
	private MessageManager messageManager;
	private MPastryOverlayNode node;
	/**
	 * Returned by sendMessage in process; receive succeeds only for a reply bearing this value.
	 */
	private int commId;
	private long statsStartTime, statsEndTime;
	private MPastryMessage message;
	/**
	 * Only its transport address is used, as the destination of the forwarded message.
	 */
	private MPastryOverlayContact nextContact;
	
	public MPastryRouteOperation(int opId, MessageManager messageManager, 
			MPastryOverlayNode node, MPastryOverlayContact nextContact, MPastryMessage message) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.message = message;
		this.nextContact = nextContact;
	}

	@Override
	protected void execute() {
		// When the peer is offline nothing is forwarded, and the operation fails immediately.
		if(!node.isPeerConnected()) {
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		// Armed before sending, so a hop that stays silent still ends the operation.
		scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		process();
	}
	
	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime =  Scheduler.getScheduler().getCurrentTime();
		// The same event type and null payload are used whether the hop succeeded or failed.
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
		// Any reply type with the right id means success, while an id mismatch means failure.
		if(this.commId == commId) {
			MPastryMessage replyMessage = (MPastryMessage)msg;
			if(replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
				MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
				MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
				// Each id from the next hop becomes a contact at the reply's sender address.
				for(byte i=0; i<senderIds.length; i++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
					node.addContact(contact);
				}
				// A negative acknowledge removes the sender by its single sender id after the
				// additions.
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
		operationFinished(false);		
	}
	
	private void process() {
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		// The message object is sent as given, not copied or rewrapped, to the next contact's
		// address.
		this.commId = messageManager.sendMessage(message, 
				nextContact.getTransportAddress(), udp);
	}
	
	@Override
	public String toString() {
		// The string form is just the operation id.
		return String.valueOf(this.getOperationID());
	}
	
}

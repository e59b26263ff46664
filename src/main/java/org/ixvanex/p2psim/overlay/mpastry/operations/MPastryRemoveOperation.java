/*
 * Asks a peer to remove one overlay id and handles that peer's reply as a single simulator
 * operation. execute requires a connected local peer and arms the operation timeout before process
 * sends the remove message. The reply comes back through receive, which uses the stored
 * communication id to decide between success and failure, and turns any acknowledge into contact
 * updates on the node. Each timeout path ends the operation as failed, and notifyEventHandler
 * announces the end to the node's handlers.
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
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryRemoveMessage;

/*
 * Sends a remove message for an overlay id to a peer. When an acknowledge is
 * received, the local node adds the sender's ids as contacts, and removes the
 * sender from its local views if the acknowledge is negative.
 */
public class MPastryRemoveOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	/**
	 * The id that the remove message asks the destination to drop, which is also the key for the
	 * local lookup in process.
	 */
	private MPastryOverlayID overlayId;
	private TransportAddress destAddr;
	private long statsStartTime, statsEndTime;
	/**
	 * Set by process from sendMessage, and compared in receive to tie the reply to this request.
	 */
	private int commId;
	
	public MPastryRemoveOperation(int opId, MessageManager messageManager, 
			MPastryOverlayNode node, MPastryOverlayID overlayId, TransportAddress destAddr) {
		super(opId);
		this.messageManager = messageManager;
		this.node = node;
		this.overlayId = overlayId;
		this.destAddr = destAddr;
	}

	@Override
	protected void execute() {
		// Without a connection the operation ends as failed before any timeout or send.
		if(!node.isPeerConnected()) {
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		// Scheduling the timeout first guarantees the operation ends even if the peer never
		// answers.
		scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		process();
	}
	
	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime =  Scheduler.getScheduler().getCurrentTime();
		// The success flag does not affect the event, which carries only the node and this
		// operation id.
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
		// A matching id ends the operation as successful whatever the reply type. A mismatched id
		// ends it as failed.
		if(this.commId == commId) {
			MPastryMessage replyMessage = (MPastryMessage)msg;
			if(replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
				MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
				MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
				// For a sender reporting two ids, two contacts are added, both bound to
				// senderAddr.
				for(byte i=0; i<senderIds.length; i++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
					node.addContact(contact);
				}
				// A negative acknowledge takes the sender back out with the id from getSenderId,
				// after the loop above has run.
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
		// Any message timeout fails the operation, because its commId is not checked against the
		// stored one.
		operationFinished(false);
	}

	private void process() {
		// The id array and the contact array both have one element, and index 0 of each refers to
		// overlayId, with the contact being whatever node.lookup returns locally.
		MPastryOverlayContact[] newContacts = new MPastryOverlayContact[1];
		newContacts[0] = node.lookup(overlayId);
		MPastryRemoveMessage msg = new MPastryRemoveMessage(node.getLocalIds(), 
				new MPastryOverlayID[] {this.overlayId}, newContacts);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		this.commId = messageManager.sendMessage(msg, destAddr, udp);
	}

}

/*
 * Sends one reject message to a peer and waits for that peer's reply as a single simulator
 * operation. execute checks that the local peer is connected and starts the operation timeout,
 * then process sends the reject and stores the returned communication id. receive matches the
 * reply against that id, adds any acknowledged sender ids to the node's contacts, and finishes the
 * operation. Both timeout callbacks finish the operation as failed. notifyEventHandler reports the
 * end to the node's handlers.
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
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryRejectMessage;

/*
 * Sends a reject message to a peer. Upon receiving an acknowledge back,
 * the local node adds the sender's ids as contacts, and removes the sender
 * from its local views if the acknowledge is negative.
 */
public class MPastryRejectOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;
	private MPastryOverlayNode node;
	private TransportAddress destAddr;
	private MPastryMessage rejectedMessage;
	private long statsStartTime, statsEndTime;
	/**
	 * Holds the id returned by sendMessage in process, and receive accepts a reply only when it
	 * carries this id. It stays zero until process runs.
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
		// A disconnected peer fails at once, with no message sent and no timeout scheduled.
		if(!node.isPeerConnected()) {
			operationFinished(false);
			return;
		}
		statsStartTime = Scheduler.getScheduler().getCurrentTime();
		// The timeout is armed before sending, so a reply that never arrives still ends the
		// operation through operationTimeoutOccured.
		scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		process();
	}
	
	@Override
	protected void notifyEventHandler(boolean success) {
		statsEndTime =  Scheduler.getScheduler().getCurrentTime();
		// The event has the same type and a null payload whether success is true or false, so
		// listeners learn only that this operation id ended.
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
		// A reply with another communication id is not ignored: it ends this operation as failed.
		if(this.commId == commId) {
			MPastryMessage replyMessage = (MPastryMessage)msg;
			// Only an acknowledge changes contacts. Any other reply type with the matching id
			// still counts as success.
			if(replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
				MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
				MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
				// Each reported id is paired with the address the reply came from, so a sender
				// reporting three ids yields three contacts that share one address.
				for(byte i=0; i<senderIds.length; i++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
					node.addContact(contact);
				}
				// On a negative acknowledge the sender is removed by getSenderId right after its
				// ids were added.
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
		// The commId argument is not compared, so any message timeout delivered here fails the
		// operation.
		operationFinished(false);
	}
	
	private void process() {
		MPastryRejectMessage msg = new MPastryRejectMessage(node.getLocalIds(), rejectedMessage);
		// The category the code names udp is built with both flags false.
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		this.commId = messageManager.sendMessage(msg, destAddr, udp);
	}
	
}

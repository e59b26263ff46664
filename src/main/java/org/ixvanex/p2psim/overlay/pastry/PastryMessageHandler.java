package org.ixvanex.p2psim.overlay.pastry;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.BaseMessageReceiver;

import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryContainerMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryForwardMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryJoinForwardMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryRejectMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryRemoveMessage;
import org.ixvanex.p2psim.overlay.pastry.operations.PastryRouteOperation;
import org.ixvanex.p2psim.overlay.pastry.operations.PastrySendOperation;

/**
 * Pastry message handler. Each node has such a message handler. The function of this class is 
 * passing a message to the message handler function specific for the message type.
 */
public class PastryMessageHandler extends BaseMessageReceiver {

	/** The node who has this message handler. */
	private PastryOverlayNode node;
	
	/**
	 * Instantiates a new pastry message handler.
	 * 
	 * @param messageManager the message manager
	 * @param node the node
	 */
	public PastryMessageHandler(MessageManager messageManager, PastryOverlayNode node) {
        super(messageManager);
        this.node = node;
    }
	
	/* (non-Javadoc)
	 * @see de.dortario.kom.p2psim.api.transport.MessageReceiver#receive(de.dortario.kom.p2psim.api.transport.Message, de.dortario.kom.p2psim.api.transport.TransportAddress, int)
	 */
	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commId) {
		// Every message delivered to this receiver must be a PastryMessage; any other type fails
		// here with a ClassCastException.
		PastryMessage message = (PastryMessage)msg;
		// The count rises before any status check, so messages that are later ignored still count.
		// A container counts once, because its inner messages are dispatched without passing
		// through here.
		node.incMessageCount();
		switch(message.getType()) {
			case JOIN_REQUEST:
				receiveJoinRequest(message, senderAddr, commId);
				break;
			case JOIN_REPLY:
				receiveJoinReply(message, senderAddr, commId);
				break;
			case JOIN_FORWARD:
				receiveJoinForward(message, senderAddr, commId);
				break;
			case REMOVE:
				receiveRemove(message, senderAddr, commId);
				break;
			case REJECT:
				receiveReject(message, senderAddr, commId);
				break;
			case CONTAINER:
				receiveContainer(message, senderAddr, commId);
				break;
			case FORWARD:
				receiveForward(message, senderAddr, commId);
				break;
			// Unknown types are dropped, and no reply is sent for their commId.
			default:
				break;
		}
	}
	
	/**
	 * Method for receiving the join request message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	public void receiveJoinRequest(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Return directly if the node has not joined in the overlay.
		if (!node.isPeerConnected()) { 
			// No join reply is sent from a node that is not connected, so the sender's
			// communication gets no answer from here.
			return;
		}
		
		// Cast message type
		PastryJoinRequestMessage message = (PastryJoinRequestMessage)msg;
		
		// Get the next hop.
		PastryOverlayContact nextContact = node.lookup(message.getTargetId());
		
		// Assume it is the destination node.
		boolean finalMessage = true;
		
		// Add the sender to the routing table.
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
        
		// If the node is not the destination node.
		if (null != nextContact && nextContact.getTransportAddress().getNetId() != node.getAddress().getNetId() 
				&& nextContact.getTransportAddress().getNetId() != message.getInitiatorAddress().getNetId()) {
			
			// Construct the join forward message.
			PastryJoinForwardMessage forward = new PastryJoinForwardMessage(message.getInitiatorId(), (PastryOverlayID)node.getOverlayID(), 
															(PastryOverlayID)nextContact.getOverlayID(), message.getTargetId(), 
															message.getInitiatorAddress(), PastryConfig.PASTRY_PORT);
			
			// Forward the join forward message to the next node.
			if (node.pastryForward(senderAddr, forward, message.getTargetId(), (PastryOverlayID)nextContact.getOverlayID()) == null) {
				// Destination found, ready to process.
				finalMessage = true;
			} else {
				// Next node found, try if it is reachable.
				finalMessage = false;
				// The request is only final here when no usable next hop exists: the lookup gave
				// nothing, or it pointed at this node or the joining node (both compared by net
				// id).
				PastryRouteOperation op = new PastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
				op.scheduleImmediately();
			}
		}
		
		// Deliver the joining message on the responsible node.
		if(finalMessage) {
			// Only the node that ends the route hands the join to the upper layer; intermediate
			// hops just forward it.
			node.pastryDeliver(senderAddr, message, message.getTargetId());
		}
		
		// Send join reply.
		PastryJoinReplyMessage reply = new PastryJoinReplyMessage((PastryOverlayID)node.getOverlayID(), message.getTargetId(), node.getContacts(), finalMessage, PastryConfig.PASTRY_PORT);
		// A reply is sent on every connected hop, carrying this node's contacts. Its final flag is
		// what lets the joining node switch to CONNECTED.
		messageManager.sendReply(reply, senderAddr, commId);
	}
	
	/**
	 * Method for receiving the join reply message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	public void receiveJoinReply(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Cast message type
		PastryJoinReplyMessage message = (PastryJoinReplyMessage)msg;
		
		// Return directly when the node is no longer joining.
		if (node.getPeerStatus() != PastryOverlayNode.PeerStatus.JOINING) {
			// Replies that arrive before the join starts or after it finishes are ignored. This
			// also stops late replies from intermediate hops once the final one has been handled.
			return;
		}
		
		// Add the sender's id and address to routing table.
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
		
		// Add the received contacts to the routing table.
		for (PastryOverlayContact contact : message.getContacts()) {
			// Contacts are merged before the final flag is checked, so the final reply's contacts
			// are in the table once the node becomes connected.
			node.addContact(contact);
		}
		
		// Hop count increases for joining.
		node.statJoin.hopCount++;
		
		// If the node is found, it is ready to use it for application layer communication.
		if(message.getFinal()) {
			// Setting CONNECTED makes every later reply return early, so the join statistics are
			// recorded once. Hop count includes the final reply.
			node.setPeerStatus(PastryOverlayNode.PeerStatus.CONNECTED);
			node.statJoin.endTime = Scheduler.getScheduler().getCurrentTime();
			DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN, "Group", 0, "Start", node.statJoin.startTime, "End", node.statJoin.endTime, "Hops", node.statJoin.hopCount);
		}
		
	}
	
	/**
	 * Method for receiving the join forward message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	public void receiveJoinForward(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Return directly if the node has not joined in the overlay.
		if (!node.isPeerConnected()) {
			return;
		}
		
		// Cast message type
		PastryJoinForwardMessage message = (PastryJoinForwardMessage)msg;
		
		// Get the next hop
		PastryOverlayContact nextContact = node.lookup(message.getTargetId());
		
		// Assume it is the destination node.
		boolean finalMessage = true;
       
		// Add the sender to routing table.
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
		// Add the joining node to routing table.
		node.addContact(new PastryOverlayContact(message.getInitiatorId(), message.getInitiatorAddress()));
      	
		// If the node is not the destination node.
		if (null != nextContact && nextContact.getTransportAddress().getNetId() != node.getAddress().getNetId() && 
				nextContact.getTransportAddress().getNetId() != message.getInitiatorAddress().getNetId()) {
			
			// Construct the join forward message.
			PastryJoinForwardMessage forward = new PastryJoinForwardMessage(message.getInitiatorId(), (PastryOverlayID)node.getOverlayID(), 
															(PastryOverlayID)nextContact.getOverlayID(), message.getTargetId(), 
															message.getInitiatorAddress(), PastryConfig.PASTRY_PORT);
			
			// Forward the join forward message to the next node.
			if (node.pastryForward(senderAddr, forward, message.getTargetId(), (PastryOverlayID)nextContact.getOverlayID()) == null) {
				// Destination found, ready to process.
				finalMessage = true;
			} else {
				// Next node found, try if it is reachable.
				finalMessage = false;
                // A route operation is only scheduled when pastryForward returns a non-null
                // result; null makes this node the destination.
                PastryRouteOperation op = new PastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
                op.scheduleImmediately();
			}
		}
		
		// Send join reply to joining node
		PastryJoinReplyMessage joinReply = new PastryJoinReplyMessage((PastryOverlayID)node.getOverlayID(), message.getTargetId(), node.getContacts(), finalMessage, PastryConfig.PASTRY_PORT);
		// The reply goes straight to the joining node's address, not back along the route, because
		// only the previous hop holds this commId.
		PastrySendOperation joinOp = new PastrySendOperation(node.getNextOperationId(), messageManager, node, message.getInitiatorAddress(), joinReply);
		joinOp.scheduleImmediately();
		
		// Deliver the joining message on the responsible node.
		if(finalMessage) {
			// The join is delivered here only when no next hop was scheduled.
			node.pastryDeliver(senderAddr, message, message.getTargetId());
		}
        
		// Send reply to the sender of the join forward message.
		PastryAcknowledgeMessage reply = new PastryAcknowledgeMessage(message.getDestinationId(), PastryConfig.PASTRY_PORT);
		// The previous hop receives just an acknowledgement; the contacts travel in the reply to
		// the joining node.
		messageManager.sendReply(reply, senderAddr, commId);
	}
	
	/**
	 * Method for receiving the remove message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	private void receiveRemove(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Return directly if the node has not joined in the overlay.
		if (!node.isPeerConnected()) { 
			return;
		}
		
		// Cast message type
		PastryRemoveMessage message = (PastryRemoveMessage)msg;
		
		// Add the sender to the routing table.
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
		// Remove the node from routing table.
		node.removeContact(message.getRemoveId());
		
		// Add contacts sent with the remove message to the routing table.
		PastryOverlayContact[] contacts = message.getContacts();
		// The removal runs after the sender is added, so a sender that is itself being removed
		// does not stay in the table. Null slots in the contact array are skipped.
		for (int index = 0; index < contacts.length; index++) {
			if (contacts[index] != null) {
				node.addContact(contacts[index]);
			}
		}
	}
	
	/**
	 * Method for receiving the reject message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	private void receiveReject(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Rejects reaching a node that is not connected are dropped without notifying anyone.
		if (!node.isPeerConnected()) return;
		
		PastryRejectMessage message = (PastryRejectMessage)msg;
		
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
		
		// The rejected message is returned to the node so it can react to the failed hop.
		node.pastryNotifyReject(senderAddr, message.getRejectedMessage());
	}
	
	/**
	 * Method for receiving the container message.
	 * A container message may contain multiple Pastry messages.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	private void receiveContainer(PastryMessage msg, TransportAddress senderAddr, int commId) {	
		// There is no connection check here; each inner handler applies its own.
		PastryContainerMessage message = (PastryContainerMessage)msg;
		
		// Every inner message reuses the container's sender address and commId. Inner join
		// requests and forwards therefore each send their own reply on the same communication.
		// Nested containers are handled recursively.
		for (PastryMessage base : message.getMessages()) {
			
			/* Passing a message to the message handler function
			 * specific for the message type.
			 */
			switch(base.getType()) {
			case JOIN_REQUEST:
				receiveJoinRequest(base, senderAddr, commId);
				break;
			case JOIN_REPLY:
				receiveJoinReply(base, senderAddr, commId);
				break;
			case JOIN_FORWARD:
				receiveJoinForward(base, senderAddr, commId);
				break;
			case REMOVE:
				receiveRemove(base, senderAddr, commId);
				break;
			case REJECT:
				receiveReject(base, senderAddr, commId);
				break;
			case CONTAINER:
				receiveContainer(base, senderAddr, commId);
				break;
			case FORWARD:
				receiveForward(base, senderAddr, commId);
				break;
			default:
				break;
				}
			}
		}
	
	/**
	 * Method for receiving the forward message.
	 * 
	 * @param msg the message
	 * @param senderAddr the sender address
	 * @param commId the communication id
	 */
	private void receiveForward(PastryMessage msg, TransportAddress senderAddr, int commId) {
		// Return directly if the node has not joined in the overlay.
		if (!node.isPeerConnected()) {
			return;
		}
		
		// Cast message type
		PastryForwardMessage message = (PastryForwardMessage)msg;
		
		// Add the sender to the routing table.
		node.addContact(new PastryOverlayContact(message.getSenderId(), senderAddr));
		// Add the initiator of the forward message to the routing table.
		node.addContact(new PastryOverlayContact(message.getInitiatorId(), message.getInitiatorAddress()));
         
		// Get the next hop.
		PastryOverlayContact nextContact = node.lookup(message.getTargetId());
		
		// Assume it is the destination node.
		boolean finalMessage = true;
		
		// If the node is not the destination node.
		if (null != nextContact && nextContact.getTransportAddress() != node.getAddress()) {
			
			// Construct the forward message to send to the next hop.
			PastryForwardMessage forward = new PastryForwardMessage(message.getInitiatorId(), (PastryOverlayID)node.getOverlayID(),(PastryOverlayID)nextContact.getOverlayID(),
					message.getTargetId(), message.getPayload(), message.getInitiatorAddress());
			
			// Once a next hop exists, the message is not delivered here. If pastryForward then
			// returns null, the message is neither forwarded nor delivered by this node.
			finalMessage = false;
			
			// Forward the forward message to the next hop.
			if(node.pastryForward(senderAddr, forward, message.getTargetId(), (PastryOverlayID)nextContact.getOverlayID()) != null) {
				// The route operation sends the rebuilt message, with this node as sender, to the
				// chosen next hop.
				PastryRouteOperation op = new PastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
				op.scheduleImmediately();
			}
		}
		
		// Deliver the message on the destination node.
		if(finalMessage) {
			node.pastryDeliver(senderAddr, message, message.getTargetId());
		}
		
		// Send replies to the message sender.
		PastryAcknowledgeMessage reply = new PastryAcknowledgeMessage(message.getDestinationId(), PastryConfig.PASTRY_PORT);
		// Every connected hop acknowledges the previous hop, whether it forwarded or delivered.
		messageManager.sendReply(reply, senderAddr, commId);
	}
}

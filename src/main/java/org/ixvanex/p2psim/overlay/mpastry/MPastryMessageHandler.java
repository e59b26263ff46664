/*
 * Receives every overlay message for one node, counts it, and dispatches it by type to a handler
 * that records the sender's IDs (and sometimes the initiator's) as contacts, then routes, delivers
 * or answers. Join requests and join forwards pick the next hop with node.lookup and pass it to
 * mPastryForward. They then either schedule a route operation or deliver locally, and always send
 * a join reply carrying the node's contacts. Join replies fill the joining node's table until one
 * marked final switches that ID to CONNECTED. Container messages unwrap into the same handlers,
 * and several handlers schedule a remove operation when the destination ID in the message is not
 * local.
 */
package org.ixvanex.p2psim.overlay.mpastry;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.BaseMessageReceiver;

import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryContainerMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryJoinForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryRejectMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryRemoveMessage;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryRemoveOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastryRouteOperation;
import org.ixvanex.p2psim.overlay.mpastry.operations.MPastrySendOperation;
import org.ixvanex.p2psim.overlay.mscribe.messages.MScribeMessage;

public class MPastryMessageHandler extends BaseMessageReceiver{

	/**
	 * Node whose contact table, peer status, statistics and delivery callbacks every handler reads
	 * and updates; set once in the constructor.
	 */
	private MPastryOverlayNode node;

	public MPastryMessageHandler(MessageManager messageManager,
			MPastryOverlayNode node) {
		super(messageManager);
		this.node = node;
	}

	/**
	 * The cast assumes only MPastryMessage instances reach this receiver. The count rises once per
	 * transport message, so messages bundled in a container are not counted separately, and types
	 * without a case are ignored.
	 */
	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commId) {
		MPastryMessage message = (MPastryMessage) msg;

		node.incMessageCount();

		switch(message.getType()){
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
		}
	}

	/**
	 * First hop of a join; a node that is not connected drops the request without replying. The
	 * next hop is looked up before the sender's IDs are added, so contacts learned from this
	 * message do not affect the choice of next hop.
	 */
	public void receiveJoinRequest(MPastryMessage msg, TransportAddress senderAddr, int commId){
		if(!node.isPeerConnected()) return;

		MPastryJoinRequestMessage message = (MPastryJoinRequestMessage) msg;
		MPastryOverlayContact nextContact = node.lookup(message.getTargetId());

		boolean finalMessage = true;

		/**
		 * Anotar los IDs del remitente
		 */
		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/**
		 * Reenviar el mensaje
		 */
		if(null != nextContact && nextContact.getTransportAddress().getNetId() != node.getAddress().getNetId()
				&& nextContact.getTransportAddress().getNetId() != message.getInitiatorAddress().getNetId()){
			// Reached only when a next hop exists whose network ID differs from both this node's
			// and the initiator's, so the join is not routed back to this node or to its
			// initiator.
			MPastryJoinForwardMessage forward = new MPastryJoinForwardMessage(
					message.getInitiatorIds(),
					node.getLocalIds(),
					nextContact.getOverlayID(),
					message.getTargetId(),
					message.getInitiatorAddress(),
					MPastryConfig.PASTRY_PORT);

			// Invocar mpastryForward y si no devuelve null encolar el mensaje para enviar
			if(node.mPastryForward(senderAddr, forward, message.getTargetId(), nextContact.getOverlayID()) == null){
				// A null result from mPastryForward stops routing here, so the join is treated as
				// having reached its final node and is delivered locally.
				finalMessage = true;
			}
			else{
				finalMessage = false;

				// Otherwise the forward goes out through a route operation, and the reply below is
				// marked non-final so the requester does not mark itself connected yet.
				MPastryRouteOperation op = new MPastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
				op.scheduleImmediately();
			}
		}

		// Delivered locally when there is no acceptable next hop or mPastryForward refused the
		// forward.
		if(finalMessage){
			node.mPastryDeliver(senderAddr, message, message.getTargetId());
		}

		/**
		 * Devolver la "routing table" en el mensaje
		 */
		MPastryJoinReplyMessage reply = new MPastryJoinReplyMessage(
				node.getLocalIds(),
				message.getTargetId(),
				node.getContacts(),
				finalMessage,
				MPastryConfig.PASTRY_PORT);

		// Devolver el reply
		messageManager.sendReply(reply, senderAddr, commId);

	}

	/**
	 * Accepted only for a local ID whose status is still JOINING. hopCount rises by one per
	 * accepted reply, so it counts the answering nodes up to the final one, and replies that
	 * arrive after the final one are dropped by the JOINING check.
	 */
	public void receiveJoinReply(MPastryMessage msg, TransportAddress senderAddr, int commId){
		MPastryJoinReplyMessage message = (MPastryJoinReplyMessage) msg;

		int idIndex = node.getIdIndex(message.getDestinationId());

		if(idIndex == -1){
			return;
		}

		if(node.getPeerStatus((byte)idIndex) != MPastryOverlayNode.PeerStatus.JOINING) return;

		/**
		 * Anotamos en la tabla al que le enviamos la peticion.
		 */
		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/**
		 * Anotamos todos los contactos recibidos
		 */
		for(MPastryOverlayContact cont : message.getContacts()){
			node.addContact(cont);
		}

		/** Actualizamos las estadisticas */
		node.statJoin[idIndex].hopCount++;

		/** Si me lo acaban de enviar a mi, es que he llegado al final */
		if(message.getFinal()){
			// The final reply ends the join: the ID becomes CONNECTED and its start time, end time
			// and hop count are reported to the DataCollector.
			node.setPeerStatus((byte)idIndex, MPastryOverlayNode.PeerStatus.CONNECTED);
			node.statJoin[idIndex].endTime = Scheduler.getScheduler().getCurrentTime();

			DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN,
					"Group", idIndex,
					"Start", node.statJoin[idIndex].startTime,
					"End", node.statJoin[idIndex].endTime,
					"Hops", node.statJoin[idIndex].hopCount);
		}

		/** Si estaba en la tabla me quito */
		if(!node.isLocalId(message.getDestinationId())){
			// Runs only when isLocalId rejects the destination ID even though getIdIndex found it
			// above.
			MPastryRemoveOperation op = new MPastryRemoveOperation(
					node.getNextOperationId(), messageManager, node, message.getDestinationId(), senderAddr);
			op.scheduleImmediately();
		}
	}

	/**
	 * Intermediate hop of a join. Unlike receiveJoinRequest, it also learns the initiator's IDs,
	 * answers the initiator through a separate send operation and acknowledges the sender, and its
	 * next-hop lookup also happens before any contacts are added.
	 */
	public void receiveJoinForward(MPastryMessage msg, TransportAddress senderAddr, int commId){
		if(!node.isPeerConnected()) return;

		MPastryJoinForwardMessage message = (MPastryJoinForwardMessage) msg;
		MPastryOverlayContact nextContact = node.lookup(message.getTargetId());

		boolean finalMessage = true;

		/**
		 * Anotar los IDs del remitente y lo anotamos
		 */
		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/**
		 * Anotar los IDs del iniciador y lo anotamos.
		 */
		MPastryOverlayID[] initiatorIds = message.getInitiatorIds();
		for(byte i=0; i<initiatorIds.length; i++){
			// Initiator contacts use the address carried in the message, because senderAddr is
			// only the previous hop.
			contact = new MPastryOverlayContact(initiatorIds[i], message.getInitiatorAddress());
			node.addContact(contact);
		}

		/** Si estaba en la tabla me quito */
		if(message.getDestinationId() != null && !node.isLocalId(message.getDestinationId())){
			MPastryRemoveOperation op = new MPastryRemoveOperation(
					node.getNextOperationId(), messageManager, node, message.getDestinationId(), senderAddr);
			op.scheduleImmediately();
		}

		/**
		 * Localizar el siguiente hop y reenviar el mensaje
		 */
		if(null != nextContact && nextContact.getTransportAddress().getNetId() != node.getAddress().getNetId() && nextContact.getTransportAddress().getNetId() != message.getInitiatorAddress().getNetId()){
			// The forward carries this node's IDs as sender IDs and the chosen contact's ID as
			// destination, which the next hop checks against its own local IDs.
			MPastryJoinForwardMessage forward = new MPastryJoinForwardMessage(
					message.getInitiatorIds(),
					node.getLocalIds(),
					nextContact.getOverlayID(),
					message.getTargetId(),
					message.getInitiatorAddress(),
					MPastryConfig.PASTRY_PORT);

			if(node.mPastryForward(senderAddr, forward, message.getTargetId(), nextContact.getOverlayID()) == null){
				finalMessage = true;
			}
			else{
				finalMessage = false;

				MPastryRouteOperation op = new MPastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
				op.scheduleImmediately();
			}
		}

		/**
		 * Siempre enviar un mensaje de JOIN REPLY al iniciador
		 */
		MPastryJoinReplyMessage joinReply = new MPastryJoinReplyMessage(
				node.getLocalIds(),
				message.getTargetId(),
				node.getContacts(),
				finalMessage,
				MPastryConfig.PASTRY_PORT);

		// The join reply goes straight to the initiator, since the sender may be an intermediate
		// hop rather than the joining node.
		MPastrySendOperation joinOp = new MPastrySendOperation(
				node.getNextOperationId(), messageManager, node, message.getInitiatorAddress(), joinReply);
		joinOp.scheduleImmediately();

		if(finalMessage){
			/**
			 * Entregar el mensaje
			 */
			node.mPastryDeliver(senderAddr, message, message.getTargetId());
		}

		/**
		 * Devolver un mensaje de ACK al peer remitente
		 */
		MPastryAcknowledgeMessage reply = new MPastryAcknowledgeMessage(
				message.getDestinationId(),
				node.isLocalId(message.getDestinationId()),
				MPastryConfig.PASTRY_PORT);

		// The ACK tells the previous hop whether the destination ID it addressed is one of this
		// node's IDs.
		messageManager.sendReply(reply, senderAddr, commId);
	}

	/**
	 * Applies a removal notice from a connected sender after recording the sender's IDs.
	 */
	private void receiveRemove(MPastryMessage msg, TransportAddress senderAddr, int commId){
		if(!node.isPeerConnected()) return;

		MPastryRemoveMessage message = (MPastryRemoveMessage) msg;

		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/** Eliminar los contactos si los tenemos anotados */
		for(int i=0; i<message.getRemoveIds().length; i++){
			node.removeContact(message.getRemoveIds()[i]);
		}

		/** Anotar los contactos recibidos */
		MPastryOverlayContact[] contacts = message.getContacts();
		for(int i=0; i<contacts.length; i++){
			if(contacts[i] != null) node.addContact(contacts[i]);
		}
	}

	/**
	 * Records the sender, schedules removal of the destination ID when it is not local, then
	 * passes the rejected message to mPastryNotifyReject.
	 */
	private void receiveReject(MPastryMessage msg, TransportAddress senderAddr, int commId){
		if(!node.isPeerConnected()) return;

		MPastryRejectMessage message = (MPastryRejectMessage) msg;

		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/** Si estaba en la tabla me quito */
		if(message.getDestinationId() != null && !node.isLocalId(message.getDestinationId())){
			MPastryRemoveOperation op = new MPastryRemoveOperation(
					node.getNextOperationId(), messageManager, node, message.getDestinationId(), senderAddr);
			op.scheduleImmediately();
		}

		node.mPastryNotifyReject(senderAddr, message.getRejectedMessage());
	}

	/**
	 * Unwraps bundled messages in order, giving each the container's sender and communication ID;
	 * nested containers recurse. There is no connected check here, so each inner message's handler
	 * applies its own.
	 */
	private void receiveContainer(MPastryMessage msg, TransportAddress senderAddr, int commId){
		MPastryContainerMessage message = (MPastryContainerMessage) msg;

		for(MPastryMessage contained : message.getMessages()){
			switch(contained.getType()){
				case JOIN_REQUEST:
					receiveJoinRequest(contained, senderAddr, commId);
					break;
				case JOIN_REPLY:
					receiveJoinReply(contained, senderAddr, commId);
					break;
				case JOIN_FORWARD:
					receiveJoinForward(contained, senderAddr, commId);
					break;
				case REMOVE:
					receiveRemove(contained, senderAddr, commId);
					break;
				case REJECT:
					receiveReject(contained, senderAddr, commId);
					break;
				case CONTAINER:
					receiveContainer(contained, senderAddr, commId);
					break;
				case FORWARD:
					receiveForward(contained, senderAddr, commId);
					break;
			}
		}
	}

	/**
	 * Routes an application message whose payload is cast to MScribeMessage. Unlike join forwards,
	 * contacts are added and otherIds removed before the next-hop lookup, so these changes already
	 * affect the choice.
	 */
	private void receiveForward(MPastryMessage msg, TransportAddress senderAddr, int commId) {
		if(!node.isPeerConnected()) return;

		MPastryForwardMessage message = (MPastryForwardMessage) msg;

		/**
		 * Anotar los IDs del remitente y lo anotamos
		 */
		MPastryOverlayContact contact;
		MPastryOverlayID[] senderIds = message.getSenderIds();
		for(byte i=0; i<senderIds.length; i++){
			contact = new MPastryOverlayContact(senderIds[i], senderAddr);
			node.addContact(contact);
		}

		/**
		 * Anotar los IDs del iniciador y lo anotamos.
		 */
		MPastryOverlayID[] initiatorIds = message.getInitiatorIds();
		for(byte i=0; i<initiatorIds.length; i++){
			contact = new MPastryOverlayContact(initiatorIds[i], message.getInitiatorAddress());
			node.addContact(contact);
		}

		/**
		 * Eliminar los contactos de OtherIds si los tenemos anotados
		 */
		for(int i=0; i<message.getOtherIds().length; i++){
			// Drops each contact listed in otherIds, if present.
			node.removeContact(message.getOtherIds()[i]);
		}

		/**
		 * Eliminar de destinationId si esta registrado
		 */
		if(message.getDestinationId() != null && !node.isLocalId(message.getDestinationId())){
			MPastryRemoveOperation op = new MPastryRemoveOperation(
					node.getNextOperationId(), messageManager, node, message.getDestinationId(), senderAddr);
			op.scheduleImmediately();
		}

		// The lookup sees the contacts that were just added or removed.
		MPastryOverlayContact nextContact = node.lookup(message.getTargetId());
		boolean finalMessage = true;

		((MScribeMessage) message.getPayload()).incHop();

		/**
		 * Localizar el siguiente hop y reenviar el mensaje
		 */
		if(null != nextContact && nextContact.getTransportAddress() != node.getAddress()){

			// The forward reuses the same payload object, so the hop increment above travels with
			// it, and this node's otherIds go along so that the next hop can drop them.
			MPastryForwardMessage forward = new MPastryForwardMessage(
					message.getInitiatorIds(),
					node.getLocalIds(),
					node.getOtherIds(),
					nextContact.getOverlayID(),
					message.getTargetId(),
					message.getPayload(),
					message.getInitiatorAddress());

			// A next hop clears finalMessage even when mPastryForward returns null, so local
			// delivery happens only when lookup finds no hop or the hop's address is this node's
			// own address object.
			finalMessage = false;

			if(node.mPastryForward(senderAddr, forward, message.getTargetId(), nextContact.getOverlayID()) != null){
				MPastryRouteOperation op = new MPastryRouteOperation(node.getNextOperationId(), messageManager, node, nextContact, forward);
				op.scheduleImmediately();
			}

		}

		if(finalMessage){
			node.mPastryDeliver(senderAddr, message, message.getTargetId());
		}

		/**
		 * Devolver un mensaje de ACK al peer remitente
		 */
		MPastryAcknowledgeMessage reply = new MPastryAcknowledgeMessage(
				message.getDestinationId(),
				node.isLocalId(message.getDestinationId()),
				MPastryConfig.PASTRY_PORT);

		// Acknowledges the previous hop with the destination ID and whether it is local here.
		messageManager.sendReply(reply, senderAddr, commId);
	}
}

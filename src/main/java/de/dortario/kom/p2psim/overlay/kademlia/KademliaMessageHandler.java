package de.dortario.kom.p2psim.overlay.kademlia;

import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.impl.transport.base.BaseMessageReceiver;
import de.dortario.kom.p2psim.overlay.kademlia.messages.AcknowledgeMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.KademliaOverlayMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.NodeLookupMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.NodeLookupReplyMsg;
import de.dortario.kom.p2psim.overlay.kademlia.messages.ValueMsg;

/**
 * Answers the requests that reach a present node on its port: a connect with an acknowledge, a
 * node lookup with the K closest contacts it knows, a value lookup with the value if it holds
 * it, and keeps the values pushed to it. The sender of each request becomes a contact.
 */
public class KademliaMessageHandler extends BaseMessageReceiver {

	private final KademliaOverlayNode node;

	public KademliaMessageHandler(MessageManager messageManager, KademliaOverlayNode node) {
		super(messageManager);
		this.node = node;
	}

	@Override
	public void receive(Message msg, TransportAddress senderAddr, int commId) {
		if (!node.isPresent()) {
			return;
		}
		KademliaOverlayMsg request = (KademliaOverlayMsg) msg;
		KademliaOverlayContact sender = new KademliaOverlayContact((KademliaOverlayID) request.getSender(), senderAddr);
		if (request.getType() != KademliaOverlayMsg.Type.CONNECT) {
			node.getRoutingTable().addContact(sender);
		}
		switch (request.getType()) {
		case CONNECT:
			// The joiner is present from the acknowledge on, so it must arrive before the values
			// that meeting the joiner hands it.
			messageManager.sendReply(new AcknowledgeMsg(node.getOverlayID(), request.getSender(), node.getPort()), senderAddr, commId);
			node.getRoutingTable().addContact(sender);
			break;
		case VALUE_LOOKUP:
			KademliaOverlayKey key = ((NodeLookupMsg) request).getKey();
			KademliaTimestampedValue value = node.getLocalIndex().get(key);
			if (value != null) {
				messageManager.sendReply(new ValueMsg(node.getOverlayID(), request.getSender(), request.getMessageCategory(), key,
						value, node.getPort()), senderAddr, commId);
				break;
			}
			// without the value, answer as a node lookup
		case NODE_LOOKUP:
			messageManager.sendReply(new NodeLookupReplyMsg(node.getOverlayID(), request.getSender(), request.getMessageCategory(),
					node.getRoutingTable().localLookup(((NodeLookupMsg) request).getKey(), KademliaConfig.K), node.getPort()),
					senderAddr, commId);
			break;
		case VALUE:
			ValueMsg store = (ValueMsg) request;
			KademliaTimestampedValue old = node.getLocalIndex().get(store.getKey());
			if (old == null || old.getReleaseTimestamp() < store.getValue().getReleaseTimestamp()) {
				node.getLocalIndex().put(store.getKey(), store.getValue());
			}
			break;
		default:
			break;
		}
	}
}

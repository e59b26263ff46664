package org.ixvanex.p2psim.overlay.scribe;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.api.PastryApplication;
import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryForwardMessage;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryMessage;
import org.ixvanex.p2psim.overlay.scribe.messages.ScribeMessage;
import org.ixvanex.p2psim.overlay.scribe.operations.ScribeJoin;

/**
 * This class implements the Scribe Application.
 * 
 */
public class ScribeApplication implements PastryApplication {
	private ScribeNode node;

	/**
	 * Constructor of the class
	 *
	 * @param node  Local node
	 */
	public ScribeApplication(ScribeNode node) {
		this.node = node;
	}

	/**
	 * Handler that is called by the Pastry protocol when a message is delivered
	 * to this node. All join and leave messages are handled here.
	 *
	 * @param sender  Sender
	 * @param msg     Message received
	 * @param key     Key of the message
	 */
	public void pastryDeliver(TransportAddress sender, PastryMessage msg, PastryOverlayID key) {
		// Only FORWARD messages carry a Scribe payload; everything else is ignored here.
		if (msg.getType() != PastryMessage.MessageType.FORWARD) {
			return;
		}

		PastryForwardMessage pastryMessage = (PastryForwardMessage) msg;
		ScribeMessage message = (ScribeMessage) pastryMessage.getPayload();
		// gPref indexes the node's per-group tree, resource and root arrays, so a negative or
		// too-large group throws ArrayIndexOutOfBoundsException.
		byte gPref = message.getGroup();

		switch (message.getType()) {
		case MULTICAST:
			// With no tree for this group, the multicast goes no further from this node.
			if (node.getTrees()[gPref] == null) {
				break;
			}
			// The original Pastry message is resent unchanged to every child.
			for (TransportAddress child : node.getTrees()[gPref].getChildren()) {
				node.getPastry().pastrySend(msg, child);
			}
			break;
		case JOIN:
			ScribeJoin op = (ScribeJoin) message.getOperation();
			if (ScribeConfig.SCRIBE_RESOURCE_CHECK) {
				// The join is accepted only if this node has capacity left and is already attached
				// to the tree, either with a parent or as root.
				if (node.getResources()[gPref] > 0
						&& (null != node.getTrees()[gPref].getParent() || node.getRoot()[gPref])) {
					message.getNodes().get(message.getNodes().size() - 1).getTrees()[gPref]
							.setParent(node.getPastry().getAddress(), node.getTrees()[gPref].getLevel() + 1);
							node.getTrees()[gPref]
									.addChild(message.getNodes().get(message.getNodes().size() - 1)
											.getPastry().getAddress());

					// This grafts the collected path backwards: each entry takes the next one as
					// parent, one level deeper. For 4 entries, 3 joins this node, 2 joins 3, and 1
					// joins 2, and 0 joins 1.
					for (int index = message.getNodes().size() - 2; index >= 0; index--) {
						message.getNodes().get(index).getTrees()[gPref].setParent(
								message.getNodes().get(index + 1).getPastry().getAddress(),
								message.getNodes().get(index + 1).getTrees()[gPref].getLevel() + 1);
						message.getNodes().get(index + 1).getTrees()[gPref]
								.addChild(message.getNodes().get(index).getPastry().getAddress());
					}
					// Each accepted join uses one slot, but only under the resource check.
					node.getResources()[gPref]--;
					op.success(sender, key, gPref, message);
				} else {
					// With negative advertisement the message is rejected back to the sender
					// through Pastry; otherwise the join operation fails directly.
					if (ScribeConfig.SCRIBE_NEGATIVE_ADVERTISMENT) {
						node.getPastry().pastryReject(sender, msg);
					} else {
						op.fail(sender, pastryMessage, message);
					}
				}
			} else {
				// Without the resource check, any node already in the tree accepts, and capacity
				// is neither checked nor used.
				if (null == node.getTrees()[gPref].getParent() && false == node.getRoot()[gPref]) {
					if (ScribeConfig.SCRIBE_NEGATIVE_ADVERTISMENT) {
						node.getPastry().pastryReject(sender, msg);
					} else {
						op.fail(sender, pastryMessage, message);
					}
				} else {
					message.getNodes().get(message.getNodes().size() - 1).getTrees()[gPref].setParent(
							node.getPastry().getAddress(),
							node.getTrees()[gPref].getLevel() + 1);
					node.getTrees()[gPref].addChild(message.getNodes().get(message.getNodes().size() - 1)
							.getPastry().getAddress());
					for (int index = message.getNodes().size() - 2; index >= 0; index--) {
						message.getNodes().get(index).getTrees()[gPref].setParent(
								message.getNodes().get(index + 1).getPastry().getAddress(),
								message.getNodes().get(index + 1).getTrees()[gPref].getLevel() + 1);
						message.getNodes().get(index + 1).getTrees()[gPref]
								.addChild(message.getNodes().get(index).getPastry().getAddress());
					}
					op.success(sender, key, gPref, message);
				}
			}
			break;
		case LEAVE:
			// A leave counts only when the sender is a registered child, so repeated or unknown
			// leaves change nothing.
			if (node.getTrees()[gPref] == null || !node.getTrees()[gPref].hasChild(sender)) {
				break;
			}

			node.getTrees()[gPref].removeChild(sender);
			// Getting a free slot back after being full (0 to 1) calls pastryJoin before the count
			// goes up.
			if (node.getResources()[gPref] == 0) {
				node.getPastry().pastryJoin();
			}
			// Resources are returned even when the resource check is off.
			node.getResources()[gPref]++;
			break;
		default:
			break;
		}
	}

	/**
	 * Handler that is called by the Pastry while a message is being forwarded.
	 * Here is detected when a node will join or leave a group to reforward the
	 * corresponding message.
	 *
	 * @param sender  Sender
	 * @param msg     Message received
	 * @param key     Key of the message
	 * @param nextId  Next node in the path
	 * 
	 * @return  Return the next node in the path
	 */
	public PastryOverlayID pastryForward(TransportAddress sender, PastryMessage msg, PastryOverlayID key, PastryOverlayID nextId) {
		if (msg.getType() != PastryMessage.MessageType.FORWARD) {
			// don't mind anything but application messages here
			return nextId;
		}

		PastryForwardMessage pastryMessage = (PastryForwardMessage) msg;
		ScribeMessage message = (ScribeMessage) pastryMessage.getPayload();
		byte gPref = message.getGroup();
		switch (message.getType()) {
		case JOIN:
			ScribeJoin op = (ScribeJoin) message.getOperation();
			if (ScribeConfig.SCRIBE_RESOURCE_CHECK) {
				// A node that is not attached yet adds itself to the path, and the join goes on
				// to nextId.
				if (null == node.getTrees()[gPref].getParent() && false == node.getRoot()[gPref]) {
					if (node.getResources()[gPref] > 0) {
						message.getNodes().add(node);
					} else {
						if (ScribeConfig.SCRIBE_NEGATIVE_ADVERTISMENT) {
							node.getPastry().pastryReject(sender, msg);
						} else {
							op.fail(sender, pastryMessage, message);
						}
						// don't propagate further
						nextId = null;
					}
				} else {
					// A node already in the tree ends the join here whether it accepts or not;
					// accepting uses one slot, as on delivery.
					if (node.getResources()[gPref] > 0) {
						message.getNodes().get(message.getNodes().size() - 1).getTrees()[gPref]
								.setParent(node.getPastry().getAddress(), node.getTrees()[gPref].getLevel() + 1);
						node.getTrees()[gPref]
								.addChild(message.getNodes().get(message.getNodes().size() - 1).getPastry().getAddress());
						for (int index = message.getNodes().size() - 2; index >= 0; index--) {
							message.getNodes().get(index).getTrees()[gPref].setParent(
									message.getNodes().get(index + 1).getPastry().getAddress(),
									message.getNodes().get(index + 1).getTrees()[gPref].getLevel() + 1);
							message.getNodes().get(index + 1).getTrees()[gPref]
									.addChild(message.getNodes().get(index).getPastry().getAddress());
						}
						node.getResources()[gPref]--;
						op.success(sender, key, gPref, message);
					} else {
						if (ScribeConfig.SCRIBE_NEGATIVE_ADVERTISMENT) {
							node.getPastry().pastryReject(sender, msg);
						} else {
							op.fail(sender, pastryMessage, message);
						}
					}
					// don't propagate further
					nextId = null;
				}
			} else {
				// Without the resource check, an unattached node always extends the path and
				// passes the join on.
				if (null == node.getTrees()[gPref].getParent() && false == node.getRoot()[gPref]) {
					message.getNodes().add(node);
				} else {
					message.getNodes().get(message.getNodes().size() - 1).getTrees()[gPref].setParent(
							node.getPastry().getAddress(),
							node.getTrees()[gPref].getLevel() + 1);
					node.getTrees()[gPref].addChild(message.getNodes().get(message.getNodes().size() - 1)
							.getPastry().getAddress());
					for (int index = message.getNodes().size() - 2; index >= 0; index--) {
						message.getNodes().get(index).getTrees()[gPref].setParent(
								message.getNodes().get(index + 1).getPastry().getAddress(),
								message.getNodes().get(index + 1).getTrees()[gPref].getLevel() + 1);
						message.getNodes().get(index + 1).getTrees()[gPref]
								.addChild(message.getNodes().get(index).getPastry().getAddress());
					}
					op.success(sender, key, gPref, message);
					// don't propagate further
					nextId = null;
				}
			}
			break;
		default:
			break;
		}
		return nextId;
	}

	public void pastryNotifyId(TransportAddress sender, PastryOverlayID[] localIds, PastryOverlayID[] otherIds) {
	}

	public void pastryNotifyReject(TransportAddress sender, PastryMessage msg) {
		if (msg.getType() != PastryMessage.MessageType.FORWARD) {
			return;
		}

		PastryForwardMessage pastryMessage = (PastryForwardMessage) msg;
		ScribeMessage message = (ScribeMessage) pastryMessage.getPayload();
		DataCollector.CollectData(
				node.getPastry(), DataCollector.DataType.SCRIBE_REJECT, "Sender", sender,
				"Key", pastryMessage.getTargetId(),
				"Message", message.getType()
			);
		// When getReject is true, a JOIN fails at this node and a MULTICAST is dropped.
		if (message.getReject()) {
			switch (message.getType()) {
			case JOIN:
				((ScribeJoin) message.getOperation()).fail(node.getPastry().getAddress(), pastryMessage, message);
				break;
			case MULTICAST:
				break;
			default:
				break;
			}
		} else {
			// Otherwise one reject is used up and the payload is re-routed toward the same target,
			// with this node as sender.
			message.decReject();
			PastryForwardMessage pastryMsg = new PastryForwardMessage(pastryMessage.getInitiatorId(), (PastryOverlayID) node.getPastry().getOverlayID(), null, pastryMessage.getTargetId(), message, node.getPastry().getAddress());
			// If no route exists, the original message is rejected back to its initiator.
			if (!node.getPastry().pastryRoute(pastryMsg, pastryMessage.getTargetId())) {
				node.getPastry().pastryReject(pastryMessage.getInitiatorAddress(), pastryMessage);
			}		
		}
	}

}

package org.ixvanex.p2psim.overlay.mscribe;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.api.MPastryApplication;
import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mscribe.messages.MScribeMessage;
import org.ixvanex.p2psim.overlay.mscribe.operations.MScribeJoin;

/**
 * This class implements the methods for the {@link MPastryApplication}
 * 
 */
public class MScribeApplication implements MPastryApplication {

	private MScribeNode node;

	public MScribeApplication(MScribeNode node) {
		this.node = node;
	}

	/**
	 * Delivery of Scribe messages, if the message belong to the group then
	 * deliver/forward the message to that group, if not, remove resources
	 * 
	 * @param trsAddr Last transport address
	 * @param msg Scribe message
	 * @param other Key of the message
	 */
	public void mPastryDeliver(TransportAddress trsAddr, MPastryMessage msg,
			MPastryOverlayID other) {
		// Only FORWARD messages carry a Scribe payload; every other type is ignored.
		if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
			return;
		}
		MPastryForwardMessage m = (MPastryForwardMessage) msg;
		MScribeMessage scribe = (MScribeMessage) m.getPayload();
		// The group is taken from the target id's prefix, not from the payload.
		byte gPref = groupPrefix(m.getTargetId());

		switch (scribe.getType()) {
		case JOIN:
			if (containsPrefix(m.getTargetId())) {
				// This node holds an id of the group but has no parent and is not the root, so it
				// is not attached to the tree and cannot take children; the join is bounced.
				if (node.getTrees()[gPref].getParent() == null
						&& !node.getRoot()[gPref]) {

					node.getPastry().mPastryReject(trsAddr, msg);

				} else {

					// Attach the joiner: it becomes our child and we become its parent, then one
					// slot of this group's capacity is used before the operation is told it
					// succeeded.
					node.getTrees()[gPref].addChild(m.getInitiatorAddress());
					scribe.getNode().getTrees()[gPref]
							.setParent(node.getPastry().getAddress());

					node.getResources()[gPref]--;
					MScribeJoin op = (MScribeJoin) scribe.getOperation();
					op.success(trsAddr, other, gPref, scribe);
					// With no slots left, the group id is deactivated and leaves the overlay, so
					// later joins for this group are routed elsewhere.
					if (node.getResources()[gPref] == 0) {
						node.getPastry().deactivateId(gPref);
						node.getPastry().mPastryLeave(gPref);
					}

				}

			} else {

				// No local id has this group's prefix: drop the route entry for this group via the
				// sender, then bounce the join.
				node.getPastry().mPastryRemove(trsAddr, gPref);
				node.getPastry().mPastryReject(trsAddr, msg);

			}
			break;
		case MULTICAST:
			if (node.getTrees()[gPref] != null) {
				for (TransportAddress child : node.getTrees()[gPref]
						.getChildren()) {
					node.getPastry().mPastrySend(msg, child);
				}
			}
			break;
		case LEAVE:
			if (node.getTrees()[gPref] != null) {
				// Only a registered child may leave. The zero test runs before the increment, so
				// the id rejoins exactly when capacity goes from 0 to 1.
				if (node.getTrees()[gPref].hasChild(trsAddr)) {
					node.getTrees()[gPref].removeChild(trsAddr);
					if (node.getResources()[gPref] == 0) {
						node.getPastry().activateId(gPref);
						node.getPastry().mPastryJoin(gPref);
					}
					node.getResources()[gPref]++;
				}
			}
			break;
		}
	}

	/**
	 * Delivery of Scribe forward messages, if the message belong to the group
	 * then deliver message to that group, if not, then forward the message
	 * 
	 * @param trsAddr Last transport address
	 * @param msg Scribe message
	 * @param targetId Id of the target
	 * @param other Next id the message would be routed to
	 * @return new id of this message
	 */
	public MPastryOverlayID mPastryForward(TransportAddress trsAddr,
			MPastryMessage msg, MPastryOverlayID targetId, MPastryOverlayID other) {
		if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
			return other;
		}
		MPastryForwardMessage m = (MPastryForwardMessage) msg;
		MScribeMessage scribe = (MScribeMessage) m.getPayload();
		byte gPref = groupPrefix(m.getTargetId());

		switch (scribe.getType()) {
		case JOIN:
			// A tree member on the route absorbs the join instead of passing it on, with the same
			// bookkeeping as in mPastryDeliver.
			if (containsPrefix(m.getTargetId())) {

				if (node.getTrees()[gPref].getParent() != null
						|| node.getRoot()[gPref]) {

					node.getTrees()[gPref].addChild(m.getInitiatorAddress());

					scribe.getNode().getTrees()[gPref]
							.setParent(node.getPastry().getAddress());

					node.getResources()[gPref]--;

					MScribeJoin op = (MScribeJoin) scribe.getOperation();
					op.success(trsAddr, targetId, gPref, scribe);

					if (node.getResources()[gPref] == 0) {
						node.getPastry().deactivateId(gPref);
						node.getPastry().mPastryLeave(gPref);
					}

					// Returning null instead of the next hop id ends routing at this node.
					other = null;
				}

			} else if (m.getDestinationId() != null
					&& node.getPastry().isOtherId(m.getDestinationId())) {
				node.getPastry().mPastryRemove(trsAddr, gPref);
			}
			break;
		}
		return other;
	}

	/**
	 * Notify ids to this application
	 * 
	 * @param trsAddr Last transport address
	 * @param newLocalIds New local ids
	 * @param newOtherIds New other ids
	 */
	public void mPastryNotifyId(TransportAddress trsAddr,
			MPastryOverlayID[] newLocalIds, MPastryOverlayID[] newOtherIds) {
	}

	/**
	 * Rejection of a message
	 * 
	 * @param trsAddr Last transport address
	 * @param msg Scribe message
	 */
	public void mPastryNotifyReject(TransportAddress trsAddr, MPastryMessage msg) {
		if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
			return;
		}
		MPastryForwardMessage m = (MPastryForwardMessage) msg;
		MScribeMessage scribe = (MScribeMessage) m.getPayload();

		DataCollector.CollectData(node.getPastry(),
				DataCollector.DataType.SCRIBE_REJECT, "Sender", trsAddr, "Key",
				m.getTargetId(), "Message", scribe.getType());

		// When getReject is true the join fails; otherwise the reject count is decremented and the
		// join is routed again from this node with its current ids.
		if (scribe.getReject()) {
			
			switch (scribe.getType()) {
			case JOIN:
				MScribeJoin op = (MScribeJoin) scribe.getOperation();
				op
						.fail(node.getPastry().getAddress(), m, scribe);
				break;

			}
			
		} else {
			scribe.decReject();
			MPastryForwardMessage pastryMsg = new MPastryForwardMessage(m
					.getInitiatorIds(), node.getPastry().getLocalIds(), node
					.getPastry().getOtherIds(), null, m.getTargetId(), scribe,
					node.getPastry().getAddress());

			// If no route exists, the original message goes back to the initiator as a reject.
			if (!node.getPastry().mPastryRoute(pastryMsg, m.getTargetId())) {
				node.getPastry().mPastryReject(m.getInitiatorAddress(), m);
			}
		}
	}

	/**
	 * Get the group prefix from bits 2 and 3 of the first byte
	 */
	public static byte groupPrefix(MPastryOverlayID oid) {
		// Result is 0..3 even for negative bytes, since the mask drops sign bits. Example: first
		// byte 0x24 (0010 0100) >> 2 = 1001, & 0x03 = 1. Per-group arrays have only
		// MULTICAST_GROUPS entries.
		return (byte) ((oid.getBytes()[0] >> 2) & 0x03);
	}

	/**
	 * Test whether any local id has the group prefix of the given id
	 */
	public boolean containsPrefix(MPastryOverlayID oid) {
		MPastryOverlayID[] localIds = node.getPastry().getLocalIds();
		byte oidPrefix = groupPrefix(oid);

		for (byte index = 0; index < localIds.length; index++) {
			if (oidPrefix == groupPrefix(localIds[index])) {
				return true;
			}
		}
		return false;
	}
}

/*
 * Scribe logic that the Pastry layer calls back into, building a multicast tree per group on each
 * node, with the group picked from two bits of the target id. A JOIN is taken by the first node,
 * on the route or at delivery, that shares the group prefix and already belongs to the tree as
 * root or through a parent. That node adopts the joiner as a child, spends one unit of its group
 * capacity and reports success. Rejected joins are rerouted until the message's reject check fails
 * them. MULTICAST fans out to children and LEAVE gives capacity back.
 */
package org.ixvanex.p2psim.overlay.mscribe2;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.api.MPastryApplication;
import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mscribe2.messages.MScribeMessage;
import org.ixvanex.p2psim.overlay.mscribe2.operations.MScribeJoin;

/**
 * Scribe Application
 *
 */
public class MScribeApplication implements MPastryApplication {

    private MScribeNode node;

    public MScribeApplication(MScribeNode node) {
        this.node = node;
    }

    @Override
    public void mPastryDeliver(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key) {
        if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
            return;
        }
        MPastryForwardMessage pastryMessage = (MPastryForwardMessage) msg;
        MScribeMessage message = (MScribeMessage) pastryMessage.getPayload();

        byte gPref = groupPrefix(pastryMessage.getTargetId());

        switch (message.getType()) {
        case JOIN:
            if ((containsPrefix(pastryMessage.getTargetId()))) {
                // A node may adopt children only for a group it is already attached to, either as
                // that group's root or through a parent; otherwise it rejects the message back to
                // the sender.
                if ((node.getTrees()[gPref].getParent() != null) || (node.getRoot()[gPref])) {
                    node.getTrees()[gPref].addChild(pastryMessage.getInitiatorAddress());
                    // The joiner's tree for this group is set directly through the node reference
                    // carried in the message, one level below this node.
                    message.getNode().getTrees()[gPref].setParent(node.getPastry().getAddress(), node.getTrees()[gPref]
                            .getLevel() + 1);
                    node.getResources()[gPref]--;
                    MScribeJoin op = (MScribeJoin) message.getOperation();
                    op.success(sender, key, gPref, message);

                    // When capacity reaches zero, the node deactivates its id for this group and
                    // leaves that group's ring.
                    if (node.getResources()[gPref] == 0) {
                        node.getPastry().deactivateId(gPref);
                        node.getPastry().mPastryLeave(gPref);
                    }

                } else {
                    node.getPastry().mPastryReject(sender, msg);
                }
            } else {
                // The sender routed here although no local id shares the group prefix, so it is
                // told to remove this node for that group, and the message is rejected.
                node.getPastry().mPastryRemove(sender, gPref);
                node.getPastry().mPastryReject(sender, msg);
            }
            break;
        case MULTICAST:
            if (node.getTrees()[gPref] == null) {
                break;
            }
            for (TransportAddress child : node.getTrees()[gPref].getChildren()) {
                node.getPastry().mPastrySend(msg, child);
            }
            break;
        case LEAVE:
            // Leaves from anyone who is not a recorded child are ignored, so capacity cannot be
            // raised twice for one child.
            if ((node.getTrees()[gPref] == null) || (!node.getTrees()[gPref].hasChild(sender))) {
                break;
            }
            node.getTrees()[gPref].removeChild(sender);
            // Capacity at zero means the id was deactivated when the last slot was taken, so the
            // id is reactivated and the ring rejoined before the count rises.
            if (node.getResources()[gPref] == 0) {
                node.getPastry().activateId(gPref);
                node.getPastry().mPastryJoin(gPref);
            }
            node.getResources()[gPref]++;
            break;
        default:
            break;
        }
    }

    @Override
    public MPastryOverlayID mPastryForward(TransportAddress sender, MPastryMessage msg, MPastryOverlayID key,
            MPastryOverlayID nextId) {
        if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
            return nextId;
        }
        MPastryForwardMessage pastryMessage = (MPastryForwardMessage) msg;
        MScribeMessage message = (MScribeMessage) pastryMessage.getPayload();

        byte gPref = groupPrefix(pastryMessage.getTargetId());

        switch (message.getType()) {
        case JOIN:

            // This is the same acceptance rule as at delivery, applied at each hop so that a join
            // can stop at the first tree member sharing the prefix.
            if ((containsPrefix(pastryMessage.getTargetId()))) {
                if ((node.getTrees()[gPref].getParent() != null) || (node.getRoot()[gPref])) {
                    node.getTrees()[gPref].addChild(pastryMessage.getInitiatorAddress());
                    message.getNode().getTrees()[gPref].setParent(node.getPastry().getAddress(), node.getTrees()[gPref]
                            .getLevel() + 1);
                    node.getResources()[gPref]--;
                    ((MScribeJoin) message.getOperation()).success(sender, key, gPref, message);

                    if (node.getResources()[gPref] == 0) {
                        node.getPastry().deactivateId(gPref);
                        node.getPastry().mPastryLeave(gPref);
                    }

                    // The caller gets null instead of a next id, so this join is not passed on.
                    nextId = null;
                }
            } else {
                // A hop without the prefix tells the sender to drop it for this group only when
                // the message names a destination that this node lists among its other ids; in
                // every case the planned next hop is returned.
                if ((pastryMessage.getDestinationId() != null) && (node.getPastry().isOtherId(pastryMessage
                        .getDestinationId()))) {
                    node.getPastry().mPastryRemove(sender, gPref);
                }

            }
            break;
        default:
            break;
        }

        return nextId;
    }

    @Override
    public void mPastryNotifyId(TransportAddress sender, MPastryOverlayID[] localIds, MPastryOverlayID[] otherIds) {
    }

    @Override
    public void mPastryNotifyReject(TransportAddress sender, MPastryMessage msg) {
        if (msg.getType() != MPastryMessage.MessageType.FORWARD) {
            return;
        }
        MPastryForwardMessage pastryMessage = (MPastryForwardMessage) msg;
        MScribeMessage message = (MScribeMessage) pastryMessage.getPayload();

        DataCollector.CollectData(node.getPastry(), DataCollector.DataType.SCRIBE_REJECT, "Sender", sender, "Key",
                pastryMessage.getTargetId(), "Message", message.getType());

        // The same message object is wrapped again below, so its reject counter carries over
        // across every reroute of one join.
        if (message.getReject()) {
            switch (message.getType()) {
            case JOIN:
                ((MScribeJoin) message.getOperation()).fail(node.getPastry().getAddress(), pastryMessage, message);
                break;
            default:
                break;
            }
        } else {
            message.decReject();
            // The reroute keeps the initiator ids, advertises this node's local ids, other ids and
            // address, leaves the destination null and aims again at the original target.
            MPastryForwardMessage pastryMsg = new MPastryForwardMessage(pastryMessage.getInitiatorIds(), node
                    .getPastry().getLocalIds(), node.getPastry().getOtherIds(), null, pastryMessage.getTargetId(),
                    message, node.getPastry().getAddress());
            if (!node.getPastry().mPastryRoute(pastryMsg, pastryMessage.getTargetId())) {
                node.getPastry().mPastryReject(pastryMessage.getInitiatorAddress(), pastryMessage);
            }
        }
    }

    /**
     * The group index is bits 2 and 3 of the first id byte, giving 0 to 3. For example, 0x2C is
     * 00101100; shifting right by two and masking leaves 3. Sign extension of negative bytes is
     * cleared by the mask.
     */
    public static byte groupPrefix(MPastryOverlayID oid) {
        return (byte) (((int) oid.getBytes()[0] >> 2) & 0x03);
    }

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

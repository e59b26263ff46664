/*
 * Receives MPastry transport messages for one overlay node and dispatches each one by its type to
 * a handler that updates the node's contact table, routes join and forward traffic towards the
 * target ID, and answers the sender. Every handler first learns the sender's IDs (and, for routed
 * traffic, the initiator's IDs) as contacts before it acts. Routing follows one pattern: look up
 * the next contact for the target, ask the node's mPastryForward hook, then either schedule a
 * route operation or deliver locally. Container messages unpack into the same handlers with the
 * outer sender and communication ID. A remove operation is scheduled whenever a message names a
 * destination ID this node does not hold.
 */
package org.ixvanex.p2psim.overlay.mpastry2;

import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.transport.base.BaseMessageReceiver;

import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryContainerMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryJoinForwardMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryRejectMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryRemoveMessage;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryRemoveOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastryRouteOperation;
import org.ixvanex.p2psim.overlay.mpastry2.operations.MPastrySendOperation;
import org.ixvanex.p2psim.overlay.mscribe2.messages.MScribeMessage;

public class MPastryMessageHandler extends BaseMessageReceiver {
    /**
     * Owning overlay node: holds the contact table, local IDs, peer status, operation IDs and
     * statistics that all handlers read and change.
     */
    private MPastryOverlayNode node;

    public MPastryMessageHandler(MessageManager messageManager, MPastryOverlayNode node) {
        super(messageManager);
        this.node = node;
    }

    /**
     * Counts one message per transport delivery, so a container is counted once however many
     * messages it carries. Types not listed in the switch are ignored without a reply.
     */
    @Override
    public void receive(Message msg, TransportAddress senderAddr, int commId) {
        MPastryMessage message = (MPastryMessage) msg;
        node.incMessageCount();

        switch (message.getType()) {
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
        } // switch

    }

    /**
     * Handles a join request arriving directly from the joining peer. It answers with a join reply
     * on the same communication ID; the final flag tells the joiner whether routing stopped here.
     */
    public void receiveJoinRequest(MPastryMessage msg, TransportAddress senderAddr,
            int commId) {
        if (!node.isPeerConnected()) return;
        MPastryJoinRequestMessage message = (MPastryJoinRequestMessage) msg;
        // The lookup runs before the sender's IDs are added below, so the joiner's own IDs cannot
        // be picked as the next hop for its own request.
        MPastryOverlayContact nextContact = node.lookup(message.getTargetId());
        boolean finalMessage = true;
        //add sender contacts
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        // Forwards only if the next contact is on neither this node's network ID nor the
        // initiator's, so a request is never passed back to the joiner or to this node itself.
        if (null != nextContact && nextContact.getTransportAddress().getNetId() != node.
                getAddress().getNetId() && nextContact.getTransportAddress().getNetId() != message.
                getInitiatorAddress().getNetId()) {
            MPastryJoinForwardMessage forward = new MPastryJoinForwardMessage(message
                    .getInitiatorIds(), node.getLocalIds(), (MPastryOverlayID) nextContact.getOverlayID(),
                    message.getTargetId(), message.getInitiatorAddress(),
                    MPastryConfig.PASTRY_PORT);
            // A null result from mPastryForward keeps the message final, so it is delivered here.
            // A non-null result clears the final flag, and the forward message is sent by a route
            // operation.
            if (node.mPastryForward(senderAddr, forward, message.getTargetId(),
                    (MPastryOverlayID) nextContact.getOverlayID()) == null)
                finalMessage = true;
            else {
                finalMessage = false;
                MPastryRouteOperation op = new MPastryRouteOperation(node
                        .getNextOperationId(), messageManager, node, nextContact, forward);
                op.scheduleImmediately();
            }
        }
        if (finalMessage) node.mPastryDeliver(senderAddr, message, message.getTargetId());
        MPastryJoinReplyMessage reply = new MPastryJoinReplyMessage(node.getLocalIds(),
                message.getTargetId(), node.getContacts(), finalMessage,
                MPastryConfig.PASTRY_PORT);
        // The reply carries every contact this node knows, which the joiner adds to its own table.
        messageManager.sendReply(reply, senderAddr, commId);
    }

    /**
     * Handles join replies at the joining peer. It is not gated on the peer being connected,
     * because it is what moves a joining ID to connected.
     */
    public void receiveJoinReply(MPastryMessage msg, TransportAddress senderAddr, int commId) {
        MPastryJoinReplyMessage message = (MPastryJoinReplyMessage) msg;
        int idIndex = node.getIdIndex(message.getDestinationId());
        // Replies for an ID that is not local, or whose status is not joining, are dropped before
        // any contact is learned.
        if (idIndex == -1) return;
        if (node.getPeerStatus((byte) idIndex) != MPastryOverlayNode.PeerStatus.JOINING) //peer not joining
            return;
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        for (MPastryOverlayContact contact : message.getContacts()) {
            node.addContact(contact);
        }
        // Each reply counts as one hop. For example, a request forwarded twice produces three
        // replies (the first node, the second and the final one), so the hop count ends at 3.
        node.statJoin[idIndex].hopCount++;
        if (message.getFinal()) {
            //join completed
            node.setPeerStatus((byte) idIndex, MPastryOverlayNode.PeerStatus.CONNECTED);
            node.statJoin[idIndex].endTime = Scheduler.getScheduler().getCurrentTime();
            DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN,
                    "Group", idIndex,
                    "Start", node.statJoin[idIndex].startTime,
                    "End", node.statJoin[idIndex].endTime,
                    "Hops", node.statJoin[idIndex].hopCount);
        }
        // Asks the sender to drop a destination ID this node does not hold, so later traffic for
        // it stops coming here.
        if (!node.isLocalId(message.getDestinationId())) {
            //destination id is not local: tell the sender to remove it
            MPastryRemoveOperation op = new MPastryRemoveOperation(node
                    .getNextOperationId(), messageManager, node, message
                    .getDestinationId(), senderAddr);
            op.scheduleImmediately();
        }
    }

    /**
     * Handles a join request relayed by another node. This node answers the joining peer directly
     * and acknowledges the relaying sender.
     */
    public void receiveJoinForward(MPastryMessage msg, TransportAddress senderAddr,
            int commId) {
        if (!node.isPeerConnected()) return;
        MPastryJoinForwardMessage message = (MPastryJoinForwardMessage) msg;
        MPastryOverlayContact nextContact = node.lookup(message.getTargetId());
        boolean finalMessage = true;
        //add sender contacts
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        //add initiator contacts
        MPastryOverlayID[] initiatorIds = message.getInitiatorIds();
        for (byte i = 0; i < initiatorIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(initiatorIds[i],
                    message.getInitiatorAddress());
            node.addContact(contact);
        }
        // A null destination skips the check, so no remove is requested for it.
        if (message.getDestinationId() != null && !node.isLocalId(message.getDestinationId
                ())) {
            //destination id is not local: tell the sender to remove it
            MPastryRemoveOperation op = new MPastryRemoveOperation(node.
                    getNextOperationId(), messageManager, node, message.getDestinationId(),
                    senderAddr);
            op.scheduleImmediately();
        }

        if (null != nextContact && nextContact.getTransportAddress().getNetId() != node.
                getAddress().getNetId() && nextContact.getTransportAddress().getNetId() != message.
                getInitiatorAddress().getNetId()) {
            MPastryJoinForwardMessage forward = new MPastryJoinForwardMessage(message
                    .getInitiatorIds(), node.getLocalIds(), (MPastryOverlayID) nextContact.getOverlayID(),
                    message.getTargetId(), message.getInitiatorAddress(),
                    MPastryConfig.PASTRY_PORT);
            if (node.mPastryForward(senderAddr, forward, message.getTargetId(),
                    (MPastryOverlayID) nextContact.getOverlayID()) == null)
                finalMessage = true;
            else {
                finalMessage = false;
                MPastryRouteOperation op = new MPastryRouteOperation(node
                        .getNextOperationId(), messageManager, node, nextContact, forward);
                op.scheduleImmediately();
            }
        }
        MPastryJoinReplyMessage joinReply = new MPastryJoinReplyMessage(
                node.getLocalIds(),
                message.getTargetId(), node.getContacts(), finalMessage,
                MPastryConfig.PASTRY_PORT);
        // The join reply goes to the initiator's address through a separate send operation, not to
        // the relaying sender, because the joiner is not the transport peer on this communication.
        MPastrySendOperation joinOp = new MPastrySendOperation(node
                .getNextOperationId(), messageManager, node, message
                .getInitiatorAddress(), joinReply);
        joinOp.scheduleImmediately();
        // Delivery happens after the join reply has been scheduled, and only when no onward route
        // was taken.
        if (finalMessage) node.mPastryDeliver(senderAddr, message, message.getTargetId());
        // The acknowledgement tells the relaying node whether the destination ID it used is still
        // local here.
        MPastryAcknowledgeMessage reply = new MPastryAcknowledgeMessage(message
                .getDestinationId(), node.isLocalId(message.getDestinationId()),
                MPastryConfig.PASTRY_PORT);
        messageManager.sendReply(reply, senderAddr, commId);
    }

    /**
     * Applies a remove message: learns the sender, deletes the listed IDs, then adds the
     * replacement contacts.
     */
    private void receiveRemove(MPastryMessage msg, TransportAddress senderAddr, int commId) {
        if (!node.isPeerConnected()) return;
        MPastryRemoveMessage message = (MPastryRemoveMessage) msg;
        //add sender contacts
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        // Removal runs before the additions, so an ID that is both removed and supplied as a
        // contact ends up present.
        for (int i = 0; i < message.getRemoveIds().length; i++) {
            node.removeContact(message.getRemoveIds()[i]);
        }
        MPastryOverlayContact[] contacts = message.getContacts();
        for (int i = 0; i < contacts.length; i++) {
            // Null entries in the contact array are skipped.
            if (contacts[i] != null) node.addContact(contacts[i]);
        }
    }

    /**
     * Handles a rejection by learning the sender, requesting removal of a stale destination ID,
     * and passing the rejected message to the node's reject hook.
     */
    private void receiveReject(MPastryMessage msg, TransportAddress senderAddr, int commId) {
        if (!node.isPeerConnected()) return;
        MPastryRejectMessage message = (MPastryRejectMessage) msg;
        //add sender contacts
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        if (message.getDestinationId() != null && !node.isLocalId(message.getDestinationId
                ())) {
            //destination id is not local: tell the sender to remove it
            MPastryRemoveOperation op = new MPastryRemoveOperation(node.
                    getNextOperationId(), messageManager, node, message.getDestinationId(),
                    senderAddr);
            op.scheduleImmediately();
        }
        node.mPastryNotifyReject(senderAddr, message.getRejectedMessage());
    }

    /**
     * Unpacks the bundled messages in order, using the container's sender and communication ID for
     * each. Nested containers recurse.
     */
    private void receiveContainer(MPastryMessage msg, TransportAddress senderAddr, int commId) {
        MPastryContainerMessage message = (MPastryContainerMessage) msg;
        for (MPastryMessage mPastryMessage : message.getMessages()) {
            switch (mPastryMessage.getType()) {
                case JOIN_REQUEST:
                    receiveJoinRequest(mPastryMessage, senderAddr, commId);
                    break;
                case JOIN_REPLY:
                    receiveJoinReply(mPastryMessage, senderAddr, commId);
                    break;
                case JOIN_FORWARD:
                    receiveJoinForward(mPastryMessage, senderAddr, commId);
                    break;
                case REMOVE:
                    receiveRemove(mPastryMessage, senderAddr, commId);
                    break;
                case REJECT:
                    receiveReject(mPastryMessage, senderAddr, commId);
                    break;
                case CONTAINER:
                    receiveContainer(mPastryMessage, senderAddr, commId);
                    break;
                case FORWARD:
                    receiveForward(mPastryMessage, senderAddr, commId);
                    break;
            } // switch
        }
    }

    /**
     * Routes a forward message one hop further towards its target, or delivers it here.
     */
    private void receiveForward(MPastryMessage msg, TransportAddress senderAddr, int commId) {
        if (!node.isPeerConnected()) return;
        MPastryForwardMessage message = (MPastryForwardMessage) msg;
        //add sender contacts
        MPastryOverlayID[] senderIds = message.getSenderIds();
        for (byte i = 0; i < senderIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(senderIds[i], senderAddr);
            node.addContact(contact);
        }
        //add initiator contacts
        MPastryOverlayID[] initiatorIds = message.getInitiatorIds();
        for (byte i = 0; i < initiatorIds.length; i++) {
            MPastryOverlayContact contact = new MPastryOverlayContact(initiatorIds[i],
                    message.getInitiatorAddress());
            node.addContact(contact);
        }
        //remove other ids
        for (int i = 0; i < message.getOtherIds().length; i++) {
            node.removeContact(message.getOtherIds()[i]);
        }
        if (message.getDestinationId() != null && !node.isLocalId(message.getDestinationId
                ())) {
            //destination id is not local: tell the sender to remove it
            MPastryRemoveOperation op = new MPastryRemoveOperation(node.
                    getNextOperationId(), messageManager, node, message.getDestinationId(),
                    senderAddr);
            op.scheduleImmediately();
        }
        MPastryOverlayContact nextContact = node.lookup(message.getTargetId());
        boolean finalMessage = true;
        // The payload must be an MScribeMessage. Its hop count is raised before the routing
        // decision, so a message delivered here also counts this hop.
        MScribeMessage scribeMessage = (MScribeMessage) message.getPayload();
        scribeMessage.incHop(); //add hop
        // The next contact is compared to this node's address by reference, not by network ID as
        // in the join path.
        if (null != nextContact && nextContact.getTransportAddress() != node.getAddress
                ()) {
            MPastryForwardMessage forward = new MPastryForwardMessage(message
                    .getInitiatorIds(), node.getLocalIds(), node.getOtherIds(),
                    (MPastryOverlayID) nextContact.getOverlayID(),
                    message.getTargetId(), message.getPayload(),
                    message.getInitiatorAddress());
            // The final flag is cleared as soon as a next contact other than this node is found,
            // whatever mPastryForward returns. The route operation is scheduled only for a
            // non-null result.
            finalMessage = false;
            if (node.mPastryForward(senderAddr, forward, message.getTargetId(),
                    (MPastryOverlayID) nextContact.getOverlayID()) != null) {
                MPastryRouteOperation op = new MPastryRouteOperation(node
                        .getNextOperationId(), messageManager, node, nextContact, forward);
                op.scheduleImmediately();
            }

        }
        if (finalMessage) node.mPastryDeliver(senderAddr, message, message.getTargetId());
        MPastryAcknowledgeMessage reply = new MPastryAcknowledgeMessage(message
                .getDestinationId(), node.isLocalId(message.getDestinationId()),
                MPastryConfig.PASTRY_PORT);
        messageManager.sendReply(reply, senderAddr, commId);
    }
}

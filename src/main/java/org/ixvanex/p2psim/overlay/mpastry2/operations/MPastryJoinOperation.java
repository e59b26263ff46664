/*
 * Joins one group of a node, selected by indexId, to the overlay. execute requires the group to be
 * disconnected and resets its join statistics. If the bootstrap manager reports no agent for the
 * node's address, it connects the group at once; otherwise it sends a join request to a bootstrap
 * address. A reply on the current communication id adds contacts and finishes the operation, and
 * message timeouts resend up to MAX_ATTEMPTS. notifyEventHandler activates the node's bootstrap
 * agent on success, or resets the group to disconnected on failure, and then raises the join
 * event.
 */
package org.ixvanex.p2psim.overlay.mpastry2.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.transport.Message;
import de.dortario.kom.p2psim.api.transport.MessageManager;
import de.dortario.kom.p2psim.api.transport.MessageReceiver;
import de.dortario.kom.p2psim.api.transport.ServiceCategory;
import de.dortario.kom.p2psim.api.transport.TransportAddress;
import de.dortario.kom.p2psim.impl.network.base.ServiceCategoryImpl;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryBootstrapManager;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;

public class MPastryJoinOperation extends Operation implements MessageReceiver {

    private MessageManager messageManager;
    private MPastryOverlayNode node;
    /**
     * Counts message timeouts during the current join and decides when retries stop.
     */
    private byte attempts;
    /**
     * Id of the latest join request. A reply with any other id fails the operation.
     */
    private int commId;
    private byte indexId;
    private TransportAddress bootstrapAddr;

    public MPastryJoinOperation(int opId, MessageManager messageManager, MPastryOverlayNode node, byte indexId) {
        super(opId);
        this.node = node;
        this.messageManager = messageManager;
        this.indexId = indexId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute() {
        if (node.getPeerStatus(indexId) != MPastryOverlayNode.PeerStatus.DISCONNECTED) {
            operationFinished(false);
            return;
        }

        // Statistics for this group restart here, so the times and hop count cover only this join.
        node.statJoin[indexId].startTime = Scheduler.getScheduler().getCurrentTime();
        node.statJoin[indexId].hopCount = 0;

        // With no bootstrap agent for this address, the group connects without exchanging any
        // message.
        if (!MPastryBootstrapManager.getInstance().existsBootstrapAgent(node.getAddress())) {
            node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.CONNECTED);
            operationFinished(true);
        } else {
            this.node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.JOINING);
            // Reset before the first send so that the retry limit counts from zero.
            this.attempts = 0;
            // Scheduled before the first send, so the whole join, retries included, has one
            // overall time limit.
            scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
            connect();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void notifyEventHandler(boolean success) {
        OverlayEvent event;
        if (success) {
            event = new OverlayEvent(OverlayEvent.Type.JOIN_SUCCEEDED, null, node, getOperationID());
            MPastryBootstrapManager.getInstance().activateAgent(node.getAddress());
        } else {
            // Returns the group to DISCONNECTED, the state execute requires before it will start
            // another join.
            node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.DISCONNECTED);
            event = new OverlayEvent(OverlayEvent.Type.JOIN_FAILED, null, node, getOperationID());
        }

        node.notifyHandlers(event);
    }

    /**
     * {@inheritDoc}
     */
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
        // Every delivered message is counted, including one that ends up failing the join.
        node.incMessageCount();
        // A late reply to an earlier attempt carries an outdated commId and falls through to
        // failure.
        if (this.commId == commId) {
            MPastryMessage message = (MPastryMessage) msg;
            if (message.getType() == MPastryMessage.MessageType.JOIN_REPLY) {
                MPastryJoinReplyMessage replyMessage = (MPastryJoinReplyMessage) msg;
                MPastryOverlayID[] senderIds = replyMessage.getSenderIds();
                MPastryOverlayContact contact;
                // Each sender id becomes a contact at the address the reply came from, because the
                // reply lists ids but not a transport address.
                for (byte index = 0; index < senderIds.length; index++) {
                    contact = new MPastryOverlayContact(senderIds[index], senderAddr);
                    node.addContact(contact);
                }
                for (MPastryOverlayContact newContact : replyMessage.getContacts()) {
                    node.addContact(newContact);
                }
                node.statJoin[indexId].hopCount++;
                // Only a final reply marks the group connected and records the join statistics. A
                // non-final reply keeps the group JOINING but still ends the operation as
                // successful.
                if (replyMessage.getFinal()) {
                    node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.CONNECTED);
                    node.statJoin[indexId].endTime = Scheduler.getScheduler().getCurrentTime();
                    DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN,
                            "Group", indexId,
                            "Start", node.statJoin[indexId].startTime,
                            "End", node.statJoin[indexId].endTime,
                            "Hops", node.statJoin[indexId].hopCount);
                } else {
                    this.node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.JOINING);
                }
                operationFinished(true);
                return;
            }
        }

        // Reached for a mismatched commId or for any type other than JOIN_REPLY.
        operationFinished(false);
    }

    @Override
    public void messageTimeoutOccured(int commId) {
        // The counter is incremented before the comparison, so MAX_ATTEMPTS limits total sends.
        // For example, with a limit of 3, the first two timeouts raise it to 1 and 2 and resend,
        // and the third fails the join after three requests.
        if (++this.attempts < MPastryConfig.MAX_ATTEMPTS) {
            connect();
        } else {
            operationFinished(false);
        }
    }

    private void connect() {
        // A bootstrap address is requested again on every attempt instead of reusing the previous
        // one.
        bootstrapAddr = MPastryBootstrapManager.getInstance().getBootstrapAddress();
        // A null address means no bootstrap is available, so the join fails at once without
        // retrying.
        if (null == bootstrapAddr) {
            operationFinished(false);
            return;
        }
        MPastryMessage msg = new MPastryJoinRequestMessage(this.node.getOverlayID(indexId),
                this.node.getLocalIds(), node.getAddress(), MPastryConfig.PASTRY_PORT);
        ServiceCategory udp = new ServiceCategoryImpl(false, false);
        // The new commId replaces the previous one, so receive accepts only the reply to the
        // newest request.
        commId = messageManager.sendMessage(msg, bootstrapAddr, udp, this, MPastryConfig.MESSAGE_TIMEOUT);

    }

    @Override
    public String toString() {
        // Prints only the operation id.
        return String.valueOf(getOperationID());
    }
}

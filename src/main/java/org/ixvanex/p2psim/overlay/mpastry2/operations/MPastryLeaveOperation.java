/*
 * Leaves the overlay for a connected node. execute records a start time, schedules a timeout, and
 * sends a remove message to each known contact, mapping each communication id to its contact. Each
 * acknowledgement on a mapped id adds contacts for its sender ids, drops the sender's contact if
 * the answer is negative, and removes that contact from the pending list. Once the list is empty
 * the operation succeeds. notifyEventHandler records an end time, raises an
 * other-operation-finished event and deactivates the node's bootstrap agent.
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

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryBootstrapManager;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryAcknowledgeMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryMessage;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryRemoveMessage;

public class MPastryLeaveOperation extends Operation implements MessageReceiver {

    private MessageManager messageManager;
    private MPastryOverlayNode node;
    private long statsStartTime,  statsEndTime;
    /**
     * Contacts still owing an acknowledgement. They are taken from the node when the operation is
     * constructed, not when it executes.
     */
    private List<MPastryOverlayContact> contacts;
    /**
     * Maps each remove message's communication id to the contact it went to, so an acknowledgement
     * can be matched to its pending entry.
     */
    private Map<Integer, MPastryOverlayContact> commIds;

    public MPastryLeaveOperation(int opId, MessageManager messageManager, MPastryOverlayNode node) {
        super(opId);
        this.messageManager = messageManager;
        this.node = node;
        this.contacts = this.node.getContacts();
        this.commIds = new HashMap<Integer, MPastryOverlayContact>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void execute() {
        // Only a connected node can leave. Otherwise the operation fails without sending anything.
        if (!this.node.isPeerConnected()) {
            operationFinished(false);
            return;
        }

        statsStartTime = Scheduler.getScheduler().getCurrentTime();
        // Limits how long the operation waits for acknowledgements. If any never arrive, the
        // timeout fails the operation.
        scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
        process();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void notifyEventHandler(boolean success) {
        // The success flag is never read here, so the same event and agent deactivation follow
        // either outcome.
        statsEndTime = Scheduler.getScheduler().getCurrentTime();

        OverlayEvent event = new OverlayEvent(OverlayEvent.Type.OTHER_OPERATION_FINISHED, null, node, getOperationID());
        node.notifyHandlers(event);
        MPastryBootstrapManager.getInstance().deactivateAgent(node.getAddress());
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
        node.incMessageCount();
        // Messages on unknown ids are counted and otherwise ignored, but they still reach the
        // empty-list check below.
        if (this.commIds.containsKey(commId)) {
            MPastryMessage replyMessage = (MPastryMessage) msg;
            if (replyMessage.getType() == MPastryMessage.MessageType.ACKNOWLEDGE) {
                MPastryAcknowledgeMessage ackMessage = (MPastryAcknowledgeMessage) replyMessage;
                MPastryOverlayID[] senderIds = ackMessage.getSenderIds();
                MPastryOverlayContact contact;
                // Each sender id becomes a contact at the acknowledging address, because the
                // message carries ids but not a transport address.
                for (byte index = 0; index < senderIds.length; index++) {
                    contact = new MPastryOverlayContact(senderIds[index], senderAddr);
                    node.addContact(contact);
                }
                // A negative acknowledgement also removes the sender's contact from the node.
                if (!ackMessage.getPositive()) {
                    node.removeContact(ackMessage.getSenderId());
                }
                // commIds.remove returns the contact the message went to, which is then struck
                // from the pending list. A repeated acknowledgement on the same id no longer
                // matches.
                this.contacts.remove(this.commIds.remove(commId));
            }
        }

        // Checked after every received message, so the last expected acknowledgement ends the
        // operation successfully.
        if (this.contacts.isEmpty()) {
            operationFinished(true);
        }
    }

    @Override
    public void messageTimeoutOccured(int commId) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private void process() {
        MPastryMessage msg;
        MPastryOverlayID[] localIds = this.node.getLocalIds();
        MPastryOverlayID[] otherIds = this.node.getOtherIds();
        // Built once and shared by every remove message: entry i holds the node's lookup result
        // for other id i.
        MPastryOverlayContact[] newContacts = new MPastryOverlayContact[otherIds.length];
        for (byte index = 0; index < otherIds.length; index++) {
            newContacts[index] = this.node.lookup(otherIds[index]);
        }
        int commId;
        // One fresh remove message per pending contact, each recording its own commId so the
        // acknowledgement can be matched later.
        for (MPastryOverlayContact contact : this.contacts) {
            msg = new MPastryRemoveMessage(localIds, otherIds, newContacts);
            ServiceCategory udp = new ServiceCategoryImpl(false, false);
            commId = messageManager.sendMessage(msg, contact.getTransportAddress(), udp);
            this.commIds.put(commId, contact);
        }
        // With no contact nothing is sent and no acknowledgement can come.
        if (this.contacts.isEmpty()) {
            operationFinished(true);
        }
    }
}

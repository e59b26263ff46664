/*
 * Runs one join for a single overlay ID of a node, selected by indexId. execute requires the peer
 * to be DISCONNECTED and records the join start time. It then either connects at once or sets
 * JOINING, arms the operation timeout and has connect send a join request to a bootstrap address.
 * Replies arrive in receive, which adds the sender and the returned contacts and ends the
 * operation, while message timeouts resend until the attempt limit. notifyEventHandler turns the
 * outcome into a JOIN_SUCCEEDED or JOIN_FAILED event and resets the status to DISCONNECTED on
 * failure.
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

import org.ixvanex.p2psim.overlay.mpastry.MPastryBootstrapManager;
import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayContact;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayNode;
import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryJoinReplyMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryJoinRequestMessage;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryMessage;

/**
 * Makes a join attempt from the MPastry peer to the known bootstrap. The Node
 * remains on the JOINING state during the operation's execution. In case of
 * success it will change the status to a CONNECTED state. If the join is not
 * successful the peer is set to the DISCONNECTED state.
 */
public class MPastryJoinOperation extends Operation implements MessageReceiver {

	private MessageManager messageManager;

	private MPastryOverlayNode node;

	/**
	 * Count of message timeouts so far; reset in execute and compared with
	 * MPastryConfig.MAX_ATTEMPTS.
	 */
	private byte attempts;

	/**
	 * Communication ID of the latest join request; a reply is accepted only if it carries this ID.
	 */
	private int commId;

	/**
	 * Selects which of the node's overlay IDs, peer statuses and join statistics this operation
	 * uses.
	 */
	private byte indexId;

	private TransportAddress bootstrapAddr;

	public MPastryJoinOperation(int opId, MessageManager messageManager, MPastryOverlayNode node, byte indexId) {
		super(opId);
		this.node = node;
		this.messageManager = messageManager;
		this.indexId = indexId;
	}

	@Override
	protected void execute() {
		// A peer that is JOINING or CONNECTED would get a second join for the same index, so the
		// operation fails at once.
		if (node.getPeerStatus(indexId) != MPastryOverlayNode.PeerStatus.DISCONNECTED) {
			// if the node is not disconnected then it is already joining
			// or connected
			operationFinished(false);
			return;
		}
		// initialize join statistics
		node.statJoin[indexId].startTime = Scheduler.getScheduler().getCurrentTime();
		node.statJoin[indexId].hopCount = 0;

		// When the bootstrap manager reports no agent for this node's address, nothing is sent:
		// the node is marked CONNECTED and the operation succeeds immediately.
		if (!MPastryBootstrapManager.getInstance().existsBootstrapAgent(node.getAddress())) {
			node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.CONNECTED);
			operationFinished(true);
		} else {
			node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.JOINING);
			attempts = 0;
			// The operation timeout is set once for all resends together, so it can end the join
			// before MAX_ATTEMPTS message timeouts have passed.
			scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
			connect();
		}
	}

	@Override
	protected void notifyEventHandler(boolean success) {
		OverlayEvent event;
		if (success) {
			event = new OverlayEvent(OverlayEvent.Type.JOIN_SUCCEEDED, null, node, getOperationID());
			// The node's address is activated with the bootstrap manager only after a successful
			// join.
			MPastryBootstrapManager.getInstance().activateAgent(node.getAddress());
		} else {
			// Failure returns the peer status to DISCONNECTED, so a later join can pass the check
			// in execute.
			node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.DISCONNECTED);
			event = new OverlayEvent(OverlayEvent.Type.JOIN_FAILED, null, node, getOperationID());
		}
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

	public void receive(Message msg, TransportAddress senderAddr, int commId) {
		// Every delivered message is counted, including ones that then end the join as a failure.
		node.incMessageCount();

		// connect overwrites commId on each resend, so a late reply to an earlier request no
		// longer matches; such messages, and any type other than JOIN_REPLY, fall through to the
		// failure at the end.
		if (this.commId == commId) {
			MPastryMessage message = (MPastryMessage) msg;
			if (message.getType() == MPastryMessage.MessageType.JOIN_REPLY) {
				MPastryJoinReplyMessage replyMessage = (MPastryJoinReplyMessage) msg;

				// add the sender to the contact list
				MPastryOverlayID[] senderIds = replyMessage.getSenderIds();
				// Each sender ID is paired with the address the reply came from, because the reply
				// carries IDs but no sender address.
				for (byte index = 0; index < senderIds.length; index++) {
					MPastryOverlayContact contact = new MPastryOverlayContact(
							senderIds[index], senderAddr);
					node.addContact(contact);
				}

				// add the contact list from the reply message to the node
				for (MPastryOverlayContact contact : replyMessage.getContacts()) {
					node.addContact(contact);
				}

				// Each reply counts as one hop, so a final first reply records hops = 1.
				node.statJoin[indexId].hopCount++;
				// A non-final reply still finishes the operation successfully but leaves the
				// status JOINING instead of CONNECTED.
				if (replyMessage.getFinal()) {
					node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.CONNECTED);
					// join statistics are updated
					node.statJoin[indexId].endTime = Scheduler.getScheduler().getCurrentTime();
					DataCollector.CollectData(node, DataCollector.DataType.PASTRY_STAT_JOIN,
							"Group", indexId,
							"Start", node.statJoin[indexId].startTime,
							"End", node.statJoin[indexId].endTime,
							"Hops", node.statJoin[indexId].hopCount);
				} else {
					// the node is still JOINING until it receives a final
					// reply
					node.setPeerStatus(indexId, MPastryOverlayNode.PeerStatus.JOINING);
				}
				operationFinished(true);
				return;
			}
		}

		operationFinished(false);
	}

	public void messageTimeoutOccured(int commId) {
		// attempts is incremented before the test: with MAX_ATTEMPTS = 3 the first and second
		// timeouts resend and the third ends the join, giving three requests in all.
		if (++attempts < MPastryConfig.MAX_ATTEMPTS) {
			connect();
		} else {
			operationFinished(false);
		}
	}

	private void connect() {
		// The bootstrap address is fetched again on each call, so a resend may go to a different
		// bootstrap than the one before.
		bootstrapAddr = MPastryBootstrapManager.getInstance()
				.getBootstrapAddress();
		// Without a bootstrap address the join fails instead of sending.
		if (null == bootstrapAddr) {
			operationFinished(false);
			return;
		}
		MPastryJoinRequestMessage msg = new MPastryJoinRequestMessage(
				node.getOverlayID(indexId), node.getLocalIds(),
				node.getAddress(), MPastryConfig.PASTRY_PORT);
		ServiceCategory udp = new ServiceCategoryImpl(false, false);
		// Passing this operation and MESSAGE_TIMEOUT routes a reply to receive and a lost reply to
		// messageTimeoutOccured.
		commId = messageManager.sendMessage(msg, bootstrapAddr, udp, this,
				MPastryConfig.MESSAGE_TIMEOUT);
	}

	@Override
	public String toString() {
		return String.valueOf(getOperationID());
	}
}

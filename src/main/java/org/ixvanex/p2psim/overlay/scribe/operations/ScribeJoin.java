package org.ixvanex.p2psim.overlay.scribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;
import de.dortario.kom.p2psim.api.transport.TransportAddress;

import org.ixvanex.p2psim.overlay.pastry.PastryConfig;
import org.ixvanex.p2psim.overlay.pastry.PastryOverlayID;
import org.ixvanex.p2psim.overlay.pastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.pastry.messages.PastryForwardMessage;
import org.ixvanex.p2psim.overlay.scribe.ScribeBootstrapManager;
import org.ixvanex.p2psim.overlay.scribe.ScribeConfig;
import org.ixvanex.p2psim.overlay.scribe.ScribeNode;
import org.ixvanex.p2psim.overlay.scribe.messages.ScribeMessage;

public class ScribeJoin extends Operation {

	private ScribeNode node;
	private byte group;
	private int retry;

	public ScribeJoin(int opId, ScribeNode node, byte group) {
		super(opId);
		this.node = node;
		this.group = group;
		// Extra attempts after the first join; each fail() spends one.
		this.retry = ScribeConfig.MAX_RETRY;
	}

	@Override
	protected void execute() {
		DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN, "Group", group, "GroupId", ScribeBootstrapManager.getInstance().getGroupId(group));
		// A node that has not been initialised has no Pastry id to join with.
		if (this.node.getPastry().getOverlayID() == null) {
			return;
		}

		executeJoin();
	}

	protected void executeJoin() {
		if (this.node.scribeJoin(this.group, this)) {
			this.scheduleOperationTimeout(PastryConfig.OPERATION_TIMEOUT);
		} else {
			// The group is not created yet or no route was found: no retry can help.
			retry = 0;
			this.fail(null, null, null);
		}
	}

	@Override
	protected void notifyEventHandler(boolean success) {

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
		this.operationFinished(false);
	}

	public void success(TransportAddress sender, PastryOverlayID key, byte gPref, ScribeMessage message) {
		DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN_SUCCESS,
			"Child", this.node.getPastry().getAddress(),
			"Sender", sender,
			"Key", key,
			"Prefix", gPref,
			"Message", message.getType(),
			"Hops", message.getHop());

		this.operationFinished(true);
	}

	/**
	 * Each failure spends one retry and sends the join again. When none are left, the node leaves
	 * Pastry and the operation finishes unsuccessfully.
	 */
	public void fail(TransportAddress sender, PastryForwardMessage pastryMessage, ScribeMessage message) {
		if (retry > 0) {
			DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_RETRY);
			retry--;
			executeJoin();
		} else {
			DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN_FAIL);
			this.node.getPastry().pastryLeave(this.group);
			this.operationFinished(false);
		}
	}
}

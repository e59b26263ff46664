/*
 * Operation that joins its node to one multicast group and retries on failure. execute logs the
 * attempt and hands off to executeJoin, which asks the node to send the join and arms a timeout.
 * The outcome then arrives through success, fail or the timeout. fail re-runs executeJoin while
 * retries remain; once they run out, it logs the failure, leaves the group's Pastry ring and
 * finishes unsuccessfully.
 */
package org.ixvanex.p2psim.overlay.mscribe.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mpastry.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mscribe.MScribeBootstrapManager;
import org.ixvanex.p2psim.overlay.mscribe.MScribeConfig;
import org.ixvanex.p2psim.overlay.mscribe.MScribeNode;
import org.ixvanex.p2psim.overlay.mscribe.messages.MScribeMessage;

public class MScribeJoin extends Operation {

	private MScribeNode node;
	private byte group;
	private int retry;
	
	public MScribeJoin(int opId, MScribeNode node, byte group) {
		super(opId);
		this.node = node;
		this.group = group;
		this.retry = MScribeConfig.MAX_RETRY;
	}

	@Override
	protected void execute() {
		
		DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN, "Group", group, "GroupId", MScribeBootstrapManager.getInstance().getGroupId(group));
		MPastryOverlayID[] ids = this.node.getPastry().getAllIds();
		// While the first overlay id is still null, nothing is sent, no timeout is armed and the
		// operation is not finished here.
		if (ids[0] == null) {
			return;
		}
		
		executeJoin();
	}
	
	protected void executeJoin() {
		if (this.node.mScribeJoin(this.group, this)) {
			this.scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT);
		} else {
			// If the node could not send the join, the retry count is cleared so that fail goes
			// straight to its final-failure branch instead of retrying.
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
	
	public void success(Object sender, Object key, Object gPref, MScribeMessage message) {
		DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN_SUCCESS,
			"Child", this.node.getPastry().getAddress(),
			"Sender", sender,
			"Key", key,
			"Prefix", gPref,
			"Message", message.getType(),
			"Hops", message.getHop());
		
		this.operationFinished(true);
	}
	
	public void fail(Object sender, MPastryForwardMessage pastryMessage, MScribeMessage message) {
		if (retry > 0) {
			DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_RETRY);
			retry--;
			executeJoin();
		} else {
			DataCollector.CollectData(this.node.getPastry(), DataCollector.DataType.SCRIBE_JOIN_FAIL);
			this.node.getPastry().mPastryLeave(this.group);
			this.operationFinished(false);
		}
	}
}

/*
 * Joins a multicast group as a simulator operation that finishes through callbacks. execute logs
 * the attempt and, once the node's overlay has an ID, asks the node to send the join. The node
 * later calls success or fail with this operation. Failures are retried up to the configured count
 * before the overlay group is left, and an operation timeout ends the join unsuccessfully.
 */
package org.ixvanex.p2psim.overlay.mscribe2.operations;

import de.dortario.kom.p2psim.api.application.Operation;

import org.ixvanex.p2psim.overlay.mpastry2.MPastryConfig;
import org.ixvanex.p2psim.overlay.mpastry2.MPastryOverlayID;
import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector;
import org.ixvanex.p2psim.overlay.mpastry2.data.DataCollector.DataType;
import org.ixvanex.p2psim.overlay.mpastry2.messages.MPastryForwardMessage;
import org.ixvanex.p2psim.overlay.mscribe2.MScribeBootstrapManager;
import org.ixvanex.p2psim.overlay.mscribe2.MScribeConfig;
import org.ixvanex.p2psim.overlay.mscribe2.MScribeNode;
import org.ixvanex.p2psim.overlay.mscribe2.messages.MScribeMessage;

public class MScribeJoin extends Operation {

	private MScribeNode node;
	private byte group;
	private int retry;
	
	public MScribeJoin(int opId, MScribeNode node, byte group) {
		super(opId);
		this.node = node;
		this.group = group;
		retry = MScribeConfig.MAX_RETRY;
	}
	
	@Override
	protected void execute() {
		DataCollector.CollectData(node.getPastry(), DataType.SCRIBE_JOIN, "Group", group, "GroupId", MScribeBootstrapManager.getInstance().getGroupId(group));
		
		MPastryOverlayID nodeIds[] = node.getPastry().getAllIds();
		// Nothing is sent while the node has no first overlay ID.
		if (nodeIds[0] == null) return;
		executeJoin();
	}

	protected void executeJoin(){
		if (node.mScribeJoin(group, this)){
			// Schedule timeout for operation
			scheduleOperationTimeout(MPastryConfig.OPERATION_TIMEOUT); 
		} else {
			// Setting retry to zero before calling fail sends a refused join straight to the final
			// failure branch instead of asking again.
			retry = 0;
			fail(null, null, null);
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
		operationFinished(false);
	}

	public void success(Object sender, Object key, Object gPref, MScribeMessage message){
		DataCollector.CollectData(node.getPastry(), DataType.SCRIBE_JOIN_SUCCESS, "Child", node.getPastry().getAddress(), "Sender", sender, "Key", key, "Prefix", gPref, "Message", message.getType(), "Hops", message.getHop());
		operationFinished(true);
	}
	
	public void fail(Object sender, MPastryForwardMessage pastryMessage, MScribeMessage message){
		// Because retry starts at MAX_RETRY, a join can be tried MAX_RETRY plus one times, and
		// each retry re-runs executeJoin, which schedules another timeout. For example, MAX_RETRY
		// of 2 allows attempts at retry 2, 1 and 0 before the join gives up.
		if (retry > 0){
			DataCollector.CollectData(node.getPastry(), DataType.SCRIBE_RETRY);
			retry--;
			executeJoin();
		} else {
			DataCollector.CollectData(node.getPastry(), DataType.SCRIBE_JOIN_FAIL);
			node.getPastry().mPastryLeave(group);
			operationFinished(false);
		}
	}
	
}

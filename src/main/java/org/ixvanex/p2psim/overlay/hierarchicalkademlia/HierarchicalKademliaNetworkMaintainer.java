package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayEvent;
import de.dortario.kom.p2psim.api.overlay.OverlayEventHandler;
import de.dortario.kom.p2psim.api.overlay.OverlayMessageCategory;
import de.dortario.kom.p2psim.api.simengine.Scheduler;
import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;
import de.dortario.kom.p2psim.api.transport.MessageManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaOperation;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaRefreshOperation;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations.HierarchicalKademliaRepublishOperation;

/**
 * This maintainer is responsible for the HashTable and Routing tables maintenance.
 * For the HashTable that includes entries republishing. For the Routing table
 * that includes bucket refreshing.
 *
 * <p>
 * The Maintainer and its operations send messages using a {@link MessageManager}
 * instance.
 *
 * <p>
 * To initiate an operation, a simulation event is scheduled. When the specified
 * p2psim-time has been reached, the operation is created and started.
 * <p>
 * The Operations
 * <ul>
 *  <li>HierarchicalKademliaRepublishOperation</li>
 *  <li>HierarchicalKademliaRefreshOperation</li>
 * </ul>
 */
public class HierarchicalKademliaNetworkMaintainer implements SimulationEventHandler, OverlayEventHandler {

    /**
     * Reference to the owning {@link HierarchicalKademliaOverlayNode}.
     */
    private HierarchicalKademliaOverlayNode node;


    /**
     * Reference to the {@link MessageManager}
     */
    private MessageManager messageManager;


    /**
     * Map of references to currently running maintenance operations, keyed by
     * operation ID.
     */
    private Map<Integer, HierarchicalKademliaOperation> operations;


    /**
     * Using the <code>HierarchicalKademliaNetworkMaintainer</code> class for processing events, these types
     * define the different types of events used.
     */
    enum Type {
        /** triggers HierarchicalKademliaRefreshOperation to be scheduled and executed */
        REFRESH,
        /** triggers HierarchicalKademliaRepublishOperation to be scheduled and executed */
        REPUBLISH,
    }


    /**
     * The constructor requires the reference to the related HierarchicalKademliaOverlayNode
     *
     * @param node The Overlay Node of this NetworkMaintainer
     * @param messageManager The message manager used by the operations
     */
    public HierarchicalKademliaNetworkMaintainer(HierarchicalKademliaOverlayNode node, MessageManager messageManager) {
        // The maintainer registers itself with the node in the constructor, so it receives overlay
        // events from creation on.
        this.node = node;
        this.messageManager = messageManager;

        // set up map for maintenance operations
        operations = new HashMap<Integer, HierarchicalKademliaOperation>();

        // register maintainer as overlayEventHandler
        this.node.registerEventHandler(this);
    }


    /**
     * This method catches finished operations and removes them from the map of
     * operations. Otherwise, garbage will remain in the memory. Events of
     * operations not in the map are passed to all running operations.
     */
    @Override
    public void eventOccurred(OverlayEvent overlayEvent) {

        // A null event is ignored.
        if (null == overlayEvent) {
            return;
        }

        // Only finished-operation events are handled; every other overlay event type is ignored.
        if (overlayEvent.getType() == OverlayEvent.Type.OTHER_OPERATION_FINISHED) {
            int id = overlayEvent.getOperationID();
            if (operations.containsKey(id)) {
                // Removing finished operations keeps the map from growing with every refresh and
                // republish cycle.
                operations.remove(id);

            } else {
                // the finished operation has not been started by the maintainer,
                // so pass the event to the running operations.
                Iterator<HierarchicalKademliaOperation> iterator = operations.values().iterator();
                // Events for operations the maintainer did not start go to every running
                // maintenance operation; each decides whether the event concerns it.
                while (iterator.hasNext()) {
                    HierarchicalKademliaOperation operation = iterator.next();
                    operation.processEvent(overlayEvent);
                }
            }
        }
    }


    /**
     * This method catches events thrown by the simulation engine. According to the event's data
     * one of the following methods is invoked:
     * <ul>
     *  <li><code>refreshBuckets()</code></li>
     *  <li><code>hourlyRepublish()</code></li>
     * </ul>
     */
    @Override
    public void eventOccurred(SimulationEvent se) {
        // The event data must be a Type; other data throws ClassCastException, and null throws
        // NullPointerException in the switch.
        Type type = (Type) se.getEventData();
        switch (type) {
            case REFRESH:
                // A refresh does not reschedule itself; each refresh needs its own triggerRefresh
                // call.
                refreshBuckets();
                break;
            case REPUBLISH:
                hourlyRepublish();
                break;
        }
    }


    /**
     * This method creates and schedules a refresh operation which attempts to fill
     * the routing table, if the node is present.
     *
     * Once the refresh operation has finished, it must be removed from the map of operations
     * in order not to cause any memory overflow.
     */
    private void refreshBuckets() {

        // A node that is not present skips the refresh without any retry.
        if (node.getPeerStatus().equals(HierarchicalKademliaOverlayNode.PeerStatus.PRESENT)) {

            // instantiate refresh operation
            HierarchicalKademliaRefreshOperation refreshOp = new HierarchicalKademliaRefreshOperation(node.getNextOperationID(),
                    node, OverlayMessageCategory.MAINTENANCE, messageManager);

            // register this operation as an OverlayEventHandler
            registerOperationAsOverlayEventHandler(refreshOp);

            // schedule and run operation
            refreshOp.scheduleImmediately();
        }
    }


    /**
     * This method creates and schedules a republishing operation instance, if the
     * node is present, and schedules the next call after the republish interval
     * defined in {@link HierarchicalKademliaConfig}.
     * Once the republish operation has finished, it must be removed from the map
     * of operations in order not to cause any memory overflow.
     */
    private void hourlyRepublish() {

        // If the node is not present when this fires, no next republish is scheduled, so the cycle
        // stops until triggerRepublish is called again.
        if(node.getPeerStatus().equals(HierarchicalKademliaOverlayNode.PeerStatus.PRESENT)) {

            // instantiate republish operation
            HierarchicalKademliaRepublishOperation republishOp = new HierarchicalKademliaRepublishOperation(node.getNextOperationID(),
                    node, OverlayMessageCategory.MAINTENANCE, messageManager);

            // register this operation as an OverlayEventHandler
            registerOperationAsOverlayEventHandler(republishOp);

            // schedule and run operation
            republishOp.scheduleImmediately();

            // determine when the next hourly republish process should take place.
            long nextHourlyRepublish = Scheduler.getScheduler().getCurrentTime() + HierarchicalKademliaConfig.REPUBLISH_INTERVAL;

            // schedule next hourly republish
            Scheduler.getScheduler().scheduleEvent(
                    Type.REPUBLISH,
                    nextHourlyRepublish,
                    this,
                    SimulationEvent.Type.TIMEOUT_EXPIRED);
        }
    }


    /**
     * This method schedules the first republish process one republish interval
     * (defined in HierarchicalKademliaConfig as REPUBLISH_INTERVAL) after the current time.
     */
    public void triggerRepublish() {

        // determine when the next hourly republish process should take place.
        long timeNextRepublish = Scheduler.getScheduler().getCurrentTime() + HierarchicalKademliaConfig.REPUBLISH_INTERVAL;

        // schedule next hourly republish
        Scheduler.getScheduler().scheduleEvent(
                Type.REPUBLISH,
                timeNextRepublish,
                this,
                SimulationEvent.Type.TIMEOUT_EXPIRED);

    }


    /**
     * This method schedules a {@link HierarchicalKademliaRefreshOperation}
     * at the current time.
     */
    public void triggerRefresh() {
        // Scheduled at the current time through the scheduler, so the refresh runs as a separate
        // event rather than inside this call.
        Scheduler.getScheduler().scheduleEvent(
                Type.REFRESH,
                Scheduler.getScheduler().getCurrentTime(),
                this,
                SimulationEvent.Type.TIMEOUT_EXPIRED);

    }


    /**
     * Stores the operation in the map of running operations, so that its
     * finished event can be recognized.
     *
     * @param operation the instantiated operation to be processed.
     */
    private void registerOperationAsOverlayEventHandler(HierarchicalKademliaOperation operation) {
        // Callers register before scheduleImmediately, so the operation is already in the map when
        // its finished event arrives and is removed rather than forwarded.
        operations.put(operation.getOperationID(), operation);
    }

}

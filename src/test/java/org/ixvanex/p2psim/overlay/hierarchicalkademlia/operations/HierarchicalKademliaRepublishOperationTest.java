/*
 * Checks that a republish leaves no operation behind. The republish interval is set to 60000 and
 * one node joins alone. The run is stopped at 90000, and the network maintainer's private
 * operations map is read through reflection, which must be empty once the republish and its
 * refresh have ended.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.operations;

import static org.junit.Assert.assertEquals;

import de.dortario.kom.p2psim.impl.network.simple.SimpleNetworkFactory;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;

import java.lang.reflect.Field;
import java.util.Map;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaConfig;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaNetworkMaintainer;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayID;
import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;
import org.junit.Test;

public class HierarchicalKademliaRepublishOperationTest {

    @Test
    public void aRepublishEndsOnceItsRefreshHasEnded() throws Exception {
        HierarchicalKademliaConfig.REPUBLISH_INTERVAL = 60000;
        HierarchicalKademliaOverlayNode node = new HierarchicalKademliaOverlayNode(0,
                new HierarchicalKademliaOverlayID(1, 1), null, (short) 400,
                new SimpleNetworkFactory().newMessageManager(), true);
        // A join with no arguments, given to a lone node.
        node.createOperation("join", new String[0]).scheduleImmediately();
        CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
        // One republish, at 60 s; the next would come at 120 s.
        scheduler.setFinishAt(90000);
        scheduler.start();
        // The field is private, so a rename makes getDeclaredField throw NoSuchFieldException.
        Field running = HierarchicalKademliaNetworkMaintainer.class.getDeclaredField("operations");
        running.setAccessible(true);
        assertEquals(0, ((Map<?, ?>) running.get(node.getNetworkMaintainer())).size());
    }
}

/*
 * Checks the arrival and leave times that DataInput generates, and that DataCollector ignores data
 * recorded before the end of the transient period.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dortario.kom.p2psim.api.simengine.SimulationEvent;
import de.dortario.kom.p2psim.api.simengine.SimulationEventHandler;
import de.dortario.kom.p2psim.impl.simengine.CalendarScheduler;

import org.junit.Test;

public class DataInputTest {

    @Test
    public void transientPeersArriveEvenlyAndLaterPeersArriveAndLeaveAfterTheTransient() {
        // 30 min in all, 5 min transient, 20 transient peers, NB(4, 0.127) per 300 s.
        DataInput input = new DataInput(30, 5, 20, 4, 0.127, 10, 0.5);
        // The total is read back from DataCollector's static state, which constructing DataInput
        // has set.
        int total = DataCollector.getPeersTotal();
        // 4 × 0.873 / 0.127 ≈ 27.5 arrivals per 300 s, and over the 1500 s of the remaining 25
        // minutes that gives about 137.5. Adding the 20 transient peers and rounding up gives 158.
        assertEquals((int) Math.ceil(20 + 4 * 0.873 / 0.127 / 300 * 25 * 60), total);
        for (int i = 0; i < 20; i++) {
            // 300000 ms of transient time divided among 20 peers puts arrivals 15000 ms apart: 0,
            // 15000, …, 285000.
            assertEquals(i * 15000L, input.getPeerArrival(i));
        }
        long previous = input.getPeerArrival(19);
        for (int i = 20; i < total; i++) {
            // Later arrivals never go backwards, starting from peer 19's time.
            assertTrue(input.getPeerArrival(i) >= previous);
            previous = input.getPeerArrival(i);
        }
        for (int i = 0; i < total; i++) {
            long leave = input.getPeerLeave(i);
            // −1 means the peer never leaves; any real leave time is at or after 300000, the end
            // of the transient period, and not before its own arrival.
            assertTrue(leave == -1 || (leave >= 300000 && leave >= input.getPeerArrival(i)));
        }
        // An index one past the last peer yields −1 for both arrival and leave.
        assertEquals(-1, input.getPeerArrival(total));
        assertEquals(-1, input.getPeerLeave(total));
    }

    @Test
    public void entriesBeforeTheTransientTimeAreNotCounted() {
        DataCollector.CollectInit("target/transient", 30, 5, 20, 4, 4, 0.127, 10, 0.5);
        CalendarScheduler scheduler = CalendarScheduler.getCalendarScheduler();
        // The event at 299999 falls just before the 5-minute transient period ends, while 300000
        // and 600000 fall at or after it.
        for (long time : new long[] {299999, 300000, 600000}) {
            scheduler.scheduleEvent(null, time, new SimulationEventHandler() {
                public void eventOccurred(SimulationEvent se) {
                    DataCollector.CollectData(null, DataCollector.DataType.OPERATION_JOIN_SUCCESS);
                }
            }, SimulationEvent.Type.TIMEOUT_EXPIRED);
        }
        scheduler.start();
        // Only the two events at or after 300000 are counted.
        assertEquals(2, DataCollector.getNumOpJoinSuccess());
    }
}

/*
 * Builds MainInputData twenty times from scripted interval distributions and checks that each of
 * the two cluster peers makes exactly one lookup, and that each looks up a key suffix stored at an
 * earlier time by some node in cluster 0.
 */
package org.ixvanex.p2psim.ui.hierarchicalkademlia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

import org.ixvanex.p2psim.ui.distribution.Distribution;
import org.junit.Test;

public class MainInputDataTest {

    /** Hands out the given intervals in order. */
    private static Distribution intervals(final double... values) {
        // generate() and getMean() give only the first value, while generate(num) gives every
        // value regardless of num.
        return new Distribution() {
            public void configure() {
            }

            public double generate() {
                return values[0];
            }

            public double[] generate(int num) {
                // Returns a copy, so a caller that changes the array cannot change what later
                // calls return.
                return values.clone();
            }

            public double getMean() {
                return values[0];
            }
        };
    }

    @Test
    public void aLookupTakesAKeyStoredBeforeIt() {
        // Repeated so the ordering must hold on every construction, not just once.
        for (int run = 0; run < 20; run++) {
            // Joins at 0, 10 and 20; stores at 100, 15 and 25; the two cluster peers look up at
            // 120 and 26.
            MainInputData data = new MainInputData((byte) 32, 1, 2, 1, (byte) 0, (byte) 0, intervals(0, 10, 10), null,
                    intervals(100, 5, 5), intervals(1, 105, 1), 1, 1);
            // Maps each stored key suffix to its store time, and a later store of the same suffix
            // overwrites the earlier one.
            Map<BigInteger, Long> stored = new HashMap<BigInteger, Long>();
            for (int node = 0; node <= 2; node++) {
                for (MainInputData.OperationInfo op : data.getNodeInfo(0, node).operations) {
                    if (op.opType == MainInputData.OperationType.STORE) {
                        stored.put(op.opParamSuffix, op.time);
                    }
                }
            }
            int lookups = 0;
            // Only nodes 1 and 2 are checked for lookups, while all three nodes are searched for
            // stores.
            for (int node = 1; node <= 2; node++) {
                for (MainInputData.OperationInfo op : data.getNodeInfo(0, node).operations) {
                    if (op.opType == MainInputData.OperationType.LOOKUP) {
                        lookups++;
                        // A lookup of a suffix that was never stored fails here with a
                        // NullPointerException when the null is unboxed.
                        assertTrue(stored.get(op.opParamSuffix) < op.time);
                    }
                }
            }
            assertEquals(2, lookups);
        }
    }
}

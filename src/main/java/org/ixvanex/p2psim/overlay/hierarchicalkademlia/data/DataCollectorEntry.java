/*
 * Holds one recorded event for the data collector: a timestamp, the node, a type, and seven
 * name/value slots that readers fetch by slot index.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia.data;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.HierarchicalKademliaOverlayNode;

/**
 * One recorded event: when and where it happened, its type, and up to seven named values. An
 * unused slot has the empty name "" and the value null.
 */
public class DataCollectorEntry {

        private final long timestamp;
        private final HierarchicalKademliaOverlayNode node;
        private final DataCollector.DataType type;
        private final String[] names;
        private final Object[] values;

        public DataCollectorEntry(long timestamp, HierarchicalKademliaOverlayNode node, DataCollector.DataType type, String name1,
                        Object value1, String name2, Object value2, String name3, Object value3, String name4, Object value4, String name5,
                        Object value5, String name6, Object value6, String name7, Object value7) {
                this.timestamp = timestamp;
                this.node = node;
                this.type = type;
                // The seven name/value arguments fill two parallel arrays in argument order, so
                // name1 and value1 share slot 0 and name7 and value7 share slot 6.
                this.names = new String[] { name1, name2, name3, name4, name5, name6, name7 };
                this.values = new Object[] { value1, value2, value3, value4, value5, value6, value7 };
        }

        public long getTimestamp() {
                return timestamp;
        }

        public HierarchicalKademliaOverlayNode getNode() {
                return node;
        }

        public DataCollector.DataType getType() {
                return type;
        }

        /**
         * @param slot 0 to 6
         */
        public String getName(int slot) {
                // A slot outside 0 to 6 throws ArrayIndexOutOfBoundsException.
                return names[slot];
        }

        public Object getValue(int slot) {
                // Indexed the same way as getName: getValue(2) returns value3, and a slot outside
                // 0 to 6 also throws.
                return values[slot];
        }
}

package org.ixvanex.p2psim.ui.hierarchicalkademlia;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

import org.ixvanex.p2psim.overlay.hierarchicalkademlia.data.DataCollector;

/**
 * Class that transforms the simulator output to knowledge that can be consumed by the main GUI.
 */
public class MainOutputData {

    /**
     * Simulator output related to a specific node event.
     */
    public class NodeEvent {
        /**
         * names[i] labels data[i], and formatEvent relies on the two arrays lining up.
         */
        public long timestamp;
        public DataCollector.DataType type;
        public String[] names;
        public Object[] data;
        public NodeEvent(long timestamp, DataCollector.DataType type, String[] names, Object[] data) {
            this.timestamp = timestamp;
            this.type = type;
            this.data = data;
            this.names = names;
        }
    }

    /**
     * Simulator output related to a specific node.
     */
    public class NodeOutput {
        public MainInputData.NodeInfo info;
        public List<NodeEvent> events;
        public NodeOutput(MainInputData.NodeInfo info) {
            this.info = info;
            events = new ArrayList<NodeEvent>();
        }
    }

    /**
     * Operations table model for a specific node.
     */
    private class OperationsTableModel extends AbstractTableModel {

       private NodeOutput node;
       private String[] columnNames = {"Time", "Type", "Param ID Prefix", "Param ID Suffix",
                                       "Param Value"};

       public OperationsTableModel(int clusterIndex, int nodeIndex) {
           if (0 == nodeIndex) {
               // Node index 0 is the cluster's super node, which is kept apart in superNodes.
               node = superNodes[clusterIndex];
           } else {
               node = clusterNodes[clusterIndex][nodeIndex - 1];
           }
       }

        public int getRowCount() {
            return node.info.operations.size();
        }

        public int getColumnCount() {
            // Must equal columnNames.length. This table is per node, so it has no node ID columns.
            return 5;
        }

        public String getColumnName(int col) {
            return columnNames[col];
        }

        public Object getValueAt(int rowIndex, int columnIndex) {
            MainInputData.OperationInfo op = node.info.operations.get(rowIndex);
            switch (columnIndex) {
                case 0: return MainInputData.formatTime(op.time);
                case 1: return op.opType.toString().toUpperCase();
                case 2: return op.opParamPrefix != null ? op.opParamPrefix.toString(16).toUpperCase() : "";
                case 3: return op.opParamSuffix != null ? op.opParamSuffix.toString(16).toUpperCase() : "";
                case 4: return op.opParamData != null ? op.opParamData.toString() : "";
            }
            return "";
        }
    }

    /**
     * Tree model for a node's output data.
     */
    private class TreeModel extends DefaultTreeModel {
        /**
         * A plain DefaultTreeModel over the given root. Each tree update installs a new one.
         */
        public TreeModel(TreeNode treeNode) {
            super(treeNode);
        }
    }

    /**
     * Listener for updating node output trees after operations table selections.
     */
    private class OperationsTableListener implements ListSelectionListener {
        private NodeOutput node;
        private JTree tree;
        public OperationsTableListener(JTree tree, int clusterIndex, int nodeIndex) {
            this.tree = tree;
            if (0 == nodeIndex) {
               node = superNodes[clusterIndex];
            } else {
               node = clusterNodes[clusterIndex][nodeIndex - 1];
            }
        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
             // TODO: the tree is not showing the whole information of each event
            ListSelectionModel selection = (ListSelectionModel)e.getSource();
            // An empty selection, for example after the model is replaced, hides the tree.
            if (selection.isSelectionEmpty()) {
                tree.setVisible(false);
            } else {
                int opIndex = selection.getMinSelectionIndex();
                // Table rows map one to one onto operations, so the selected row is the operation
                // index.
                MainInputData.OperationInfo op = node.info.operations.get(opIndex);

                // Find the matching node event
                NodeEvent event = null;
                String kind = "OPERATION_"
                        + (op.opType == MainInputData.OperationType.LOOKUP ? "VALUE_LOOKUP" : op.opType);
                for (int index = 0; index < node.events.size(); index++) {
                    NodeEvent iter = node.events.get(index);
                    // The operation's own entries are recorded when it runs or ends, at or after its
                    // time; the routing table and inner lookups record others in between.
                    if (iter.timestamp >= op.time && iter.type.name().startsWith(kind)) {
                        event = iter;
                        break;
                    }
                }

                // Without a matching event, a LEAVE gets its own note and every other type is
                // reported as not executed.
                if (null == event) {
                    // TODO: Try to find the most relevant event(s) for the selected operation
                    if (op.opType == MainInputData.OperationType.LEAVE) {
                        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode(
                            "(the LEAVE operation was silently executed and no simulation events are available)"
                        );
                        tree.setModel(new TreeModel(rootNode));
                    } else {
                        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode(
                                "(this operation was not executed)"
                        );
                        tree.setModel(new TreeModel(rootNode));
                    }

                } else {
                    // The root label reads event.data[0], so a matched event needs at least one
                    // data entry.
                    DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode(
                            MainInputData.formatTime(event.timestamp) + " > "
                            + op.opType.toString() + " Operation=" + event.data[0]
                    );
                    lastNode = rootNode;
                    tree.setModel(new TreeModel(rootNode));

                    // TODO: Try to find the most relevant event(s) for the selected operation
                    if (op.opType == MainInputData.OperationType.JOIN) {
                        for (int index = node.events.indexOf(event);
                             index < node.events.size(); index++) {
                        }
                    } else if (op.opType == MainInputData.OperationType.LOOKUP) {
                        for (int index = node.events.indexOf(event);
                             index < node.events.size(); index++) {
                            NodeEvent iter = node.events.get(index);
                        }
                    } else if (op.opType == MainInputData.OperationType.STORE) {
                        for (int index = node.events.indexOf(event);
                             index < node.events.size(); index++) {
                            NodeEvent iter = node.events.get(index);
                        }
                    }
                }

                tree.setVisible(true);
            }
        }
    }

    private MainInputData inputData;
    private NodeOutput[] superNodes;
    private NodeOutput[][] clusterNodes;
    private Map<BigInteger,Integer> prefixMap;
    private List<Map<BigInteger,Integer>> suffixMap;
    private List<NodeEvent> iters;

    private OperationsTableListener lastOperationsTableListener;

    /**
     * Builds the output data given the simulation input data.
     */
    public MainOutputData(MainInputData inputData) {
        this.inputData = inputData;
        superNodes = new NodeOutput[inputData.getNumClusters()];
        // Regular nodes are stored without the super node, so node index n (n at least 1) lives at
        // column n - 1. With 3 nodes per cluster, node indices 1 to 3 use columns 0 to 2.
        clusterNodes = new NodeOutput[inputData.getNumClusters()][inputData.getNumNodesPerCluster()];
        // TreeMap compares BigInteger keys by value, so an ID built elsewhere with the same value
        // still finds its entry.
        prefixMap = new TreeMap<BigInteger,Integer>();
        suffixMap = new ArrayList<Map<BigInteger,Integer>>(getNumNodesPerCluster() + 1);
        iters = new ArrayList<NodeEvent>();

        for (int clusterIndex = 0; clusterIndex < inputData.getNumClusters(); clusterIndex++) {
            superNodes[clusterIndex] = new NodeOutput(inputData.getNodeInfo(clusterIndex, 0));
            Map<BigInteger,Integer> map = new TreeMap<BigInteger,Integer>();
            // This is a per-cluster map from node ID suffix to node index, with 0 for the super
            // node. A duplicate suffix keeps the later index.
            map.put(inputData.getNodeInfo(clusterIndex, 0).nodeIdSuffix, 0);
            for (int index = 0; index < inputData.getNumNodesPerCluster(); index++) {
                clusterNodes[clusterIndex][index] = new NodeOutput(
                        inputData.getNodeInfo(clusterIndex, index + 1)
                );
                map.put(inputData.getNodeInfo(clusterIndex, index + 1).nodeIdSuffix, index + 1);
            }
            // Clusters are found by their super node's prefix only. If two super nodes share a
            // prefix, the later cluster replaces the earlier one in the map.
            prefixMap.put(inputData.getNodeInfo(clusterIndex, 0).nodeIdPrefix, clusterIndex);
            // Maps are appended in cluster order, so suffixMap.get(clusterIndex) returns that
            // cluster's map.
            suffixMap.add(map);
        }
    }

    public int getNumClusters() {
        return inputData.getNumClusters();
    }

    public int getNumNodesPerCluster() {
        return inputData.getNumNodesPerCluster();
    }

    public MainInputData.NodeInfo getNodeInfo(int clusterIndex, int nodeIndex) {
        // Index 0 is the super node, and other indices are shifted down by one into clusterNodes.
        if (0 == nodeIndex) {
            return superNodes[clusterIndex].info;
        }
        return clusterNodes[clusterIndex][nodeIndex - 1].info;
    }

    /**
     * Adds new simulation data to this output set.
     */
    public void addData(BigInteger prefix, BigInteger suffix, long timestamp,
                        DataCollector.DataType type, String[] names, Object[] data) {
        // Data whose prefix or suffix matches no known node is dropped without notice.
        Integer clusterIndex = prefixMap.get(prefix);
        if (null == clusterIndex) {
            return;
        }
        Integer nodeIndex = suffixMap.get(clusterIndex).get(suffix);
        if (null == nodeIndex) {
            return;
        }

        NodeEvent event = new NodeEvent(timestamp, type, names, data);
        // Every accepted event also goes into iters, in arrival order across all nodes.
        iters.add(event);
        if (0 == nodeIndex) {
            // Each node keeps its events in the order addData was called.
            superNodes[clusterIndex].events.add(event);
        } else {
            clusterNodes[clusterIndex][nodeIndex - 1].events.add(event);
        }
    }

    /**
     * Sets up the table that displays the operations performed by a node.
     */
    public void setNodeOperationsTable(JTable table, JTree tree, int clusterIndex, int nodeIndex) {
        table.setModel(new OperationsTableModel(clusterIndex, nodeIndex));
        // With single selection, getMinSelectionIndex in the listener is the one selected row.
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        // Remove the old listener and add a new one for the specified cluster/node
        if (null != lastOperationsTableListener) {
            // Only the most recent listener is tracked, and it is removed from the given table's
            // selection model. setModel keeps the selection model, so without this the previous
            // node's listener would keep firing on the new rows.
            table.getSelectionModel().removeListSelectionListener(lastOperationsTableListener);
        }
        lastOperationsTableListener = new OperationsTableListener(tree, clusterIndex, nodeIndex);
        table.getSelectionModel().addListSelectionListener(lastOperationsTableListener);
    }

    /**
     * Sets up the tree that displays the requests received by a node.
     */
    public void setNodeRequestsTree(JTree tree, int clusterIndex, int nodeIndex) {
        NodeOutput nodeOutput;
        if (0 == nodeIndex) {
            nodeOutput = superNodes[clusterIndex];
        } else {
            nodeOutput = clusterNodes[clusterIndex][nodeIndex - 1];
        }

       // TODO: match received and sent messages in a meaningful way
        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode("Received requests");
        lastNode = rootNode;
        tree.setModel(new TreeModel(rootNode));
        for (NodeEvent event: nodeOutput.events) {
        }
    }

    /**
     * Sets up the tree that displays the routing table changes of a node.
     */
    public void setNodeRoutingTableTree(JTree tree, int clusterIndex, int nodeIndex) {
        NodeOutput nodeOutput;
        if (0 == nodeIndex) {
            nodeOutput = superNodes[clusterIndex];
        } else {
            nodeOutput = clusterNodes[clusterIndex][nodeIndex - 1];
        }

       // TODO: filter out the routing table changes in a meaningful way
        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode("Routing table changes");
        lastNode = rootNode;
        for (NodeEvent event: nodeOutput.events) {
            if (event.type == DataCollector.DataType.ROUTING_TREE_STATS) {
                rootNode.add(new DefaultMutableTreeNode(formatEvent(event)));
            }
        }
        tree.setModel(new TreeModel(rootNode));
    }

    /**
     * Sets up the tree that displays the hash table changes of a node.
     */
    public void setNodeHashTableTree(JTree tree, int clusterIndex, int nodeIndex) {
        NodeOutput nodeOutput;
        if (0 == nodeIndex) {
            nodeOutput = superNodes[clusterIndex];
        } else {
            nodeOutput = clusterNodes[clusterIndex][nodeIndex - 1];
        }

       // TODO: filter out the hash table changes in a meaningful way
        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode("Hash table changes");
        lastNode = rootNode;
        tree.setModel(new TreeModel(rootNode));
    }

    /**
     * Sets up the tree that displays the maintenance operations related to a node.
     */
    public void setNodeMaintenanceTree(JTree tree, int clusterIndex, int nodeIndex) {
        NodeOutput nodeOutput;
        if (0 == nodeIndex) {
            nodeOutput = superNodes[clusterIndex];
        } else {
            nodeOutput = clusterNodes[clusterIndex][nodeIndex - 1];
        }

       // TODO: filter out the OUTGOING maintenance of routing & hash tables
       // TODO: assemble the entire maintenance process
        DefaultMutableTreeNode lastNode, rootNode = new DefaultMutableTreeNode("Maintenance operations");
        lastNode = rootNode;
        tree.setModel(new TreeModel(rootNode));
    }

    public static String formatEvent(NodeEvent event) {
        // TODO: resolve name clashes by adding tags to the names
        StringBuffer text = new StringBuffer();
        // The output looks like "time > TYPE : name=value name=value ", with a trailing space.
        text.append(MainInputData.formatTime(event.timestamp) + " > ");
        text.append(event.type + " : ");
        int index, ndefs = event.names.length;
        for (index = 0; index < ndefs; index++) {
            // Null or empty names mark unused slots and are skipped together with their data. With
            // names {"id", "", "key", ...}, only id and key appear.
            if ((null == event.names[index])
                || (event.names[index].isEmpty())) {
                continue;
            }
            text.append(event.names[index] + "=" + event.data[index] + " ");
        }
        return text.toString();
    }
}

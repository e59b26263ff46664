package org.ixvanex.p2psim.overlay.scribe.messages;

import de.dortario.kom.p2psim.api.application.Operation;

import java.util.ArrayList;
import java.util.List;

import org.ixvanex.p2psim.overlay.scribe.ScribeConfig;
import org.ixvanex.p2psim.overlay.scribe.ScribeNode;

/**
 * ScribeMessage is encapsulation of CREATE, JOIN, LEAVE and MULTICAST messages
 * @see ScribeNode
 *
 */
public class ScribeMessage {
    // Types defined for Scribe Messages
    // CREATE, JOIN, LEAVE, MULTICAST
    public  enum ScribeMessageType{
        CREATE,
        JOIN,
        LEAVE,
        MULTICAST
    };

    private byte group;
    /**
     * Counts down from MAX_REJECT through decReject.
     */
    private int rejectCount = ScribeConfig.MAX_REJECT;
    // Types of Scribe messages
    private ScribeMessageType type;
    private List<ScribeNode> nodes;
    private Operation op;

    /**
     * Constructor of class ScribeMessage encapsulates Scribe messages
     * @param type
     *      Type of scribe message
     * @param node
     *      Source node
     * @param op
     *      Operation performed source node
     */
    public ScribeMessage(ScribeMessageType type, byte group, ScribeNode node, Operation op){
        this.type = type;
        // The path list starts empty. Senders add nodes themselves, as scribeJoin adds the joining
        // node.
        this.nodes = new ArrayList<ScribeNode>();
        this.group = group;
        this.op = op;
    }

    /**
     * Returns the type of scribe message
     * @return
     *      Scribe message type as ScribeMessageType
     */
    public ScribeMessageType getType(){
        return this.type;
    }

    /**
     * Hop count is the number of nodes recorded in the path list.
     */
    public int getHop(){
        return nodes.size();
    }

    public void decReject(){
        rejectCount--;
    }

    public boolean getReject(){
        // True only when the count is exactly zero, that is, after MAX_REJECT calls to decReject.
        return (rejectCount==0)?true:false ;
    }
    /**
     * Returns the nodes for this scribe message
     * @return
     *      List of type ScribeNode
     */
    public List<ScribeNode> getNodes(){
        return nodes;
    }
    /**
     * Returns the operation for this scribe message
     * @return
     *      Operation for node performing scribe operations
     */
    public Operation getOperation(){
        return op;
    }

    public byte getGroup(){
        return group;
    }
}

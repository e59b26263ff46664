/*
 * Holds one node's position in one group's multicast tree: the parent address, which is null until
 * set, and a list of child addresses.
 */
package org.ixvanex.p2psim.overlay.mscribe;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.ArrayList;
import java.util.List;

public class MScribeTree {
    /**
     * An ArrayList, so the same address can be added twice. removeChild drops only the first
     * match, and getChildren returns the live list.
     */
    private List<TransportAddress> children = new ArrayList<TransportAddress>();
    
    private TransportAddress parent;
 
    public TransportAddress getParent(){
        return parent;
    }
    
    public void setParent(TransportAddress parent){
        this.parent = parent;
    }
    
    public void addChild(TransportAddress child){
        children.add(child);
    }
    
    public void removeChild(TransportAddress child){
        children.remove(child);
    }
    
    public void clearChildren(){
        children.clear();
    }
    
    public List<TransportAddress> getChildren(){
        return children;
    }    
    
    public boolean hasChild(TransportAddress child){
        return children.contains(child);
    }
}

package org.ixvanex.p2psim.overlay.scribe;

import de.dortario.kom.p2psim.api.transport.TransportAddress;

import java.util.ArrayList;
import java.util.List;

/**
 * ScribeTree is used register and update children of this node in this tree
 *
 */
public class ScribeTree {

    /**
     * Duplicates are allowed, since addChild does not check for them.
     */
    private List<TransportAddress> children = new ArrayList<TransportAddress>();
    private TransportAddress parent;
    /**
     * Set only together with the parent; it stays 0 until setParent is called.
     */
    private int level;

    /**
     * Returns parent node of this tree for current node performing Scribe operations
     * @return
     *      Address of parent as TransportAddress
     */
    public TransportAddress getParent() {
        return parent;
    }

    /**
     * Sets a parent of this node in this tree
     * @param parent
     *      Parent at some level
     * @param level
     */
    public void setParent(TransportAddress parent, int level) {
        this.parent = parent;
        this.level = level;
    }

    /**
     * Add a child to this node in this tree
     * @param address
     *      Added Child address
     */
    public void addChild(TransportAddress address) {
        children.add(address);
    }

    /**
     * Remove a child node from this node from this tree
     * @param address
     *      Child address removed from this node 
     */
    public void removeChild(TransportAddress address) {
        // Removes only the first equal entry and does nothing if the address is absent.
        children.remove(address);
    }

    /**
     * Clear all children at this node in this tree
     */
    public void clearChildren() {
        children.clear();
    }

    /**
     * Returns list of children of this node in this tree
     * @return
     *      Children encapsulated in List
     */
    public List<TransportAddress> getChildren() {
        // Returns the live list, so changes through it alter this tree.
        return children;
    }

    /**
     * Returns true if given address is child otherwise false
     * @param address
     *      Child address
     * @return
     *      True if child otherwise false
     */
    public boolean hasChild(TransportAddress address) {
        return children.contains(address);
    }

    /**
     * Returns level of current node in this tree
     * @return
     *      Level of current node in this tree
     */
    public int getLevel(){
        return level;
    }
}

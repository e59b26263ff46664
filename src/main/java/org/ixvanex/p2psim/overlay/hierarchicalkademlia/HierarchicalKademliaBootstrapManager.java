package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

/**
 * Declares no fields or methods, so instances carry no state and do nothing.
 */
public class HierarchicalKademliaBootstrapManager {

}

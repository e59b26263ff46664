/*
 * Keeps one level of a node's Kademlia routing. With superLevel set it keys contacts by the ID
 * prefix, otherwise by the suffix. Each method takes that half of the overlay ID, hands it to a
 * HierarchicalKademliaRoutingTree, and returns results as plain OverlayContact lists. Arguments of
 * a different ID or contact class get an empty result or null instead of an exception.
 */
package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class HierarchicalKademliaRoutingTable
{
  private HierarchicalKademliaOverlayNode node;
  private HierarchicalKademliaOverlayContact localNodeContact;
  private HierarchicalKademliaOverlayID localOverlayID;
  private HierarchicalKademliaNeighborListener neighborListener;
  private HierarchicalKademliaRoutingTree routingTree;
  /**
   * The local ID's prefix or suffix, matching superLevel; null when the node has no local contact.
   */
  private BigInteger localID;
  private boolean superLevel;

  public HierarchicalKademliaRoutingTable(HierarchicalKademliaOverlayNode node,
                                 HierarchicalKademliaNeighborListener neighborListener,
                                 boolean superLevel)
  {
      this.node = node;
      localNodeContact = node.getLocalContact();
      this.neighborListener = neighborListener;
      this.superLevel = superLevel;
      // A node without a local contact leaves both IDs null. addContact, getContact and
      // localLookup then return early with nothing added or found.
      localOverlayID = null != localNodeContact ? (HierarchicalKademliaOverlayID)localNodeContact.getOverlayID() : null;
      localID = null == localOverlayID ? null : superLevel? localOverlayID.getIDPrefix() : localOverlayID.getIDSuffix();
      // Bucket size and replacement cache size come from HierarchicalKademliaConfig, and the tree
      // is keyed by ID_LENGTH-bit values.
      routingTree = new HierarchicalKademliaRoutingTree(this.node, HierarchicalKademliaConfig.ID_LENGTH, 
			HierarchicalKademliaConfig.BUCKET_SIZE, HierarchicalKademliaConfig.REPLACEMENT_CACHE_SIZE,
                                      this.superLevel);
  }

  public void addContact(OverlayContact contact)
  {
      if(null == localNodeContact) return;
      HierarchicalKademliaOverlayContact hkadContact;
      try {
          // Contacts of any other class are dropped silently.
          hkadContact = (HierarchicalKademliaOverlayContact)contact;
      }
      catch(ClassCastException ex) {
          return;
      }
      HierarchicalKademliaOverlayID overlayID = (HierarchicalKademliaOverlayID)hkadContact.getOverlayID();
      // A super-level table files a contact under its cluster prefix, so contacts from one cluster
      // share the same key.
      BigInteger id  = superLevel? overlayID.getIDPrefix() : overlayID.getIDSuffix();
      routingTree.addContact(id, hkadContact);
  }


  public void removeContact(OverlayID overlayID)
  {
      HierarchicalKademliaOverlayID hkadID;
      try {
          hkadID = (HierarchicalKademliaOverlayID)overlayID;
      }
      catch(ClassCastException ex) {
          return;
      }
      BigInteger id  = superLevel? hkadID.getIDPrefix() : hkadID.getIDSuffix();
      // The tree is given both the key half and the contact it stores for the full ID, so the
      // stored contact object is what gets removed.
      HierarchicalKademliaOverlayContact hkadContact = routingTree.getContact(hkadID, id);
      routingTree.removeContact(id, hkadContact);
  }


  public OverlayContact getContact(OverlayID overlayID)
  {
      if(null == localOverlayID) return null;
      HierarchicalKademliaOverlayID hkadID;
      try {
          hkadID = (HierarchicalKademliaOverlayID)overlayID;
      }
      catch(ClassCastException ex) {
          return null;
      }
      BigInteger id  = superLevel? hkadID.getIDPrefix() : hkadID.getIDSuffix();
      return routingTree.getContact(hkadID, id);
  }


  public List<OverlayContact> localLookup(OverlayID key, int num)
  {
      if(null == localOverlayID) return new ArrayList<OverlayContact>(0);
      HierarchicalKademliaOverlayID hkadKey;
      try {
          hkadKey = (HierarchicalKademliaOverlayID)key;
      }
      catch(ClassCastException ex) {
          return new ArrayList<OverlayContact>(0);
      }
      // A count of zero returns nothing; any negative count is passed to the tree as -1.
      if(0 == num) {
          return new ArrayList<OverlayContact>(0);
      }
      if(num < 0) num = -1;
      List<HierarchicalKademliaOverlayContact> list = routingTree.
          getContacts(superLevel? hkadKey.getIDPrefix(): hkadKey.getIDSuffix(), num);
      // Elements are copied into a new list to widen the element type to OverlayContact.
      List<OverlayContact> retList = new  ArrayList<OverlayContact>(list.size());
      for(int index = 0; index < list.size(); ++ index) {
          retList.add(list.get(index));
      }
      return retList;
  }


  public List<OverlayContact> getNeighborSet(int num)
  {
      // Non-positive counts return an empty list without asking the tree.
      if(num <= 0) {
          return new  ArrayList<OverlayContact>(0);
      }
      List<HierarchicalKademliaOverlayContact> list = routingTree.getContacts(num);
      List<OverlayContact> retList = new  ArrayList<OverlayContact>(list.size());
      for(int index = 0; index < list.size(); ++ index) {
          retList.add(list.get(index));
      }
      return retList;
  }


  public List<OverlayContact> getReplicaSet(OverlayID key, int num)
  {
      // This function has the same implementation as localLookup.
      return localLookup(key, num);
  }


  public int getNumberOfContacts()
  {
      return routingTree.getNumberOfContacts();
  }


  public void clearContacts()
  {
      routingTree.clear();
  }


  // IDs for refreshing buckets in this routing table
  public List<HierarchicalKademliaOverlayID> getRefreshList()
  {
      // Super-level refresh IDs vary the prefix and keep the local suffix. Cluster-level ones keep
      // the local prefix, so they stay inside this node's cluster.
      List<BigInteger> keyParts = routingTree.getRefreshKeyPartList();
      List<HierarchicalKademliaOverlayID> keys = new ArrayList<HierarchicalKademliaOverlayID>();
      if(superLevel) {
          HierarchicalKademliaOverlayID key;
          for(BigInteger keyPart : keyParts) {
              key = new HierarchicalKademliaOverlayID(keyPart, localOverlayID.getIDSuffix());
              keys.add(key);
          }
      }
      else {
          HierarchicalKademliaOverlayID key;
          for(BigInteger keyPart : keyParts) {
              key = new HierarchicalKademliaOverlayID(localOverlayID.getIDPrefix(), keyPart);
              keys.add(key);
          }
      }
      return keys;
  }


  @Override
  public String toString()
  {
      return routingTree.toString();
  }
}

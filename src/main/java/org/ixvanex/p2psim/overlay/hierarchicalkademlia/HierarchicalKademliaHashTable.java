package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.simengine.Scheduler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * The HashTable class stores the entries according to their key, which is
 * represented by a {@link HierarchicalKademliaOverlayID}.
 */
public class HierarchicalKademliaHashTable {

    /**
     * Reference to the owning {@link HierarchicalKademliaOverlayNode}. The reference
     * is required, since the node's local contact and ID is necessary in order
     * to calculate the distances to the node's values.
     */
    private HierarchicalKademliaOverlayNode node;

    /**
     * All information stored in a hashtable is stored in this tree-map.
     */
    private TreeMap<HierarchicalKademliaOverlayID, HierarchicalKademliaHashEntry> hashTable;


    /**
     * Creates a new instance of HashTable.
     *
     * @param node The {@link HierarchicalKademliaOverlayNode} that uses this HashTable
     */
    public HierarchicalKademliaHashTable(HierarchicalKademliaOverlayNode node) {
        // Keys are kept in their natural ordering, so two IDs that compare as equal share one slot
        // and the later put replaces the earlier entry.
        this.node = node;
        this.hashTable = new TreeMap<HierarchicalKademliaOverlayID, HierarchicalKademliaHashEntry>();
    }


    /**
     * Adds a new entry to the HashTable. Entries whose positive timeout has
     * already passed are not added.
     *
     * @param key The Hash of the entry
     * @param value The value that is to be stored
     * @param timeout The entry's absolute timeout, <code>-1</code> for persistence
     */
    public void addValue(final HierarchicalKademliaOverlayID key, final HierarchicalKademliaHashValue value, final long timeout) {
        // A null key or value is silently ignored rather than raising an exception.
        if (null == key) {
            return;
        }
        if (null == value) {
            return;
        }
        long currentTime = Scheduler.getScheduler().getCurrentTime();
        // Only a positive timeout can already be expired; -1 and 0 pass. Example: at time 5000 a
        // timeout of 5000 is rejected and 5001 is stored.
        if (timeout > 0 && timeout <= currentTime) {
            // already expired
            return;
        }
        // lastRepublish starts at now, so a fresh or replaced entry is not selected for
        // republishing until more than REPUBLISH_INTERVAL has passed.
        HierarchicalKademliaHashEntry entry = new HierarchicalKademliaHashEntry(key, value, timeout, currentTime);
        hashTable.put(key, entry);
    }

    /**
     * Adds a new entry to the HashTable without setting a timeout for this {@link HierarchicalKademliaHashValue}.
     *
     * @param key The Hash of the entry
     * @param value The value that is to be stored
     */
    public void addValue(final HierarchicalKademliaOverlayID key, final HierarchicalKademliaHashValue value) {
        addValue(key, value, -1);
    }

    /**
     * Requests the value for an ID. If the value is not cached in the node
     * <code>null</code> is returned.
     *
     * @param key The ID of the requested value
     * @return The value of the requested entry or <code>null</code>, if not
     * present.
     */
    public HierarchicalKademliaHashValue getValue(final HierarchicalKademliaOverlayID key) {
        if(null == key) {
            return null;
        }
        if (hashTable.containsKey(key)) {
            // check if timeout still valid
            HierarchicalKademliaHashEntry entry = hashTable.get(key);
            long timeout = entry.getTimeout();
            long currentTime = Scheduler.getScheduler().getCurrentTime();
            // An entry is valid while its timeout is negative or strictly in the future.
            if (timeout < 0 || timeout > currentTime) {
                return entry.getValue();

            } else {

                // timeout has expired. Remove value.
                hashTable.remove(key);

                // this is the last time that the entry is valid. Thus, it's
                // save to return it.
                if (timeout == currentTime) {
                    // Example: timeout 5000 read at time 5000 returns the value, but the entry is
                    // already removed, so any later read returns null.
                    return entry.getValue();

                    // entry not valid
                } else {
                    return null;
                }
            }
        }
        else  {
            return null;
        }
    }

    /**
     * Evaluates whether an ID is in the HashTable.
     *
     * @param key The ID of the value.
     * @return <code>true</code>, if the value is in the HashTable,
     * <code>false</code>otherwise.
     */
    public boolean exists(final HierarchicalKademliaOverlayID key) {
        if (null == key) {
            return false;
        }
        if (hashTable.containsKey(key)) {
            // check if timeout still valid

            // entry's time out
            long timeout = hashTable.get(key).getTimeout();

            // check if timeout has expired
            if (!(timeout < 0 || timeout > Scheduler.getScheduler().getCurrentTime())){
                // timeout has expired, remove value
                hashTable.remove(key);
                // Checking has a side effect: an expired entry is removed. At timeout equal to the
                // current time this returns false, while getValue at that instant still returns
                // the value.
                return false;
            }
            return true;
        }
        else  {
            return false;
        }
    }

    /**
     * Performs a refresh of all HashTable entries and checks their timeout. If
     * the entry has a timeout and this already passed, the entry is removed.
     */
    public void refresh() {

        // data of entries
        Collection<HierarchicalKademliaHashEntry> data = hashTable.values();

        // current time
        long currentTime = Scheduler.getScheduler().getCurrentTime();

        // iterate over collection in order to remove expired entries
        for (Iterator<HierarchicalKademliaHashEntry> iterator = data.iterator(); iterator
                .hasNext();) {
            // Expired entries are removed through the iterator of the live values view; removing
            // through the map during this loop would throw ConcurrentModificationException. A
            // timeout of 0 counts as expired here.
            HierarchicalKademliaHashEntry entry =  iterator.next();

            // check if timeout has expired
            if (entry.getTimeout() >= 0 && entry.getTimeout() <= currentTime){
                // timeout has expired, remove value
                iterator.remove();
            }
        }

    }

    /**
     * This method retrieves the list of entries to be republished. In addition,
     * it checks, for every entry, if its timeout has expired. If it has expired,
     * the entry is removed and not being republished.
     *
     * @return the list of entries to be republished.
     */
    public List<HierarchicalKademliaHashEntry> getRepublishEntries() {
        // values() is a live view, so iterator.remove below deletes the entry from the table
        // itself.
        Collection<HierarchicalKademliaHashEntry> data = hashTable.values();
        List<HierarchicalKademliaHashEntry> list = new ArrayList<HierarchicalKademliaHashEntry>();

        // current time
        long currentTime = Scheduler.getScheduler().getCurrentTime();

        for (Iterator<HierarchicalKademliaHashEntry> iterator = data.iterator(); iterator
                .hasNext();) {
            HierarchicalKademliaHashEntry entry =  iterator.next();

            // check if timeout has expired
            if (entry.getTimeout() >= 0 && entry.getTimeout() <= currentTime){
                // timeout has expired, remove value

                iterator.remove();
                // entry is not being added to the list -> no republication
                continue;
            }

            // republish if the time between the last republication and the current time is bigger than the republish interval
            long nextRepublishInterval = currentTime  - entry.getLastRepublish();
            // Strictly greater: with a one-hour interval (3,600,000 ms), an entry stored at 0 is
            // selected at 3,600,001 but not at 3,600,000. This method does not update
            // lastRepublish.
            if (nextRepublishInterval > HierarchicalKademliaConfig.REPUBLISH_INTERVAL) {
                list.add(entry);
            }
        }

        // return list containing entries to be republished
        return list;
    }

    /**
     * Get hash entries that have to be transfered to another node according to
     * a new contact. The contact should have joined the network and the method
     * must be called after this contact is added to the routing table but before
     * adding the current node to the routing table.
     *
     * @param newContact new contact that has recently joined the routing table
     * @return list of entries that may have to be transfered to the new contact
     */
    public List<HierarchicalKademliaHashEntry> getTransferEntries(HierarchicalKademliaOverlayContact newContact) {

        // prune transfer
        if (!newContact.getHierarchicalKademliaOverlayID().getIDPrefix().equals(node.getHierarchicalKademliaOverlayID().getIDPrefix())) {
            // Only a contact sharing this node's ID prefix can take over entries; any other
            // contact gets a new empty list.
            return new ArrayList<HierarchicalKademliaHashEntry>();
        }

        List<HierarchicalKademliaHashEntry> list = new ArrayList<HierarchicalKademliaHashEntry>();

        // get all hashtable entries - we have to copy them since entries
        // may be removed while iterating
        List<HierarchicalKademliaHashEntry> entries = new ArrayList<HierarchicalKademliaHashEntry>(hashTable.values());

        // current time
        long currentTime = Scheduler.getScheduler().getCurrentTime();

        // Expiry here uses a strict comparison and only -1 as persistent, so an entry whose
        // timeout equals the current time is still considered.
        for (HierarchicalKademliaHashEntry entry : entries) {

            // check if timeout has expired
            if (entry.getTimeout() != -1 && entry.getTimeout() < currentTime) {

                // if timeout has expired, remove entry and continue to the next entry
                hashTable.remove(entry.getKey());
                continue;
            }

            // add entry to list if the newContact is in the neighbourlist of
            // this entry.
            List<OverlayContact> contacts = node.getRoutingTable0().localLookup(entry.getKey(), HierarchicalKademliaConfig.BUCKET_SIZE);
            // The neighbour list is the BUCKET_SIZE closest contacts in routing table 0, so the
            // new contact must already be in that table for its entries to be found.
            if (contacts.contains(newContact)) {
                // An entry can be both returned here and removed below: it is handed to the new
                // contact and dropped locally once the local contact is no longer among the
                // closest.
                list.add(entry);
            }

            // check if this entry need to be stored in the hashtable. This is not the case,
            // if the neighbourlist does not contain the current node anymore.
            if (!contacts.contains(node.getLocalContact())) {
                // The node itself does not need to store the value anymore since it is not
                // in the nodelist of this entry. Thus, remove the stored value.
                hashTable.remove(entry.getKey());

            }

        }


        // return list of entries
        return list;
    }
}

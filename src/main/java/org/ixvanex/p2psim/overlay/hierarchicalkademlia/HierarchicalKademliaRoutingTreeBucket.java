package org.ixvanex.p2psim.overlay.hierarchicalkademlia;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

/**
 * Representing a bucket of the hierarchical-kademlia-node routing table.
 * 
 */
public class HierarchicalKademliaRoutingTreeBucket {

	// class wide variables
	private List<HierarchicalKademliaOverlayContact> contacts;
	/**
	 * Never negative. A size of 0 makes the bucket always full, so append never adds anything.
	 */
	private int bucketSize;
	private boolean superLevel;
	
	/**
	 * Creates a new instance of HierarchicalKademliaRoutingTreeBucket
	 */
	public HierarchicalKademliaRoutingTreeBucket(int newBucketSize, boolean newSuperLevel) {
		// set bucket size
		if (newBucketSize < 0) {
			newBucketSize = 0;
		}
		bucketSize = newBucketSize;
		superLevel = newSuperLevel;

		// init list (for iteration optimization the array size is set to the
		// maximum size)
		contacts = new ArrayList<HierarchicalKademliaOverlayContact>(bucketSize);
	}

	/**
	 * Method to get the number of stored contacts
	 * 
	 * @return Number of stored contacts.
	 */
	public int getNumberOfContacts() {
		return contacts.size();
	}

	/**
	 * Method to get a specific contact
	 * 
	 * @param index Index of contact
	 * @return Returns the specified contact if exists, 'null' otherwise
	 */
	public HierarchicalKademliaOverlayContact getContact(int index) {
		// An index out of range yields null instead of an exception.
		try {
			return contacts.get(index);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Method to get a specific contact
	 * 
	 * @param overlayID Contact overlay ID
	 * @return Returns the specified contact if exists, 'null' otherwise
	 */
	public HierarchicalKademliaOverlayContact getContact(
			HierarchicalKademliaOverlayID overlayID) {
		// check parameter
		if (null == overlayID) {
			return null;
		}

		// run through list an compare contacts
		for (int index = 0; index < contacts.size(); ++index) {
			HierarchicalKademliaOverlayContact contact = contacts.get(index);
			if (null != contact && contact.getOverlayID().equals(overlayID)) {
				return contact;
			}
		}
		return null;
	}

	/**
	 * Method to get the first contact of this kademlia bucket.
	 * 
	 * @return Returns the first contact of kademlia nodes.
	 */
	public HierarchicalKademliaOverlayContact getFirstContact() {
		try {
			return contacts.size() > 0 ? contacts.get(0) : null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Method to get the last contact of this kademlia bucket.
	 * 
	 * @return Returns the last contact of kademlia nodes.
	 */
	public HierarchicalKademliaOverlayContact getLastContact() {
		try {
			return contacts.size() > 0 ? contacts.get(contacts.size() - 1)
					: null;
		} catch (IndexOutOfBoundsException e) {
			return null;
		}
	}

	/**
	 * Method to get the complete list of contacts inside this bucket.
	 * 
	 * @return list of contacts
	 */
	public List<HierarchicalKademliaOverlayContact> getContactList() {
		// This is the live internal list, so changes to it change the bucket.
		return contacts;
	}

	/**
	 * Method to get the list of sorted contacts inside this bucket.
	 * 
	 * @param id
	 *            ID from which the minimum distance is calculated
	 * @return list of contacts
	 */
	public List<HierarchicalKademliaOverlayContact> getSortedContactList(
			BigInteger id) {
		List<HierarchicalKademliaOverlayContact> list = new ArrayList<HierarchicalKademliaOverlayContact>(
				contacts.size());
		// distances kept in the same order as the sorted list
		BigInteger[] dist = new BigInteger[contacts.size()];
		int index, idx;
		for (index = 0; index < contacts.size(); ++index) {
			HierarchicalKademliaOverlayContact contact = contacts.get(index);
			HierarchicalKademliaOverlayID overlayID = (HierarchicalKademliaOverlayID) contact.getOverlayID();
			// The part compared must match the tree's level, the prefix on the super level and the
			// suffix otherwise.
			BigInteger distance = id.xor(superLevel ? overlayID.getIDPrefix() : overlayID.getIDSuffix());
			// This is an insertion sort. A new contact goes before the first one at an equal or
			// greater distance, so among equal distances later contacts come first.
			for (idx = 0; idx < index; ++idx) {
				if (dist[idx].compareTo(distance) >= 0) {
					break;
				}
			}
			// The distance array is shifted in step with list.add so that dist[k] always belongs
			// to list entry k.
			System.arraycopy(dist, idx, dist, idx + 1, index - idx);
			dist[idx] = distance;
			list.add(idx, contact);
		}
		return list;
	}

	/**
	 * Method to check if the bucket is empty
	 * 
	 * @return True if the bucket is empty, false otherwise
	 */
	public boolean isEmpty() {
		return contacts.isEmpty();
	}

	/**
	 * Method to check if this bucket is full
	 * 
	 * @return True if the bucket is full, false otherwise.
	 */
	public boolean isFull() {
		// Using >= makes a zero-size bucket count as full.
		return contacts.size() >= bucketSize;
	}

	/**
	 * Method to check if a contact contact already exists
	 * 
	 * @param contact
	 *            Contact to test
	 * @return True if the contact contact already exists, false otherwise
	 */
	public boolean exists(HierarchicalKademliaOverlayContact contact) {
		// check parameters
		if (null == contact) {
			return false;
		}

		// run through known contact to check for equal contact
		for (HierarchicalKademliaOverlayContact overlayContact : contacts) {
			// Presence here is decided by overlay ID, while append, moveToEnd and remove rely on
			// the list's own contact equality.
			if (contact.getOverlayID().equals(overlayContact.getOverlayID())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to clear this kademlia bucket
	 */
	public void clear() {
		contacts.clear();
	}

	/**
	 * Method to append a contact to this kademlia bucket. Nothing is done if
	 * the bucket is full; a contact already contained is moved to the end.
	 * 
	 * @param contact
	 *            Contact to add
	 */
	public void append(HierarchicalKademliaOverlayContact contact) {
		// check parameters
		if (null == contact) {
			return;
		}

		// if contact already exists in this bucket, move it to the end (most
		// recently seen) and return
		if (-1 != contacts.indexOf(contact)) {
			moveToEnd(contact);
			return;
		}

		// if the list is full, return
		if (this.isFull()) {
			return;
		}

		// if the contact is a new contact add it to the end of this bucket
		contacts.add(contact);
	}

	/**
	 * Method to move a specific contact to the end of this bucket (makes this
	 * contact the most recently seen)
	 * 
	 * @param contact
	 *            Contact to move to the end.
	 */
	public void moveToEnd(HierarchicalKademliaOverlayContact contact) {
		// check parameter
		if (null == contact) {
			return;
		}
		// The contact is re-added only if it was present, so an absent contact is never inserted.
		if (contacts.remove(contact)) {
			contacts.add(contact);
		}
	}

	/**
	 * Method to remove a contact from the list.
	 * 
	 * @param contact
	 *            Contact to remove.
	 */
	public void remove(HierarchicalKademliaOverlayContact contact) {
		// check parameter
		if (null == contact) {
			return;
		}
		
		// remove the contact (if contained)
		contacts.remove(contact);
	}

	/**
	 * Strings represenation of this object.
	 * 
	 * @return The string represenation.
	 */
	public String toString() {
		return contacts.toString();
	}
}

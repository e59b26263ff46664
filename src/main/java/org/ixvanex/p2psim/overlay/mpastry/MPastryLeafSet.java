package org.ixvanex.p2psim.overlay.mpastry;

import de.dortario.kom.p2psim.api.overlay.OverlayContact;
import de.dortario.kom.p2psim.api.overlay.OverlayID;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.ixvanex.p2psim.overlay.mpastry.comparators.MPastryOverlayContactComparator;

/** Leafset implementation */
public class MPastryLeafSet {

	private MPastryOverlayNode node;
	/**
	 * Selects which of the node's overlay IDs this leaf set is built around. Every comparison uses
	 * that ID.
	 */
	private byte indexId;

	/** List of contact in the leaf table (lower half) */
	private List<MPastryOverlayContact> contactsLo;

	/** List of contact in the leaf table (higher half) */
	private List<MPastryOverlayContact> contactsHi;
	
	/** Constructor without any contact */
	public MPastryLeafSet(MPastryOverlayNode node,
						  byte indexId){
		this.node = node;
		this.indexId = indexId;

		this.contactsLo = new ArrayList<MPastryOverlayContact>();
		this.contactsHi = new ArrayList<MPastryOverlayContact>();
	}
	
	/** Add a contact to the leaf set */
	public void addContact(MPastryOverlayContact contact) {
		// Contacts strictly below the local ID go to the lower half. Equal or higher IDs go to the
		// upper half. Each half holds at most LEAF_SET_SIZE (16) contacts, and duplicates are
		// skipped.
		if (node.getOverlayID(indexId).compareTo(contact.getOverlayID()) > 0) {
			// New contact < peerID
			if (contactsLo.size() < MPastryConfig.LEAF_SET_SIZE) {
				if (!contactsLo.contains(contact)){
					contactsLo.add(contact);
					Collections.sort(contactsLo, new MPastryOverlayContactComparator(true));
				}
			} else {
				// When the half is full, entry 0 is replaced only by a contact that compares
				// greater than it. Re-sorting keeps entry 0 as the next candidate for eviction.
				if (contact.compareTo(contactsLo.get(0)) > 0 &&
					!contactsLo.contains(contact)) {
					contactsLo.remove(0);
					contactsLo.add(contact);
					Collections.sort(contactsLo, new MPastryOverlayContactComparator(true));
				}
			}
		} else {
			// New contact >= peerID
			if (contactsHi.size() < MPastryConfig.LEAF_SET_SIZE) {
				if (!contactsHi.contains(contact)){
					contactsHi.add(contact);
					Collections.sort(contactsHi, new MPastryOverlayContactComparator(false));
				}
			} else {
				// The upper half mirrors this: entry 0 is replaced only by a contact that compares
				// smaller than it.
				if (contact.compareTo(contactsHi.get(0)) < 0 && 
					!contactsHi.contains(contact)) {
					contactsHi.remove(0);
					contactsHi.add(contact);
					Collections.sort(contactsHi, new MPastryOverlayContactComparator(false));
				}
			}
		}
	}

	/** Remove a contact from the leaf set */
	public void removeContact(OverlayID oid) {
		// Only the half the ID falls into is searched. Returning right after the remove stops the
		// loop before it steps on the modified list.
		if (node.getOverlayID(indexId).compareTo(oid) > 0) {
			// Contact < peerID
			for (MPastryOverlayContact contact : contactsLo) {
				if (contact.getOverlayID().compareTo(oid) == 0){
					contactsLo.remove(contact);
					return;
				}
			}
		} else {
			// Contact >= peerID
			for (MPastryOverlayContact contact : contactsHi) {
				if (contact.getOverlayID().compareTo(oid) == 0){
					contactsHi.remove(contact);
					return;
				}
			}
		}
	}
	
	/** Get a contact (if present) from the leaf set */
	public OverlayContact getContact(OverlayID oid) {
		if (node.getOverlayID(indexId).compareTo(oid) > 0) {
			// Contact < peerID
			for (MPastryOverlayContact contact : contactsLo) {
				if (contact.getOverlayID().compareTo(oid) == 0){
					return contact;
				}
			}
		} else {
			// Contact >= peerID
			for (MPastryOverlayContact contact : contactsHi) {
				if (contact.getOverlayID().equals(oid)){
					return contact;
				}
			}
		}
		return null;
	}
	
	/** Get all contacts */
	public List<MPastryOverlayContact> getContacts(){
		// Returns a new list with the lower half first, then the upper half. Changing it does not
		// change the leaf set.
		List<MPastryOverlayContact> contacts = new ArrayList<MPastryOverlayContact>();
		for (MPastryOverlayContact contact : contactsLo) {
			contacts.add(contact);
		}
		for (MPastryOverlayContact contact : contactsHi) {
			contacts.add(contact);
		}
		return contacts;
	}
	
	/** Check wether the leaf set contains the key */
	public boolean contains(MPastryOverlayID key) {
		// Leafset empty
		if ((contactsHi.size() == 0) && (contactsLo.size() == 0))
			return false;

		// The range bounds come from entry 0 of each half. When one half is empty, the local ID
		// stands in as that bound and the bound becomes exclusive.
		MPastryOverlayID loId = node.getOverlayID(indexId);
		MPastryOverlayID hiId = node.getOverlayID(indexId);
		
		if (contactsLo.size() > 0) {
			loId = contactsLo.get(0).getOverlayID();
		}
		if (contactsHi.size() > 0) {
			hiId = contactsHi.get(0).getOverlayID();
		}
		
		if ((contactsHi.size() > 0) && (contactsLo.size() > 0)) {
			// Both leaf sets non empty
			if (loId.compareTo(key) <= 0 &&
				hiId.compareTo(key) >= 0) return true;
		} else {
			if (contactsHi.size() > 0) {
				if (loId.compareTo(key) < 0 &&
					hiId.compareTo(key) >= 0) return true;
			} else {
				// Lower leaf set non empty (hi empty)
				if (loId.compareTo(key) <= 0 &&
					hiId.compareTo(key) > 0) return true;				
			}
		}
		return false;
	}

	/** Get the contact responsible for the key */
	public MPastryOverlayContact lookup(MPastryOverlayID key) {
		if (contains(key)) {
			// Is the key contained in the leafset
			BigInteger minDist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
			MPastryOverlayContact overlayContact = null;
			
			// Check for each entry in the lower half
			for (MPastryOverlayContact contact : contactsLo) {
				BigInteger dist = key.distanceTo(contact.getOverlayID());
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = contact;
				}
			}
			
			// Check for each entry in the upper half
			for (MPastryOverlayContact contact : contactsHi) {
				BigInteger dist = key.distanceTo(contact.getOverlayID());
				if (minDist.compareTo(dist) > 0) {
					minDist = dist;
					overlayContact = contact;
				}
				
			}
			
			// No closer contact found
			if (overlayContact == null) return null;
			// Current node is closer
			if (key.distanceTo(overlayContact.getOverlayID()).compareTo(key.distanceTo(node.getOverlayID(indexId))) > 0) return null;
			return overlayContact;
		}
		return null;
	}
	
	/** Get the contact closest to the key, regardless of the leaf set range */
	public MPastryOverlayContact lookupAny(MPastryOverlayID key) {

		// No range check and no comparison with the local ID. The result is null when both halves
		// are empty.
		BigInteger minDist = BigInteger.ONE.shiftLeft(MPastryConfig.ID_LENGTH_BIT);
		MPastryOverlayContact overlayContact = null;
		
		// Check for each entry in the lower half
		for (MPastryOverlayContact contact : contactsLo) {
			BigInteger dist = key.distanceTo(contact.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = contact;
			}
		}
		
		// Check for each entry in the upper half
		for (MPastryOverlayContact contact : contactsHi) {
			BigInteger dist = key.distanceTo(contact.getOverlayID());
			if (minDist.compareTo(dist) > 0) {
				minDist = dist;
				overlayContact = contact;
			}
			
		}
		
		return overlayContact;
	}

	/** Get the number of contacts */
	public int getNumberOfContacts(){
		return contactsLo.size() + contactsHi.size();		
	}

	/** Clear all contacts */
	public void clearContacts(){
		this.contactsLo.clear();
		this.contactsHi.clear();
	}
}

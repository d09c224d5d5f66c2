package bralaRio;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;

/** A wrapper class for a dynamic set of attributes.
   	An attribute set hashes attributes based on their name.

   	<h3>Internal State</h3>
   	An attrubute set contains only a reference to a hashtable.

   	@see bralaRio.Attribute
*/
final class AttributeSet extends Observable {
    
	private Hashtable	_attributes;	// a hashtable of attributes
  
	/**
	   Construct an empty attribute set.
	*/
	public AttributeSet() {
		_attributes = new Hashtable_IgnoreCase();
	}

	/**
	   Tell if this set contains the specified attribute.

	   @param name the name of the attribute to look for
	   @return true if the attribute is in the set
	*/
	public synchronized boolean containsAttribute(String name) {
		// Every stored value is a non-null Attribute, so a null lookup means the name is absent.
		return _attributes.get(name) != null;
	}

	/**
	   Get the specified attribute from this set.

	   @param name the name of the attribute to look for
	   @return attribute or null if not in the set
	*/
	public synchronized Attribute getAttribute(String name) {
		return (Attribute)_attributes.get(name);
	}

	/** Returns the set of all attributes in this set.
	    @return an array of all attributes.
	 */
	public synchronized Attribute[] getAllAttributes() {
		// The array is sized and filled under the same lock, so count always ends at its length.
		// Order follows the table's enumeration, not names.
		Attribute[] all = new Attribute[_attributes.size()];
		int count = 0;
		
		Enumeration	e = _attributes.elements();
		while(e.hasMoreElements()) {
			all[count++] = (Attribute)e.nextElement();
		}
		return all;
	}

	/**
	   Set the value of the specified attribute. If the attribute is already
	   in the set, then only its value is changed. If not, a new attribute is
	   added to the set.
	   @param name the name of the attribute to set
	   @param value the new value of this attribute
	   @see bralaRio.AttributeSet#containsAttribute(String)
	*/
	public synchronized void setAttribute(String name, float value) {
		// An existing attribute is changed in place and observers are not told. Only additions and
		// removals notify.
		if(containsAttribute(name)) {
			getAttribute(name).setFloatval(value);    // Attribute exists already
		} else {
			Attribute newAttribute = new Attribute(name, value);
			_attributes.put(name, newAttribute);
			notifyAttributesAdded(new Attribute[] {newAttribute});
		}
	}

	/**
	   Removes the specified attribute from this attribute set, if it exists.
	   @param name the name of the attribute to remove.
	*/
	public synchronized void removeAttribute(String name) {
		if(containsAttribute(name)) {
			Attribute target = getAttribute(name);
			_attributes.remove(name);
			notifyAttributesRemoved(new Attribute[] {target});
		}
	}
    
    /** Clears this attribute set. */
    public synchronized void clear() {
        // The snapshot is taken before clearing so observers receive the removed attributes. An
        // already empty set still notifies, with a zero-length array.
        Attribute[] all = getAllAttributes();
        _attributes.clear();
        notifyAttributesRemoved(all);
    }

    /** Returns the size of this attribute set */
    public synchronized int size() {
        return _attributes.size();
    }
    
    private void notifyAttributesAdded(Attribute[] attributes) {
        // Observable.notifyObservers does nothing unless setChanged was called first. Observers
        // run on the caller's thread while this set's lock is held.
        setChanged();
        notifyObservers(new UpdateInfo(UpdateInfo.ATTRIBUTES_ADDED, attributes));
    }
    
    private void notifyAttributesRemoved(Attribute[] attributes) {
        setChanged();
        notifyObservers(new UpdateInfo(UpdateInfo.ATTRIBUTES_REMOVED, attributes));
    }
    
    /** Update info wrapper */
    public static final class UpdateInfo {
        /**
         * These are the values returned by getType; the items array holds the attributes added or
         * removed.
         */
        public static final int ATTRIBUTES_ADDED = 0;
        public static final int ATTRIBUTES_REMOVED = 1;
        private final int _type;
        private final Attribute[] _items;
        
        public UpdateInfo(int type, Attribute[] items) {
            _type = type;
            _items = items;
        }
        
        public int getType() {
            return _type;
        }
        
        public Attribute[] getItems() {
            // This returns the same array passed to the constructor, not a copy.
            return _items;
        }
    }

}

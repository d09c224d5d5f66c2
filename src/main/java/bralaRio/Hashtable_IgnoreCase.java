package bralaRio;

import java.util.Hashtable;

/**
 * A Hashtable whose keys ignore case.
 */
public 
class Hashtable_IgnoreCase extends Hashtable {
   /**
    * Constructs a new Hashtable_IgnoreCase with a default capacity
    * and load factor, which is <code>0.75</code>.
    */
   public Hashtable_IgnoreCase() {}

   /**
    * Constructs a Hashtable_IgnoreCase with a specified initial capacity
    * and default load factor (0.75).
    */
   public Hashtable_IgnoreCase(int initialCapacity) {
      super(initialCapacity);
   }

   /**
    * Constructs a new Hashtable_IgnoreCase with the specified initial capacity
    * and the specified load factor.
    *
    */
   public Hashtable_IgnoreCase(int initialCapacity, float loadFactor) {
      super(initialCapacity, loadFactor);
   }

   /**
    * Only these four methods normalize the key. Keys are stored lowercased, so an enumeration of
    * the keys returns the lowercased forms.
    */
   public Object get(Object key) {
      return super.get(normalize(key));
   }
   public Object put(Object key, Object val) {
      return super.put(normalize(key), val);
   }
   public Object remove (Object key) {
      return super.remove(normalize(key));
   }
   public boolean containsKey (Object key) {
      return super.containsKey(normalize(key));
   }

   /**
    * Only String keys are lowercased, using the default locale. Other keys are used unchanged.
    */
   private Object normalize(Object key) {
      if (key instanceof String)
         return ((String) key).toLowerCase();
      return key;
   }
}

package com.briretix.utils.etc;

import java.util.HashMap;
import java.util.Set;

/**
 * <p>Overrides HashMap to add an HashMap instance that stores
 * two hash keys - one that is the key of the data value that will
 * be stored, and a potential external identification key.
 * We don't have to use an external key every time.</p>
 * 
 * <p>Note that you choose when to use the secondary key,
 * the overridden methods just pass the data key to the super Map</p>
 */
public class TwoKeyHashMap<K,V> extends HashMap<K, V> {
	private static final long serialVersionUID = 2324361954682229491L;
	/**
	 * Maps alternate keys to data keys. put(K, V) also maps each data key to itself.
	 */
	private HashMap<K,K> keyMap = new HashMap<>();
	
	@Override
	public V get(Object alternateKey) {
		// The alternate mapping is checked first, so if an alternate key equals another data key,
		// the alternate mapping wins.
		K dataKey = keyMap.get(alternateKey);
		if(dataKey != null) {
			return super.get(dataKey);
		} // else no association; look the key up directly.
		return super.get(alternateKey);
	}
	
	@Override
	public V put(K dataKey, V value) {
		// The self-mapping lets remove by data key also drop that key's keyMap entry.
		keyMap.put(dataKey, dataKey);
		return super.put(dataKey, value);
	}

	public V put(K alternateKey, K dataKey, V value) {
		keyMap.put(alternateKey, dataKey);
		return super.put(dataKey, value);
	}
	
	public K associate(K alternateKey, K dataKey) {	
		return keyMap.put(alternateKey, dataKey);
	}
	
	@Override
	public V remove(Object alternateKey) {
		// Other alternate keys that point to the same data stay in keyMap.
		K dataKey = keyMap.remove(alternateKey);
		if(dataKey == null) return super.remove(alternateKey);
		else return super.remove(dataKey);
	}
	
	@Override
	public void clear() {
		keyMap.clear();
		super.clear();
	}
	
	public void clearDataPreserveKeyMap() {
		// Keeps the associations, so data put again under the same data keys can be reached
		// through the old alternate keys.
		super.clear();
	}
		
	
	public Set<K> keyMapKeySet() {
		// Returns keyMap's live key set.
		return keyMap.keySet();
	}
}

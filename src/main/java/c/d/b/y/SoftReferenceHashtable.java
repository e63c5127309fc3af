package c.d.b.y;

import java.util.Hashtable;

public class SoftReferenceHashtable {
	
	/**
	 * Raw table; LruBitmapCache keeps String keys mapped to soft references here.
	 */
	public Hashtable table;
	
	public SoftReferenceHashtable() {
		table = new Hashtable<>();
	}
	
}

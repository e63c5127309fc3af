package c.d.b.y;

import java.util.Hashtable;

public class c_2 {
	
	/**
	 * Raw table; b_2 keeps String keys mapped to soft references here.
	 */
	public Hashtable a;
	
	public c_2() {
		a = new Hashtable<>();
	}
	
}

package c.d.b.z;

import c.c.c.e_2;

/**
 * Declares one no-argument method returning a c0 a_2 over e_2.
 */
public interface a_2 {
	
	public c.d.b.c0.a_2<e_2> a();

}

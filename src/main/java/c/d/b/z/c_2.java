/*
 * Declares a single method, b, whose return type is c_2 itself.
 */
package c.d.b.z;

public interface c_2 {
	
	c_2 b();
}

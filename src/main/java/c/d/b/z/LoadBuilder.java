/*
 * Declares an empty generic interface with type parameter B.
 */
package c.d.b.z;

public interface LoadBuilder<B> {

}

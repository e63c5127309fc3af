package c.d.b.y;

/**
 * Has no members; b_2 stores its instances behind soft references.
 */
public class a_2 {
}

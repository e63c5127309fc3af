package c.d.b.y;

/**
 * Has no members; LruBitmapCache stores its instances behind soft references.
 */
public class BitmapInfo {
}

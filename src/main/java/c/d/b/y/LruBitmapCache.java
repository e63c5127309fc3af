package c.d.b.y;

import com.koushikdutta.async.util.LruCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class LruBitmapCache extends LruCache {
	
	public LruBitmapCache(final int limit) {
		super(limit);
	}

	public SoftReferenceHashtable soft = new SoftReferenceHashtable();
	
	/**
	 * Only an evicted entry is kept; one that put or remove took out leaves the table untouched.
	 */
	@Override
	public void entryRemoved(final boolean evicted, final Object key,
			final Object oldValue, final Object newValue) {
		if (evicted) { // add
			// A soft reference lets the collector reclaim the entry under memory pressure, so a
			// later get may return null.
			final Reference ref = (Reference) this.soft.table.put((String) key,
					new SoftReference<BitmapInfo>((BitmapInfo) oldValue));
			if (ref != null && ref.get() != null) {
				// the replaced entry is not released here
			}
		}

	}
	/**
	 * Every non-null entry counts as size zero; a null entry throws.
	 */
	@Override
	public long sizeOf(final Object key, final Object value) {
		final BitmapInfo entry = (BitmapInfo) value;
		if (entry == null) {
			throw new NullPointerException();
		}
		return 0;
	}
	
	

}

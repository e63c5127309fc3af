package c.d.b.y;

import com.koushikdutta.async.util.LruCache;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;

public class b_2 extends LruCache {
	
	public b_2(final int limit) {
		super(limit);
	}

	public c_2 h = new c_2();
	
	/**
	 * Only a true store flag does anything; a false flag leaves the table untouched.
	 */
	@Override
	public void entryRemoved(final boolean store, final Object key,
			final Object resource, final Object clientValue) {
		if (store) { // add
			// A soft reference lets the collector reclaim the entry under memory pressure, so a
			// later get may return null.
			final Reference ref = (Reference) this.h.a.put((String) key,
					new SoftReference<a_2>((a_2) resource));
			if (ref != null && ref.get() != null) {
				// the replaced entry is not released here
			}
		}

	}
	/**
	 * Every non-null entry counts as size zero; a null entry throws.
	 */
	@Override
	public long sizeOf(final Object key, final Object resource) {
		final a_2 entry = (a_2) resource;
		if (entry == null) {
			throw new NullPointerException();
		}
		return 0;
	}
	
	

}

/*
 * Keeps decoded bitmaps in a static, synchronized map keyed by string and held through soft
 * references, so the garbage collector may reclaim any entry under memory pressure. Because
 * contains checks only the key, a present key can still give null from get.
 */
package com.NormeLio.browser.utils.cache;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Map<String, SoftReference<Bitmap>>
 * 存储图片
 *
 */
public class BitmapCache {
	
	/**
	 * Synchronized wrapper, so put, get and contains from several threads act on the shared map
	 * one call at a time.
	 */
	private static Map<String, SoftReference<Bitmap>> bitmaps = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	
	public static void put(String key, Bitmap bitmap) {
		bitmaps.put(key, new SoftReference<Bitmap>(bitmap));
	}

	public static Bitmap get(String key) {
		SoftReference<Bitmap> ref = bitmaps.get(key);
		return ref.get();
	}
	
	public static boolean contains(String key) {
		return bitmaps.containsKey(key);
	}

	/**
	 * Dropping every reference first lets the following garbage-collection request reclaim the
	 * bitmaps.
	 */
	public static void clear() {
		bitmaps.clear();
		System.gc();
	}
}

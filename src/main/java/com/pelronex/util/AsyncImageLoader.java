/*
 * Fetches bitmaps by URL, first from a process-wide soft-reference memory cache, then from a file
 * in the cache directory, then from the network. The memory check runs on the caller's thread; a
 * hit still reaches the callback later, through the main-thread handler. Downloaded bytes are
 * written to the cache file only when they decode and cache2File is on. The memory cache is filled
 * only when the caller passes cache2Memory.
 */
package com.pelronex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/*
 * loads images off the main thread, with a memory cache and an optional file cache; the callback
 * always runs on the main thread, with null when the image cannot be had
 */
public class AsyncImageLoader {

	/**
	 * Static, so all loader instances share it; access is synchronized on the map itself, and the
	 * garbage collector may clear entries under memory pressure.
	 */
	private static final HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();
	/**
	 * Shared by all instances, so at most three loads run at once and the rest wait in the pool's
	 * queue.
	 */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3);

	private Context context;
	private String cachedDir;
	private boolean cache2File = false;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public void setCachedDir(String cachedDir) {
		this.cachedDir = cachedDir;
	}

	public void setCache2File(boolean cache2File) {
		this.cache2File = cache2File;
	}

	/**
	 * The cache file is named after the URL's last path segment.
	 */
	public void downloadImage(final String url, final boolean cache2Memory, final ImageCallback callback) {
		Bitmap cached = null;
		synchronized (imageCache) {
			SoftReference<Bitmap> ref = imageCache.get(url);
			if (ref != null) {
				cached = ref.get();
			}
		}
		if (cached != null) {
			deliver(callback, cached, url);
			return;
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					File file = cacheFile(url);
					// cache2File and cachedDir are read on the worker thread, so the values they
					// hold when the task runs apply, not those at call time.
					if (cache2File && file != null && file.exists()) {
						bitmap = BitmapFactory.decodeFile(file.getPath());
					}
					if (bitmap == null) {
						bitmap = load(url, cache2File ? file : null);
					}
					if (bitmap != null && cache2Memory) {
						synchronized (imageCache) {
							imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					bitmap = null;
				}
				deliver(callback, bitmap, url);
			}
		});
	}

	private File cacheFile(String url) {
		String dir = cachedDir != null ? cachedDir : context.getCacheDir().getPath();
		// A URL ending "/a/b.png" gives "b.png", and a URL ending in '/' gives an empty name and
		// no file caching; different URLs with the same last segment share one file.
		String name = url.substring(url.lastIndexOf('/') + 1);
		if (name.length() == 0) {
			return null;
		}
		new File(dir).mkdirs();
		return new File(dir, name);
	}

	private Bitmap load(String url, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// A non-200 answer returns null without reading the body, and the finally block still
			// disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			byte[] data = readAll(in);
			in.close();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null && file != null) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(data);
				out.close();
			}
			return bitmap;
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void deliver(final ImageCallback callback, final Bitmap bitmap, final String url) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onImageLoaded(bitmap, url);
			}
		});
	}

	public interface ImageCallback {
		void onImageLoaded(Bitmap bitmap, String imageUrl);
	}
}

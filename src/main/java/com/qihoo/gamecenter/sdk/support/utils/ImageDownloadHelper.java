/*
 * Downloads images into a local cache file and reports the saved file as a JSON object under the
 * key "path". downloadImageAsync merges concurrent requests for the same url: registerCallback
 * records each callback in the shared pendingCallbacks map under LOCK, and only the first caller
 * starts a worker thread running downloadImageSync. The result is posted back through a Handler,
 * where dispatchResult hands it to every waiting callback. getDownloadPath reads the path back out
 * of such a result.
 */
package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.common.utils.StorageUtil;
import com.qihoo.gamecenter.sdk.login.plugin.util.PathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ImageDownloadHelper {
	private static final Object LOCK = new Object();
	/**
	 * Maps a url to the list of ImageCallback objects waiting on its download; an entry lives from
	 * the first registration until its result is dispatched.
	 */
	private static HashMap pendingCallbacks = new HashMap();

	// Returns true only for the first request of a url; later callers just wait for its result.
	private static boolean registerCallback(String url, ImageCallback callback) {
		if (TextUtils.isEmpty(url)) return false;

		synchronized (LOCK) {
			ArrayList cb = null;
			boolean shouldGoOn = false;
			if (pendingCallbacks.containsKey(url)) {
				cb = (ArrayList) pendingCallbacks.get(url);
			}
			if (cb == null) {
				cb = new ArrayList();
				shouldGoOn = true;
				pendingCallbacks.put(url, cb);
			}
			// A null callback is not stored, so an entry may hold an empty list; it still marks
			// the url as in flight.
			if (callback != null) {
				cb.add(callback);
			}
			return shouldGoOn;
		}
	}

	/**
	 * Drops the entry so the next request for the url starts a new download, then runs every
	 * callback that was waiting on it.
	 */
	private static void dispatchResult(String url, JSONObject result) {
		if (TextUtils.isEmpty(url)){
			return;
		}
		
		synchronized(LOCK) {
			if (pendingCallbacks.containsKey(url)) {
				ArrayList cb = (ArrayList) pendingCallbacks .get(url);
				pendingCallbacks.remove(url);
				if (cb != null && cb.size() > 0) {
					Iterator iterator = cb.iterator();
					while(iterator.hasNext()) {
						ImageCallback callback = (ImageCallback) iterator.next();
						// Callbacks run while LOCK is held, so registrations from other threads
						// wait until every callback has returned.
						callback.onImageReady(result);
					}
				}
			}
		}
	}

	public static String getDownloadPath(final JSONObject jo) {
		String path = null;
		try {
			if (jo != null) {
				// A null jo leaves path null, while a jo without "path" gives an empty string.
				path = jo.optString("path", "");
			}
		} catch (Throwable e) {
			SupportLog.error("ImageDownloadHelper", "getDownloadImagePath parse jo error!", e.getLocalizedMessage());
		}
		return path;
	}

	public static void downloadImageAsync(final Context context , final boolean isNinePatch , final String url , final ImageCallback callback) {
		if (registerCallback(url, callback)) {
			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one; the callbacks then run on that same thread.
			final Handler handler = new Handler();
			new Thread(new Runnable() {
				public void run() {
					final JSONObject result = downloadImageSync(context , url , isNinePatch);
					// The result is always dispatched, so the url is unregistered even when the
					// first caller passed a null callback.
					handler.post(new Runnable() {
						public void run() {
							dispatchResult(url, result);
						}
					});
				}
			}).start();
		}
	}

	public static JSONObject downloadImageSync(final Context context , final String url , final boolean isNinePatch) {
		SupportLog.info("ImageDownloadHelper", "downloadImageSync entry! url = ", url);
		if (TextUtils.isEmpty(url)){
			return null;
		}
		
		String filename = FileNameUtils.toFileName(url) + ( isNinePatch ? ".9.png" : ".png");
		
		String savepath = "";
		// 1048576 bytes is 1 MiB: above that free space the cache goes under the storage root,
		// otherwise under the app's internal cache directory.
		if (StorageUtil.getFreeSpace() > 1048576L) {
			savepath = PathHelper.getStorageRoot(context) + File.separator + "imgcache" + File.separator;
		} else {
			savepath = context.getCacheDir() + File.separator + "imgcache" + File.separator;
		}
		
		File dir = new File(savepath);
		dir.mkdirs();
		savepath += filename;
		SupportLog.info("ImageDownloadHelper", "downloadImageSync savepath = ", savepath);
		File target = new File(savepath);
		// An existing file of the same name is reused without downloading, so the url-derived name
		// acts as the cache key; nine-patch and plain copies of one url get separate files.
		if (!target.exists()){
			SupportLog.info("ImageDownloadHelper", "begin download image");
			ImageDownloader.getInstance(context).download(url, savepath);
		}else{
			SupportLog.info("ImageDownloadHelper", "local already exist the image");
		}
		
		JSONObject result = null;
		try {
			result = new JSONObject();
			result.put("path", savepath);
		} catch (Throwable e) {
			e.printStackTrace();
			SupportLog.error("ImageDownloadHelper", "downloadImageSync gen res error!", e.getLocalizedMessage());
			result = null;
		}

		return result;
	}
	
	public static interface ImageCallback {
		void onImageReady(JSONObject result);
	}
}

/*
 * A single shared loader puts server images into ImageViews. loadImage first checks an in-memory
 * map keyed by URL. On a miss, a two-thread pool finds the URL's file under PersonalCacheInit or
 * downloads it, decodes it, stores the bitmap in the map and posts it to the view on the main
 * thread. The map and the pending-task list are shared between caller threads and pool threads, so
 * each is touched only inside a block synchronized on itself.
 */
package com.qihoo.gamecenter.sdk.suspend.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Loads server images into views off the main thread: from memory, else from the cache folder
 * (PersonalCacheInit), else downloaded into it.
 */
public class CacheImageLoader {

    private static CacheImageLoader instance = null;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * At most two downloads or decodes run at once; further loads queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, Bitmap> memory = new HashMap<String, Bitmap>();
    private final List<Future<?>> pending = new ArrayList<Future<?>>();

    private CacheImageLoader(Context context) {
        // Keeps the application context, so the shared loader holds no activity. Contexts passed
        // on later getInstance calls are ignored.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two first callers cannot each build a loader.
     */
    public static synchronized CacheImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CacheImageLoader(context);
        }
        return instance;
    }

    /**
     * Shows the URL's image in the view once it is there; the view keeps what it shows until
     * then. keepFile false deletes the downloaded file after decoding.
     */
    public void loadImage(final String url, final ImageView view, final boolean keepFile) {
        // An empty URL or null view does nothing, and the view keeps its current drawable.
        if (TextUtils.isEmpty(url) || view == null) {
            return;
        }
        Bitmap cached;
        synchronized (memory) {
            cached = memory.get(url);
        }
        // A memory hit is set directly on the caller's thread, with no task submitted.
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        Future<?> task = executor.submit(new Runnable() {
            @Override
            public void run() {
                File file = PersonalCacheInit.fileFor(context, url);
                // An existing file is decoded without downloading. Otherwise the cache folder is
                // created if missing, and the download goes straight to the file's path.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    String error = ImageDownloader.getInstance(context).download(url, file.getPath());
                    // A non-null result from download means failure: it is logged, nothing is
                    // cached and the view keeps what it shows.
                    if (error != null) {
                        FloatLog.log("CacheImageLoader", url + ": " + error);
                        return;
                    }
                }
                final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                // With keepFile false, the file is deleted right after decoding, so only the
                // memory map keeps the image.
                if (!keepFile) {
                    file.delete();
                }
                // An undecodable file leaves no memory entry and no change to the view.
                if (bitmap == null) {
                    return;
                }
                synchronized (memory) {
                    memory.put(url, bitmap);
                }
                // Views may only be touched on the main thread, hence the post through a handler
                // bound to the main looper.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
        // Recorded after submit so cancelAll can reach the task. A task that is already finished
        // ignores cancel.
        synchronized (pending) {
            pending.add(task);
        }
    }

    /** Drops the loads not yet done. */
    public void cancelAll() {
        synchronized (pending) {
            for (Future<?> task : pending) {
                // cancel(true) also interrupts tasks that are already running.
                task.cancel(true);
            }
            pending.clear();
        }
    }

    /** Forgets the images held in memory; the files stay. */
    public void clearCache() {
        // Files stay on disk, so the next load of a kept file decodes it again instead of
        // downloading.
        synchronized (memory) {
            memory.clear();
        }
    }
}

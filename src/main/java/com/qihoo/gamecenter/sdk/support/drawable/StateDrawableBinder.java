package com.qihoo.gamecenter.sdk.support.drawable;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.net.ImageDownloader;
import com.qihoo.gamecenter.sdk.common.utils.FileNameUtils;
import com.qihoo.gamecenter.sdk.pay.res.PayResourceManager;

import java.io.File;

/**
 * Puts the SDK's art on views: one id as a background or an image, three ids (normal, pressed,
 * disabled) or three drawables as a state background, and a picture from a URL with the art of
 * an id shown until it has loaded. The art comes from {@link PayResourceManager}.
 */
public class StateDrawableBinder {

    private final Context context;
    private final PayResourceManager resources;

    private StateDrawableBinder(Context context) {
        this.context = context;
        this.resources = PayResourceManager.getInstance(context);
    }

    public static StateDrawableBinder getInstance(Context context) {
        return new StateDrawableBinder(context);
    }

    public Drawable getDrawable(int id) {
        return resources.getDrawable(id);
    }

    public void setBackground(View view, int id) {
        resources.setBackground(view, id);
    }

    public void setImage(ImageView view, int id) {
        view.setImageDrawable(resources.getDrawable(id));
    }

    public void bind(View view, int normalId, int pressedId, int disabledId) {
        resources.setStateDrawable(view, normalId, pressedId, disabledId);
    }

    public void bind(View view, Drawable normal, Drawable pressed, Drawable disabled) {
        resources.setButtonDrawables(view, normal, pressed, disabled);
    }

    /**
     * Shows the art of the three ids on the image view, then the picture the URL gives once it
     * has been downloaded (kept in the app's cache under the URL's MD5).
     */
    public void bind(final ImageView view, final String url, int normalId, int pressedId,
            int disabledId) {
        view.setImageDrawable(resources.getDrawable(normalId, pressedId, disabledId));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final String path = new File(context.getCacheDir(), FileNameUtils.toFileName(url))
                .getPath();
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ImageDownloader.getInstance(context).download(url, path) != null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Drawable picture = Drawable.createFromPath(path);
                        if (picture != null) {
                            view.setImageDrawable(picture);
                        }
                    }
                });
            }
        }).start();
    }
}

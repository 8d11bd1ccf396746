package com.qihoo.gamecenter.sdk.pay.res;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The SDK's art, asked for by number: image ids (0x4000xxxx) and drawable ids (0xC000xxxx).
 * Each id is a PNG in the assets, res/&lt;id as eight hex digits&gt;.png, drawn at mdpi. Id 0
 * names no art. A state set is three ids: normal, pressed and disabled.
 */
public class PayResourceManager {

    private static final String TAG = "PayResourceManager";

    private static final String ART_DIR = "res/";

    private final Context context;

    private PayResourceManager(Context context) {
        this.context = context;
    }

    public static PayResourceManager getInstance(Context context) {
        return new PayResourceManager(context);
    }

    /**
     * Reads the bytes of one piece of art from a pack. A pack "dir/name.dat" is the asset
     * folder "dir/name/", holding one file per id. Missing art gives null.
     */
    public static byte[] loadBytes(Context context, String pack, int id) {
        return readAsset(context, pack.substring(0, pack.lastIndexOf('.')) + "/" + fileName(id));
    }

    /** The art for an id, or null for id 0 and for an id without art. */
    public Drawable getDrawable(int id) {
        if (id == 0) {
            return null;
        }
        byte[] data = readAsset(context, ART_DIR + fileName(id));
        if (data == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
        opts.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** A drawable that shows the normal, pressed or disabled art as the view's state changes. */
    public Drawable getDrawable(int normalId, int pressedId, int disabledId) {
        return stateList(getDrawable(normalId), getDrawable(pressedId), getDrawable(disabledId));
    }

    public void setBackground(View view, int id) {
        view.setBackgroundDrawable(getDrawable(id));
    }

    public void setStateDrawable(View view, int normalId, int pressedId, int disabledId) {
        view.setBackgroundDrawable(getDrawable(normalId, pressedId, disabledId));
    }

    public void setButtonDrawables(View view, Drawable normal, Drawable pressed, Drawable disabled) {
        view.setBackgroundDrawable(stateList(normal, pressed, disabled));
    }

    /** Plain colours (ARGB) for the normal, pressed and disabled states. */
    public void setStateBackgroundColor(View view, int normalColor, int pressedColor,
            int disabledColor) {
        view.setBackgroundDrawable(stateList(new ColorDrawable(normalColor),
                new ColorDrawable(pressedColor), new ColorDrawable(disabledColor)));
    }

    /** Art beside the text (left, top, right, bottom); id 0 leaves that side empty. */
    public void setCompoundDrawables(TextView view, int leftId, int topId, int rightId,
            int bottomId) {
        view.setCompoundDrawablesWithIntrinsicBounds(getDrawable(leftId), getDrawable(topId),
                getDrawable(rightId), getDrawable(bottomId));
    }

    /** States without a drawable are left out; the normal drawable serves every other state. */
    private static StateListDrawable stateList(Drawable normal, Drawable pressed,
            Drawable disabled) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        states.addState(new int[] { android.R.attr.state_pressed }, pressed);
        states.addState(new int[0], normal);
        return states;
    }

    private static String fileName(int id) {
        return String.format("%08x.png", id);
    }

    private static byte[] readAsset(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "no art at " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing left to read
                }
            }
        }
    }
}

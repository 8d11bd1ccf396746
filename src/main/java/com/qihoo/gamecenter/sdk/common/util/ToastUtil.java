/*
 * Shows short or long toasts with the given text, and can move them to a screen gravity.
 */
package com.qihoo.gamecenter.sdk.common.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** Shows the text for the duration (Toast.LENGTH_SHORT or LENGTH_LONG) at the gravity. */
    public static void show(Context context, String text, int duration, int gravity) {
        Toast toast = Toast.makeText(context, text, duration);
        // Keeps the toast's own vertical offset and a horizontal offset of zero, so only the
        // gravity changes where it appears.
        toast.setGravity(gravity, 0, toast.getYOffset());
        toast.show();
    }

    public static void showWithGravity(Context context, String text, int gravity) {
        show(context, text, Toast.LENGTH_SHORT, gravity);
    }

    public static void showWithDuration(Context context, String text, int duration) {
        // Unlike show with a gravity, this keeps the toast at its default position.
        Toast.makeText(context, text, duration).show();
    }
}

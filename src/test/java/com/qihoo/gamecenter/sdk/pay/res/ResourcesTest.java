/*
 * Checks that a string key resolves to its text, and that PayResourceManager turns numeric image
 * ids into a drawable and into a state background bound to a view. It runs under Robolectric in
 * native graphics mode so that the pixels of a decoded bitmap can be read back.
 */
package com.qihoo.gamecenter.sdk.pay.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesTest {

    @Test
    public void stringKeyAndImageIdResolve() {
        assertEquals("正在加载...", StringResources.getString(StringResources.StringKey.loading_tip));

        Context context = RuntimeEnvironment.getApplication();
        PayResourceManager loader = PayResourceManager.getInstance(context);
        // the orange button (LoginInputDialog, UnbindPhoneView, ...)
        Drawable orange = loader.getDrawable(-1073741778);
        // Reading pixel (0, 0) needs native graphics to hold real bitmap data, and the cast
        // assumes getDrawable returns a BitmapDrawable for this id.
        assertEquals(0xFFFF8A00, ((BitmapDrawable) orange).getBitmap().getPixel(0, 0));

        View button = new View(context);
        // The two ids go to the normal and pressed states, and the trailing 0 is passed as it
        // stands.
        loader.setStateDrawable(button, -1073741778, -1073741777, 0);
        Drawable normal = button.getBackground().getCurrent();
        button.setPressed(true);
        // A state background picks its current drawable from the view's state, so getting the same
        // instance back after pressing would mean the pressed state was never bound.
        assertNotSame(normal, button.getBackground().getCurrent());
    }
}

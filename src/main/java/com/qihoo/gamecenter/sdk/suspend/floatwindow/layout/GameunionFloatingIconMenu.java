package com.qihoo.gamecenter.sdk.suspend.floatwindow.layout;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuIconManager;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;

/**
 * A menu window's content: the strip (MENU_LIST) with the area over the float icon that closes
 * the menu when tapped, and the slots the strip fills with its items.
 */
public class GameunionFloatingIconMenu extends FrameLayout {

    private static final int[] SLOTS = {ResourceIds.firstItemSlot, ResourceIds.secondItemSlot,
            ResourceIds.thirdItemSlot, ResourceIds.fourthItemSlot, ResourceIds.fifthItemSlot,
            ResourceIds.moreItemSlot};

    public GameunionFloatingIconMenu(Context context) {
        this(context, new MenuIconManager(context));
    }

    protected GameunionFloatingIconMenu(Context context, FrameLayout strip) {
        super(context);
        strip.setId(ResourceIds.MENU_LIST);
        View toggle = new View(context);
        toggle.setId(ResourceIds.toggleArea);
        strip.addView(toggle, new FrameLayout.LayoutParams(0, 0));
        for (int id : SLOTS) {
            FrameLayout slot = new FrameLayout(context);
            slot.setId(id);
            slot.setBackgroundColor(0xb3000000);
            slot.setVisibility(View.GONE);
            strip.addView(slot, new FrameLayout.LayoutParams(0, 0));
        }
        addView(strip, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }
}

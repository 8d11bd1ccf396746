/*
 * One row of a feedback thread: the post's time in grey above its text in a padded, coloured
 * block. bind fills the row from a MessageItem and lines it up on the right for the user's posts
 * (type 0) and on the left for all others.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;

/** A post's row in the thread: its time over its text, the user's on the right. */
public class RepliedListItemView extends LinearLayout {

    private final TextView timeView;
    private final TextView contentView;

    public RepliedListItemView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        int pad = DimenUtil.dip2px(context, 10);
        setPadding(pad, 0, pad, 0);
        timeView = new TextView(context);
        timeView.setTextColor(0xff999999);
        addView(timeView);
        contentView = new TextView(context);
        contentView.setTextColor(0xff333333);
        // Half the side padding above and below the text keeps the coloured block short.
        contentView.setPadding(pad, pad / 2, pad, pad / 2);
        addView(contentView);
    }

    /**
     * Sets every field that depends on the item, so one row can be bound again to another post;
     * returns the row itself.
     */
    public RepliedListItemView bind(MessageItem item) {
        timeView.setText(item.time);
        // A post with an attachment shows the attachment mark from the string resources after its
        // text, separated by a space.
        contentView.setText(item.hasAttachment ? item.content + " " + StringResources.getString(StringResources.StringKey.cservice_attachment_mark) : item.content);
        int gravity = item.type == 0 ? Gravity.RIGHT : Gravity.LEFT;
        setGravity(gravity);
        // The user's posts get a green block and the service's a grey one, matching the right and
        // left alignment.
        contentView.setBackgroundColor(item.type == 0 ? 0xffdff0d8 : 0xfff2f2f2);
        return this;
    }
}

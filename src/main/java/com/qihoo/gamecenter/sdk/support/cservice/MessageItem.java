package com.qihoo.gamecenter.sdk.support.cservice;

import android.graphics.Bitmap;

/** One post of a feedback thread: the user's (type 0) or the service's reply, maybe a picture. */
public class MessageItem {
    public int id;
    public int type;
    public String time;
    public String content;
    public String attachmentUrl;
    public boolean hasAttachment;
    public Bitmap attachment;
}

package com.zentero.qcoinpay;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The module's activities. Each one gets a start tag, increasing in the order they are created;
 * a flow remembers the tag of its first activity and closes everything from there on when it
 * ends.
 */
public class RootActivity extends Activity {

    private static final List<RootActivity> sActivities = new ArrayList<RootActivity>();
    private static int sLastTag = 0;

    private int mStartTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        synchronized (sActivities) {
            mStartTag = ++sLastTag;
            sActivities.add(this);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        synchronized (sActivities) {
            sActivities.remove(this);
        }
        super.onDestroy();
    }

    /** This activity's tag. */
    public int getStartTag() {
        return mStartTag;
    }

    /** The tag that the next activity created will get. */
    static int nextStartTag() {
        synchronized (sActivities) {
            return sLastTag + 1;
        }
    }

    /** Finishes every open activity of the module. */
    public static void finishAll() {
        finishActivities(0, "N");
    }

    /** Finishes the activity with this tag and every one opened after it. */
    public static void finishActivities(int startTag) {
        finishActivities(startTag, "N");
    }

    /**
     * Finishes the activities opened after the one with this tag, and that one too unless
     * keepStart is "Y".
     */
    public static void finishActivities(int startTag, String keepStart) {
        List<RootActivity> toFinish = new ArrayList<RootActivity>();
        synchronized (sActivities) {
            for (RootActivity activity : sActivities) {
                int tag = activity.getStartTag();
                if (tag > startTag || (tag == startTag && !"Y".equals(keepStart))) {
                    toFinish.add(activity);
                }
            }
        }
        for (RootActivity activity : toFinish) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}

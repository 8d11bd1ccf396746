/*
 * Shows activity notices as dialogs on the game's activity and limits how often each is shown.
 * showPlanning unpacks the server answer and asks countDisplay whether this user may see this
 * activity again; only then does it build the dialog. showPlanningViewIgnoreDisplayCount builds
 * the dialog directly and also serves callers that skip the quota. Display counts are kept in the
 * qh_planning_display preferences, keyed by user and activity. Only one notice is up at a time,
 * since a new one dismisses the one still showing.
 */
package com.qihoo.gamecenter.sdk.support.planning;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;
import com.qihoo.gamecenter.sdk.common.util.PrefsUtil;
import com.qihoo.gamecenter.sdk.login.plugin.StringResources;
import com.qihoo.gamecenter.sdk.login.plugin.util.ViewUtil;
import com.qihoo.gamecenter.sdk.support.utils.SupportLog;

import org.json.JSONObject;

/**
 * The text notice of an activity ("planning"): a dialog with the title, the description and a
 * button that opens the activity's page (2049). Notices shown through showPlanning count against
 * their display_perday per user and activity id in a rolling 24 hours.
 */
public class PlanningManager {

    private static final String TAG = "PlanningManager";
    private static final String PREFS = "qh_planning_display";
    /**
     * Created on the first getInstance call and kept for the process; it holds the application
     * context rather than the context passed in.
     */
    private static PlanningManager instance = null;

    private final Context appContext;
    /**
     * The last dialog shown, kept only so it can be dismissed when another notice replaces it.
     */
    private Dialog dialog = null;

    private PlanningManager(Context context) {
        appContext = context.getApplicationContext();
    }

    public static synchronized PlanningManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlanningManager(context);
        }
        return instance;
    }

    /**
     * Shows data.hd of the info ({data:{has_hd, hd:{title, description, direct_url,
     * display_perday, activityid}}}) on the activity when the user's quota for it allows.
     */
    public void showPlanning(String qid, JSONObject info, Context context) {
        JSONObject data = info == null ? null : info.optJSONObject("data");
        // The dialog needs an Activity to attach to, so an application context, or a has_hd that
        // is missing or false, ends here without touching the count.
        if (data == null || !data.optBoolean("has_hd", false) || data.optJSONObject("hd") == null
                || !(context instanceof Activity)) {
            SupportLog.info(TAG, "no notice to show");
            return;
        }
        JSONObject hd = data.optJSONObject("hd");
        // A missing activityid becomes 0, so all such notices share one counter per user.
        int activityId = hd.optInt("activityid", 0);
        // The display is counted before the dialog is built, so it is used up even if the activity
        // then turns out to be finishing.
        if (!countDisplay(qid, activityId, hd.optInt("display_perday", 0))) {
            SupportLog.info(TAG, "display quota used, activityid = ", activityId);
            return;
        }
        showPlanningViewIgnoreDisplayCount(hd.optString("direct_url", ""), hd.optString("title", ""),
                hd.optString("description", ""), activityId, (Activity) context);
    }

    public void showPlanningViewIgnoreDisplayCount(final String url, String title, String description,
            int activityId, final Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Closes a notice that is still showing, so two notices never stack.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        final Dialog notice = new Dialog(activity);
        notice.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = DimenUtil.dip2px(activity, 16);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(Color.WHITE);

        TextView titleView = new TextView(activity);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(title);
        content.addView(titleView);

        TextView descView = new TextView(activity);
        descView.setTextColor(Color.DKGRAY);
        descView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        descView.setPadding(0, pad, 0, pad);
        descView.setText(description);
        content.addView(descView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button close = new Button(activity);
        close.setText(StringResources.getString(StringResources.StringKey.close));
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notice.dismiss();
            }
        });
        buttons.addView(close, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (!TextUtils.isEmpty(url)) {
            Button detail = new Button(activity);
            detail.setText(StringResources.getString(StringResources.StringKey.planning_detail));
            detail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notice.dismiss();
                    Intent intent = new Intent();
                    intent.putExtra("function_code", 2049);
                    intent.putExtra("is_in_sdk_call", true);
                    // Orientation value 2 is the landscape constant, so the page opens in
                    // landscape when the game is in landscape.
                    intent.putExtra("screen_orientation", activity.getResources().getConfiguration().orientation == 2);
                    intent.putExtra("page_url", url);
                    intent.putExtra("page_from", "activity");
                    ViewUtil.launch(activity, intent, null);
                }
            });
            buttons.addView(detail, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        content.addView(buttons);
        notice.setContentView(content);
        notice.show();
        // Kept after show so the next call can close this dialog.
        dialog = notice;
        SupportLog.info(TAG, "notice shown, activityid = ", activityId);
    }

    /** Counts one display of the activity for the user unless its quota in the window is used. */
    private boolean countDisplay(String qid, int activityId, int perDay) {
        // Example: qid "123" and activity 45 give the key planning_123_45, with the window start
        // under planning_123_45_ts and the count under planning_123_45_times. A null qid gives
        // planning__45.
        String key = "planning_" + (qid == null ? "" : qid) + "_" + activityId;
        long begin = PrefsUtil.getLong(appContext, key + "_ts", 0L, PREFS);
        int times = PrefsUtil.getInt(appContext, key + "_times", 0, PREFS);
        long now = System.currentTimeMillis();
        // A new window starts at the first display, or at the first display more than 24 hours
        // (86,400,000 ms) after the current window began, and that display counts as 1. Example
        // with display_perday 3: shown at 10:00 (1), 11:00 (2) and 12:00 (3), refused at 13:00,
        // and shown again once 10:00 the next day has passed.
        if (begin <= 0 || now - begin > 24 * 3600 * 1000L) {
            PrefsUtil.putLong(appContext, key + "_ts", now, PREFS);
            PrefsUtil.putInt(appContext, key + "_times", 1, PREFS);
            return true;
        }
        if (times < perDay) {
            PrefsUtil.putInt(appContext, key + "_times", times + 1, PREFS);
            return true;
        }
        return false;
    }
}

/*
 * Backs a list view with GridItemInfo rows kept in the adapter's own list. setData replaces the
 * rows and refreshes the view. getView fills a new or reused PersonalListItemLayout by finding its
 * children by ResourceIds. The row button launches ContainerActivity in the given package with a
 * JSON params string that carries function code 2049, the item's URL and the app name.
 */
package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.suspend.data.model.GridItemInfo;
import com.qihoo.gamecenter.sdk.suspend.image.cache.CacheImageLoader;
import com.qihoo.gamecenter.sdk.suspend.personal.layout.PersonalListItemLayout;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.utils.FloatLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The personal center's list: one PersonalListItemLayout row per entry (icon, title, a tag for
 * gifts, summary); its "查看" button opens the entry's page (2049) in ContainerActivity.
 */
public class PersonalListAdapter extends BaseAdapter {

    private final Activity activity;
    private final String packageName;
    private final String appName;
    private final boolean landscape;
    /**
     * The adapter's own copy of the rows; getView and getItem index it directly, so valid
     * positions run from 0 to size-1.
     */
    private final List<GridItemInfo> items = new ArrayList<GridItemInfo>();

    public PersonalListAdapter(Activity activity, String packageName, String appName, boolean landscape) {
        this.activity = activity;
        this.packageName = packageName;
        this.appName = appName;
        this.landscape = landscape;
    }

    /**
     * Null just clears the list. The elements must be GridItemInfo, or getView fails with a
     * ClassCastException when it reads them.
     */
    public void setData(List data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its old texts, listener and image, so every field below is set
        // again on each call; the new click listener captures this position's item.
        View row = convertView != null ? convertView : new PersonalListItemLayout(activity, landscape);
        final GridItemInfo item = items.get(position);
        ((TextView) row.findViewById(ResourceIds.ITEM_TITLE)).setText(item.getTitle());
        ((TextView) row.findViewById(ResourceIds.ITEM_SUMMARY)).setText(item.getSummary());
        // The tag shows only for type "gift" in any letter case; a null type hides it.
        row.findViewById(ResourceIds.ITEM_TAG_ICON).setVisibility(
                "gift".equalsIgnoreCase(item.getType()) ? View.VISIBLE : View.GONE);
        CacheImageLoader.getInstance(activity).loadImage(item.getIconUrl(),
                (ImageView) row.findViewById(ResourceIds.ITEM_ICON), true);
        row.findViewById(ResourceIds.ITEM_BUTTON).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(item);
            }
        });
        return row;
    }

    private void open(GridItemInfo item) {
        try {
            JSONObject params = new JSONObject();
            // The intent's "params" extra is an object holding "screen_orientation" and an inner
            // "params" object with function_code 2049, the item's url and app_name; "pkg_name"
            // repeats the target package.
            params.put("function_code", 2049);
            params.put("url", item.getUrl());
            params.put("app_name", appName);
            JSONObject wrapper = new JSONObject();
            wrapper.put("screen_orientation", landscape);
            wrapper.put("params", params);
            Intent intent = new Intent();
            intent.putExtra("params", wrapper.toString());
            intent.putExtra("pkg_name", packageName);
            intent.setComponent(new ComponentName(packageName,
                    "com.qihoo.gamecenter.sdk.activity.ContainerActivity"));
            activity.startActivity(intent);
        } catch (JSONException e) {
            FloatLog.log("PersonalListAdapter", e);
        }
    }
}

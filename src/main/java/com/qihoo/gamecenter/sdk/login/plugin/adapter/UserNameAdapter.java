/*
 * Holds its own copy of the names and the highlighted name, and every change calls
 * notifyDataSetChanged so the list redraws. Rows compare each name with the highlighted one by
 * equals, so a null or unknown highlight marks no row.
 */
package com.qihoo.gamecenter.sdk.login.plugin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The saved account names of the account drop-down, the current one highlighted. */
public class UserNameAdapter extends BaseAdapter {

    private final Context context;
    private final DropDownItemView.RemoveListener removeListener;
    /**
     * addAll copies the array's elements, so later changes to the passed array do not show.
     */
    private final List<String> userNames = new ArrayList<String>();
    private String highlighted;

    public UserNameAdapter(Context context, String launchPkgName, DropDownItemView.RemoveListener removeListener) {
        this.context = context;
        this.removeListener = removeListener;
    }

    /**
     * The names array must not be null, since Arrays.asList would throw on it.
     */
    public void setUserNames(String[] names, String current) {
        userNames.clear();
        userNames.addAll(Arrays.asList(names));
        highlighted = current;
        notifyDataSetChanged();
    }

    public String getUserName(int position) {
        return userNames.get(position);
    }

    public void highlight(String name) {
        highlighted = name;
        notifyDataSetChanged();
    }

    /**
     * List.remove takes out only the first equal entry, and an absent name still triggers a
     * redraw.
     */
    public void removeUser(String name) {
        userNames.remove(name);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return userNames.size();
    }

    @Override
    public Object getItem(int position) {
        return userNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a removal.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a recycled DropDownItemView is reused; any other view is replaced.
        DropDownItemView item = convertView instanceof DropDownItemView
                ? (DropDownItemView) convertView : new DropDownItemView(context, removeListener);
        String name = userNames.get(position);
        // Each stored name must be non-null, or equals throws here.
        item.setUserName(name, name.equals(highlighted));
        return item;
    }
}

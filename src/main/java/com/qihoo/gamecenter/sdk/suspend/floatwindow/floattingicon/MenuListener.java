/*
 * Listener for a menu item selected by id or updated. MenuItem holds one entry's data, with −1
 * marking an unset action type and position.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

public interface MenuListener {
    public void onItemSelected(int id);
    public void onItemUpdated(MenuItem info);
	
    public class MenuItem
    {
    	public int actionType = - 1;
    	
    	public int state = 0;
    	
    	public String title = null;
    	
    	public String iconUrl = null;
    	
    	public int position = -1;
    	
    	public Object extra = null;
    	
    	public boolean enabled = false;
    }
}

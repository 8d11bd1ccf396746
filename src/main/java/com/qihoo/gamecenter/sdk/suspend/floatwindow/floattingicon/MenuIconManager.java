/*
 * Shows the first page of a floating menu: up to five item slots plus a "more" slot inside a
 * FrameLayout, animated open or closed one step per call. show binds list entries 0–4 to fixed
 * slot views as MenuIconItem objects. When the list has more than five entries, show also binds
 * the extra item to the more slot. measureWidth caches the sizes the layouts use, so it must run
 * before them. setAlignment places the toggle area and arms layoutPending, and layoutOpen or
 * layoutClosed then position every item once. After that, beginAnimation sets animating, and each
 * expand or collapse call steps the visible items until all of them report finished.
 */
package com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.qihoo.gamecenter.sdk.suspend.floatwindow.floattingicon.MenuListener.MenuItem;
import com.qihoo.gamecenter.sdk.suspend.res.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.util.collection.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuIconManager extends FrameLayout {

	private Context context = null;
	
	/**
	 * MenuIconItem wrappers in slot order, created lazily by addItem; null until show binds at
	 * least one non-null entry.
	 */
	private List items = null;
	private int itemWidth = 0;
	private int menuHeight = 0;
	private int menuWidth = 0;
	
	/**
	 * Set by setAlignment and cleared by the next layoutOpen or layoutClosed; while it is set,
	 * beginAnimation will not start an animation.
	 */
	private boolean layoutPending = false;
	/**
	 * Set by beginAnimation and cleared inside animateItems once every item reports its animation
	 * finished.
	 */
	private boolean animating = false;
	
	private MenuListener listener = null;
	/**
	 * itemListener goes to each regular slot item, while listener receives only what innerListener
	 * forwards from the more button.
	 */
	private MenuListener itemListener = null;
	
	private FloatingIconManager clickCallback = null;
	
	private View toggleButton = null;
	
	/**
	 * True when the list passed to show had more than five entries, i.e. some entries do not fit
	 * in the five slots.
	 */
	private boolean hasMoreItems = false;
	private MenuItem moreItem = null;
	private MenuIconItem moreButton = null;
	
    public MenuIconManager(Context context) {
        super(context);
        initContext(context);
    }
    
    public MenuIconManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }
    
    public MenuIconManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }
    
    protected void initContext(Context context) {
        if(context != null) {
        	this.context = context;
        }
    }
    
    /**
     * Hides the slot view first, so a slot with no matching entry stays hidden. An index outside
     * 0–4 does nothing. A null list entry adds no wrapper, so later entries shift down in
     * this.items: if entry 2 is null, this.items[2] holds entry 3.
     */
    private void addItem(View parent, int index, int idd, List items) {
    	if(index >= 0 && index < 5) {
	    	if(parent != null) {
		    	View iview = (View)parent.findViewById(idd);
		    	if(null != iview) {
		    		iview.setVisibility(View.GONE);
		    		
		    		if(!CollectionUtils.isEmpty(items) && index < items.size()) {
		    			if(this.items == null) {
		    				this.items = new ArrayList();
		    			}
		    			
			    		MenuItem item = (MenuItem)items.get(index);
			    		if(null != item) {
			    			MenuIconItem it = new MenuIconItem();
			    			it.bind(context, iview, item, itemListener);
			    			this.items.add(it);
			    		}
		    		}
		    	}
	    	}
    	}
    }
    
    /**
     * The more slot stays hidden unless show stored a more item and the list exceeds five entries.
     * Its events go through innerListener instead of itemListener, so an update can swap it back
     * to the fifth item.
     */
    private void addExtraItem(View parent, List items) {
    	if(parent != null) {
	    	View iview = (View)parent.findViewById(ResourceIds.moreItemSlot);
	    	if(null != iview) {
	    		iview.setVisibility(View.GONE);
	    		
	    		if(moreItem != null && hasMoreItems) {
			    	moreButton = new MenuIconItem();
			    	moreButton.bind(context, iview, moreItem, innerListener);
	    		}
	    	}
    	}
    }

	/**
	 * Returns 0 with no items. Otherwise it caches the item size on first use and stores both
	 * arguments for layout, then returns itemWidth times (count + 1). Example: 5 items at 55 px
	 * each give 55 × 6 = 330.
	 */
	public int measureWidth(int width, int height) {
		int ret = 0;
		if(CollectionUtils.isEmpty(items)) {
			ret = 0;
		} else {
			if(itemWidth == 0) {
				itemWidth = SizeUtil.getItemSize(context);
			}
			menuHeight = width;
			menuWidth = height;
			ret = itemWidth * (items.size()+1);
    	}
		return ret;
	}
	
	/**
	 * Returns true when no animation is running or it finished during this call, and false while
	 * steps remain. With no items it hides the view and returns true.
	 */
	private boolean animateItems(boolean expand) {
		boolean ret = true;
		
		if(CollectionUtils.isEmpty(items)) {
			// There are no menu items: hide.
			setVisibility(GONE);
		} else {
			if(animating) {
				// First see if the animations are all done.
				int done = 0;
				int numItems = items.size();
				for(int ii=0; ii<numItems; ++ii) {
					MenuIconItem child = (MenuIconItem)items.get(ii);
					if((child != null) && child.isAnimationFinished()) {
						++done;
					} 
				}
				if(done >= numItems) {
					// The animation is over.  Tell the caller we're done.
					animating = false;
				} else {
					// The animation is still in progress: advance every
					// visible item.
					for(int ii=0;ii < items.size();++ii) {
						MenuIconItem child = (MenuIconItem)items.get(ii);
						if(null != child) {
							// Slot index 4 is the fifth item, whose rectangle the more button
							// takes in layout, so the more button is stepped in the same pass as
							// that item.
							final int ID_LAST_MENU_ITEM = 4;
							if(null != moreButton && (moreButton.getVisibility() == View.VISIBLE) && ii == ID_LAST_MENU_ITEM) {
								if(expand) {
									moreButton.stepExpand();
								} else {
									moreButton.stepCollapse();
								}
							}
							
							if(child.getVisibility() == View.VISIBLE) {
								if(expand) {
									child.stepExpand();
								} else {
									child.stepCollapse();
								}
							}
						}
					}
				}
				// Becomes true only if this call just cleared animating.
				ret = !animating;
			}
		}
		
		return ret;
	}
	
	public boolean expand() {
		return animateItems(true);
	}
	
	public boolean collapse() {
		return animateItems(false);
	}
	
	/**
	 * Runs only while a layout is pending from setAlignment. Item ii starts at itemWidth × ii +
	 * menuWidth, and every item gets the same offset menuWidth/2 − itemWidth/2. Example: itemWidth
	 * 55 and menuWidth 70 give item 2 left 180, right 235 and offset 35 − 27 = 8.
	 */
	public void layoutOpen() {
		if(CollectionUtils.isEmpty(items)) {
			// There are no menu items: hide.
			setVisibility(GONE);
		} else {
			if(layoutPending) {
				int nc = items.size();
	            for (int ii = 0; ii < nc; ++ii) {
	               final MenuIconItem child = (MenuIconItem)items.get(ii);
	               if (child != null) {
	            	   final Rect itemRect = child.getBounds();
	            	   itemRect.top = 0;
	            	   itemRect.bottom = menuHeight;
	            	   itemRect.left = itemWidth * ii + menuWidth;
	            	   itemRect.right = itemRect.left + itemWidth;
	            	   
	            	   // When a more button exists, the last bound item is hidden and the more
	            	   // button is shown in its rectangle; switchToMore later reverses this.
	            	   if(null != moreButton && (ii+1) == nc) {
	            		   child.setVisibility(GONE);
	            		   
	            		   child.layoutOpenHidden(itemRect, menuWidth / 2 - itemWidth / 2);
	            		   
	            		   moreButton.setBounds(itemRect);
	            		   moreButton.setVisibility(VISIBLE);
	            		   moreButton.layoutOpen(itemRect, menuWidth / 2 - itemWidth / 2);
	            	   } else {
	            		   child.layoutOpen(itemRect, menuWidth / 2 - itemWidth / 2);
	            	   }
	               }
	            }  
				layoutPending = false;
			}
    	}
	}
	
	/**
	 * Mirrors layoutOpen: left = itemWidth × (nc − ii), so the first item sits rightmost, and the
	 * offset grows by one item per index. Example: itemWidth 55, menuWidth 70 and nc 5 give item 0
	 * left 275 with offset 63, and item 4 left 55 with offset 283.
	 */
	public void layoutClosed() {
		if(CollectionUtils.isEmpty(items)) {
			// There are no menu items: hide.
			setVisibility(GONE);
		} else {
			if(layoutPending) {
				int nc = items.size();
	            for (int ii = 0; ii < nc; ++ii) {
	               final MenuIconItem child = (MenuIconItem)items.get(ii);
	               if (child != null) {
	            	   final Rect itemRect = child.getBounds();
	            	   itemRect.top = 0;
	            	   itemRect.bottom = menuHeight;
	            	   itemRect.left = itemWidth * (nc - ii);
	            	   itemRect.right = itemRect.left + itemWidth;
	            	   
	            	   int offset = (ii+1)*itemWidth + (menuWidth / 2 - itemWidth / 2);
	            	   
	            	   if(null != moreButton && (ii+1) == nc) {
	            		   child.setVisibility(GONE);
	            		   
	            		   child.layoutClosedHidden(itemRect, offset);
	            		   
	            		   moreButton.setBounds(itemRect);
	            		   moreButton.setVisibility(VISIBLE);
	            		   moreButton.layoutClosed(itemRect, offset);
	            	   } else {
	            		   child.layoutClosed(itemRect, offset);
	            	   }
	               }
	            }
	            layoutPending = false;
	            invalidate();
			}
    	}
	}
    
	public void hide() {
		setVisibility(GONE);
	}
	
	/**
	 * Does nothing before show has bound any item.
	 */
	public void pauseItems()
	{
		if(items != null)
		{
			for(int i = 0;i<items.size();i++)
			{
				MenuIconItem it = (MenuIconItem)items.get(i);
				if(it != null)
				{
					it.pause();
				}
			}
		}
	}
	
	/**
	 * Stores the listeners and parent, then binds slots. With an empty list nothing is bound and
	 * toggleButton stays null, so a later setAlignment hides the view. A click on the toggle area
	 * asks the parent to collapse.
	 */
	public void show(FloatingIconManager parent, 
			List items, MenuItem more, 
			MenuListener iListener, MenuListener listener) {
		
		itemListener = iListener;
		this.listener = listener;
		clickCallback = parent;
		
		if(!CollectionUtils.isEmpty(items))
		{
			hasMoreItems = items.size() > 5;
			moreItem = more;
			
			addItem(this, 0, ResourceIds.firstItemSlot, items);
			addItem(this, 1, ResourceIds.secondItemSlot, items);
			addItem(this, 2, ResourceIds.thirdItemSlot, items);
			addItem(this, 3, ResourceIds.fourthItemSlot, items);
			addItem(this, 4, ResourceIds.fifthItemSlot, items);
			
			addExtraItem(this, items);
			
			// The layout must contain the toggleArea view, because its result is used without a
			// null check.
			toggleButton = findViewById(ResourceIds.toggleArea);
			
			toggleButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {	
					if(clickCallback != null) {
						clickCallback.collapse();
					}
				}
			});
		}
	}
	
	/**
	 * Hides the more button and shows the fifth bound item (this.items index 4). It acts only when
	 * there are more than five entries and a more button was bound.
	 */
	private void switchToMore() {
		if(!CollectionUtils.isEmpty(items)) {
			if(hasMoreItems && (moreButton != null)) {
				final int ID_LAST_MENU_ITEM = 4;
				MenuIconItem last = (MenuIconItem)items.get(ID_LAST_MENU_ITEM);
				if(null != last) {
					moreButton.setVisibility(GONE);
					last.setVisibility(VISIBLE);
				}
			}
		}
	}
	
    /**
     * Forwards selections from the more button to listener unchanged. On an update it first swaps
     * the more button back to the fifth item.
     */
    private final MenuListener innerListener = new MenuListener() {
		@Override
		public void onItemSelected(int idd) {
			if(listener != null) {
				listener.onItemSelected(idd);
			}
		}
		
		@Override
		public void onItemUpdated(MenuItem item) {
			switchToMore();
			if(listener != null) {
				listener.onItemUpdated(item);
			}
		}
    };
    
	/**
	 * Starts an animation only once any pending layout has been applied and none is running. The
	 * required order is setAlignment, then layoutOpen or layoutClosed, then this, then repeated
	 * expand or collapse.
	 */
	public void beginAnimation() {		
		if(CollectionUtils.isEmpty(items)) {
			// There are no menu items: hide.
			setVisibility(GONE);
		} else {
			if( !layoutPending && ! animating) {
				animating = true;
			}
		}
	}
	
	/**
	 * Only an exact TOP|LEFT value pins the toggle to the top-left; any other value pins it
	 * top-right. The toggle is sized from the values measureWidth stored. When idle, it arms a
	 * layout, resets every item's animation and shows the view; during an animation only the
	 * toggle moves. It hides the view when there are no items or no toggle.
	 */
	public void setAlignment(int alignment)
	{
		if(!CollectionUtils.isEmpty(items) && toggleButton != null) {
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(menuWidth, menuHeight);
			if(alignment == (Gravity.TOP|Gravity.LEFT)) {
				lp.gravity = Gravity.TOP|Gravity.LEFT;
				lp.leftMargin = 0;
			} else {
				lp.gravity = Gravity.TOP|Gravity.RIGHT;
				lp.rightMargin = 0;
			}
			toggleButton.setLayoutParams(lp);
			
			if( !layoutPending && ! animating) {
				layoutPending = true;
				int ii, nc;
				
				for (ii=0, nc=items.size(); ii < nc; ii++) {
					MenuIconItem child = (MenuIconItem)items.get(ii);
					if (child != null) {
						child.resetAnimation();
					}
				}

				setVisibility(VISIBLE);
			}
		} else {
			setVisibility(GONE);
		}
	}
	
	/**
	 * Does nothing before show has bound any item.
	 */
	public void resumeItems() {
		if(items != null) {
			for(int i = 0;i<items.size();i++)
			{
				MenuIconItem it = (MenuIconItem)items.get(i);
				if(it != null)
				{
					it.resume();
				}
			}
		}
	}
}

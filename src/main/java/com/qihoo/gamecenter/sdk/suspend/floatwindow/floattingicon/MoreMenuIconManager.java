/*
 * Shows the second page of the floating menu. It binds list entries 5 to 9 to the same five slot
 * views as MenuIconItem objects and animates them like the first page, but without a more slot.
 * The call order matches the first page: measureWidth caches sizes, setAlignment arms
 * layoutPending, layoutOpen or layoutClosed place the items once, beginAnimation sets animating,
 * and repeated expand or collapse calls step the visible items until all are finished. hide also
 * clears animating, so a page hidden mid-animation can start a new one.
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

public class MoreMenuIconManager extends FrameLayout {

	private Context context = null;
	
	/**
	 * Wrappers for list entries 5 onward only, in slot order; null until show binds one.
	 */
	private List items = null;
	private int itemWidth = 0;
	private int menuHeight = 0;
	private int menuWidth = 0;
	
	private boolean layoutPending = false;
	private boolean animating = false;
	
	private MenuListener itemListener = null;
	
	private FloatingIconManager clickCallback = null;
	
	private View toggleButton = null;
	
    public MoreMenuIconManager(Context context) {
        super(context);
        initContext(context);
    }
    
    public MoreMenuIconManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContext(context);
    }
    
    public MoreMenuIconManager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContext(context);
    }
    
    protected void initContext(Context context) {
        if(context != null) {
        	this.context = context;
        }
    }
    
    /**
     * Slot index maps to list entry index + 5. Example: with 7 entries, slots 0 and 1 bind entries
     * 5 and 6, and slots 2–4 stay hidden. A null entry adds no wrapper, so later entries shift
     * down in this.items.
     */
    private void addItem(View parent, int index, int idd, List items) {
    	if(index >= 0 && index < 5) {
	    	if(parent != null) {
		    	View iview = (View)parent.findViewById(idd);
		    	if(null != iview) {
		    		iview.setVisibility(View.GONE);
		    		
		    		if(!CollectionUtils.isEmpty(items) && (index+5) < items.size()) {
		    			if(this.items == null) {
		    				this.items = new ArrayList();
		    			}
		    			
			    		MenuItem item = (MenuItem)items.get(index+5);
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
	 * Returns 0 with no items. Otherwise it returns itemWidth × (count + 1): two bound items at 55
	 * px give 165.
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
	 * Returns true when no animation is running or it ended in this call, and false while visible
	 * items still need steps. With no items it hides the view and returns true.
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
	 * Applies only a pending layout. Item ii goes to itemWidth × ii + menuWidth with a shared
	 * offset menuWidth/2 − itemWidth/2. Example: itemWidth 55 and menuWidth 70 put item 1 at
	 * 125–180 with offset 8.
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
	            	   
	            	   child.layoutOpen(itemRect, menuWidth / 2 - itemWidth / 2);
	               }
	            }  
				layoutPending = false;
			}
    	}
	}
	
	/**
	 * Lays items right to left, at left = itemWidth × (nc − ii), with offset (ii + 1) × itemWidth
	 * + menuWidth/2 − itemWidth/2. Example: nc 2, itemWidth 55 and menuWidth 70 give item 0 left
	 * 110 with offset 63, and item 1 left 55 with offset 118.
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

            		   child.layoutClosed(itemRect, offset);
	               }
	            }
	            layoutPending = false;
	            invalidate();
			}
    	}
	}
    
	/**
	 * Clearing animating here lets beginAnimation start again after a hide in the middle of an
	 * animation.
	 */
	public void hide() {
		setVisibility(GONE);
		animating = false;
	}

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
	 * Binds only when the list has more than five entries; otherwise items stays unset and
	 * setAlignment hides the view. A click on the toggle area asks the parent to collapse, and the
	 * layout must contain the toggleArea view.
	 */
	public void show(FloatingIconManager parent, List items, MenuListener iListener) {
		
		itemListener = iListener;
		clickCallback = parent;
		
		if(!CollectionUtils.isEmpty(items) && (items.size() > 5))
		{
			addItem(this, 0, ResourceIds.firstItemSlot, items);
			addItem(this, 1, ResourceIds.secondItemSlot, items);
			addItem(this, 2, ResourceIds.thirdItemSlot, items);
			addItem(this, 3, ResourceIds.fourthItemSlot, items);
			addItem(this, 4, ResourceIds.fifthItemSlot, items);
						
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
	 * Starts an animation only after any pending layout has been applied and while none is
	 * running.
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
	 * An exact TOP|LEFT value aligns the toggle top-left, and anything else aligns it top-right.
	 * When idle, it arms a layout, resets each item's animation and shows the view; without items
	 * or a toggle it hides the view.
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
			for(int i = 0;i<items.size();i++) {
				MenuIconItem it = (MenuIconItem)items.get(i);
				if(it != null) {
					it.resume();
				}
			}
		}
	}
}

/*
 * A ListView that loads pages from either end as the user drags past the first or last row, with a
 * loading button as the header and one added as the footer on demand. While a scroll is in
 * progress, onScrollStateChanged checks the drag direction recorded in onTouchEvent and, if
 * loading is allowed, prepares a loadMoreTask or loadPreviousTask. When scrolling goes idle, any
 * prepared task is posted after 1000 ms if that end is still visible; otherwise the button is
 * reset. The inverted flag swaps which OnLoadListener method each end calls. The caller reports
 * completion through refreshFooter.
 */
package com.qihoo.gamecenter.sdk.support.cservice;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.common.util.DimenUtil;

public final class AutoLoadListView extends ListView implements
        AbsListView.OnScrollListener{

    private Context context;
    private LoadButton headerButton;
    private LoadButton footerButton;

    private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private OnLoadListener loadListener;
    private OnScrollListener scrollListener;

    /**
     * Prepared during a scroll and posted when it becomes idle. Both are cleared at each idle
     * event, so a task runs at most once per gesture.
     */
    private Runnable loadMoreTask, loadPreviousTask;
    /**
     * deltaY is the finger's travel since ACTION_DOWN. A negative value means an upward drag
     * toward the bottom rows, and a positive value a downward drag at the top.
     */
    private float touchDownY = 0;
    private float deltaY = 0;
    private boolean anyEarlierMore = true;
    private boolean inverted = true; // 最底部加载更多，需要时相反则为false
    /**
     * Set on ACTION_DOWN, so a top load only fires when the gesture started with the first row
     * visible.
     */
    private boolean atTop = false;

    public AutoLoadListView(Context context) {
        super(context);
        this.context = context;
        initViews();
        // The list registers itself directly with the parent class. Listeners supplied from
        // outside go through the overridden setOnScrollListener and only receive forwarded calls.
        super.setOnScrollListener(this);
    }

    private void initViews() {
        headerButton = new LoadButton(context, true);
        headerButton.setOnBtnClickListener(new LoadButton.OnBtnClickListener() {
            @Override
            public void onButtonEvent(View view, String event) {
                if ("load_btn_to_load".equals(event) && loadListener != null) {
                    loadListener.onLoadEarlier();
                }
            }
        });
        headerButton.setPadding(0, DimenUtil.dip2px(context, 10), 0, 0);
        addHeaderView(headerButton);
        resetHeader();

        footerButton = new LoadButton(context, true); // 需要留有余位高度
        footerButton.setPadding(0, 0, 0, DimenUtil.dip2px(context, 10));
        // An empty placeholder footer, so addFooter can tell from a footer count of 1 that the
        // load button is not attached yet.
        View helperView = new View(context);
        addFooterView(helperView);
    }

    private boolean isHeaderReady() {
        return headerButton.startLoadingIfIdle();
    }

    private void resetHeader() {
        headerButton.finishLoading();
    }

    /**
     * Attaches the footer button only when the placeholder is the sole footer. This stops a second
     * scroll from adding it twice, and the returned false blocks a new loadMoreTask.
     */
    private boolean addFooter() {
        boolean added = false;
        if (getFooterViewsCount() == 1) {
            addFooterView(footerButton);
            footerButton.startLoadingIfIdle();
            added = true;
        }
        return added;
    }

    private void removeFooter(boolean error) {
        footerButton.finishLoading();
        removeFooterView(footerButton);
    }

    /**
     * Loading is refused with no adapter, or when every row fits on screen. For example, 6 visible
     * rows out of a count of 6 gives 6 - 0 + 1 >= 6. Once a ListView has headers, getAdapter
     * returns a wrapper whose count includes them. In non-inverted mode a top request skips these
     * checks entirely.
     */
    private boolean canLoadMore(boolean fromInvert) {
        if (inverted || !fromInvert) {
            Adapter adapter = getAdapter();
            if (adapter == null) {
                return false;
            }
            if (getLastVisiblePosition() - getFirstVisiblePosition() + 1 >= adapter.getCount()) {
                return false;
            }
            return shouldLoad(fromInvert);
        }
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            touchDownY = event.getY();
            atTop = getFirstVisiblePosition() < 1;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            deltaY = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            deltaY = event.getY() - touchDownY;
            break;
        default:
            break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The result is true when exactly one of inverted and fromInvert is true; otherwise it is
     * anyEarlierMore. With the default inverted=true, the bottom request (false) always passes,
     * and the top request (true) depends on anyEarlierMore.
     */
    private boolean shouldLoad(boolean fromInvert) {
        return (inverted ^ fromInvert)?
            true : anyEarlierMore;
    }

    public void setIsInversion(boolean inverted) {
        this.inverted = inverted;
    }

    public void setAnyEarlierMore(boolean more) {
        anyEarlierMore = more;
        headerButton.resetState();
    }

    public void refreshFooter(boolean fromInvert, boolean updated) {
        // Uses the same XOR as shouldLoad. In inverted mode, fromInvert=false means the bottom
        // load ended and the footer is removed; true resets the header instead.
        if (inverted ^ fromInvert) {
            removeFooter(updated);
        } else {
            resetHeader();
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        this.loadListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public final void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (this.scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            // If the bottom is still visible when scrolling stops, the prepared load is posted
            // 1000 ms later. If not, the footer added during the scroll is taken off again.
            if (getLastVisiblePosition() >= getCount() - 1 && loadMoreTask != null) {
                postDelayed(loadMoreTask, 1000);
            } else {
                removeFooter(false);
            }
            if (getFirstVisiblePosition() < 1 && loadPreviousTask != null && atTop) {
                postDelayed(loadPreviousTask, 1000);
            } else {
                resetHeader();
            }
            loadMoreTask = null;
            loadPreviousTask = null;
        } else {
            // 加载更多
            if (getLastVisiblePosition() == getCount() - 1
                    && canLoadMore(false)
                    && deltaY < 0
                    && addFooter()) {
                loadMoreTask = new Runnable() {
                    @Override
                    public void run() { // 滚动前置底，请求加载更多
                        if (loadListener != null) {
                            if (inverted) {
                                loadListener.onLoadLater();
                            } else {
                                loadListener.onLoadEarlier();
                            }
                        }
                    }
                };
            }

            // 加载之前
            if (getFirstVisiblePosition() < 1
                    && canLoadMore(true)
                    && deltaY > 0
                    && atTop
                    && isHeaderReady()) {
                loadPreviousTask = new Runnable() {
                    @Override
                    public void run() {
                        if (loadListener != null) {
                            if (inverted) {
                                loadListener.onLoadEarlier();
                            } else {
                                loadListener.onLoadLater();
                            }
                        }
                    }
                };
            }
        }

        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem,
                               int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 分页加载回调器
     */
    public interface OnLoadListener {
        void onLoadEarlier();
        void onLoadLater();
    }

}

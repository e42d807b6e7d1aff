/*
 * A ListView that asks its AutoLoadListener for more data when the user stops scrolling at the
 * bottom, showing a footer row while loading. The internal scroll listener records the visible
 * range in onScroll and decides in onScrollStateChanged whether to load. It also pauses image
 * loading during flings, then forwards each event to an optional external listener. When new data
 * is in, the caller must call setLoadComplete, which clears the loading flag and hides the footer;
 * until then further loads are blocked.
 */
package com.garmenia.weilianjie.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dianxun.linkv.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 自动加载更多的ListView
 */
public class AutoLoadListView extends ListView {

    // 是否处于加载数据的过程中
    private boolean isLoading = false;

    // 是否可以自动加载数据
    private boolean canAutoLoading = true;

    private View footerView;

    private AutoLoadListener autoLoadListener;

    private OnScrollListener externalListener;

    private ImageLoader imageLoader;

    public AutoLoadListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public AutoLoadListView(Context context) {
        super(context);
        init();
    }

    public AutoLoadListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // In the layout editor init stops here, so no footer, scroll listener or image loader is
        // set up.
        if (isInEditMode()) {
            return;
        }

        imageLoader = ImageLoader.getInstance();

        // The view keeps this listener for itself. Callers who need scroll events must use
        // setExternalListener, since setOnScrollListener would replace this one.
        setOnScrollListener(onScrollListener);

        // 添加footerView
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.load_more_footer, null);
        addFooterView(footerView);
        setFooterDividersEnabled(false);
        setLoadComplete();
    }

    public void setExternalListener(OnScrollListener externalListener) {
        this.externalListener = externalListener;
    }

    private void showFooter() {
        footerView.setVisibility(View.VISIBLE);
        footerView.setPadding(0, 0, 0, 0);
    }

    private void hideFooter() {
        footerView.setVisibility(View.GONE);
        // A negative top padding equal to the footer height collapses it. Before layout the height
        // is 0, so the padding is 0.
        footerView.setPadding(0, -1 * footerView.getHeight(), 0, 0);
    }

    private OnScrollListener onScrollListener = new OnScrollListener() {
        private int lastItemIndex = 0;
        private int firstVisibleItem = 0;

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 快速滑动时暂停图片加载，其余时候恢复
            switch (scrollState) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                imageLoader.resume();
                // getAdapter returns the adapter wrapped with the footer, so the count includes
                // the footer. For example, 20 items plus the footer give 21, and loading starts
                // when position 20 is the last visible one. The firstVisibleItem > 0 check stops a
                // list that fits on one screen from loading.
                if (isCanAutoLoading() && lastItemIndex == getAdapter().getCount() - 1 && firstVisibleItem > 0) {
                    if (!isLoading) {
                        isLoading = true;
                        showFooter();
                        // The listener must be set by this point, because it is called without a
                        // null check.
                        autoLoadListener.loadMore();
                    }
                }
                break;
            case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                imageLoader.resume();
                break;
            case OnScrollListener.SCROLL_STATE_FLING:
                imageLoader.pause();
                break;
            default:
                break;
            }
            if (externalListener != null) {
                externalListener.onScrollStateChanged(view, scrollState);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItemIndex = firstVisibleItem + visibleItemCount - 1;
            this.firstVisibleItem = firstVisibleItem;
            if (externalListener != null) {
                externalListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        }
    };

    public void setLoadComplete() {
        isLoading = false;
        hideFooter();
    }

    public boolean isLoading() {
        return isLoading;
    }

    /**
     * This changes only the flag; the footer is neither shown nor hidden.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    public boolean isCanAutoLoading() {
        return canAutoLoading;
    }

    public void setCanAutoLoading(boolean canAutoLoading) {
        this.canAutoLoading = canAutoLoading;
    }

    public AutoLoadListener getAutoLoadListener() {
        return autoLoadListener;
    }

    public void setAutoLoadListener(AutoLoadListener autoLoadListener) {
        this.autoLoadListener = autoLoadListener;
    }

    public interface AutoLoadListener {
        void loadMore();
    }
}

/*
 * ListView that adds one header row and one footer row in its constructor and drives them from
 * touch and scroll events. The header's layout height is changed directly while dragging, and its
 * inner content height is the threshold for starting a refresh. Two flags, mPullRefreshing and
 * mPullLoading, stop repeated listener calls until the caller clears both with stopAll.
 */
package com.galnovex.financial.taskmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;

/**
 * 下拉刷新、加载更多的ListView。
 * 第0行是头部（所以调用者的position要减1），下拉超过头部高度后松开即刷新；
 * 允许加载时底部显示“查看更多”，点击或滚动到底部即加载。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private IXListViewListener mListener;
    private final View mHeaderView;
    private final TextView mHeaderHint;
    private final ProgressBar mHeaderProgress;
    /**
     * The header has to grow beyond this height to arm a refresh, and it is held at this height
     * while refreshing.
     */
    private final int mHeaderContentHeight;
    private final View mFooterContent;
    private final TextView mFooterHint;
    private final ProgressBar mFooterProgress;
    /**
     * -1 marks "no known last position". It is reset on release and seeded from the current event
     * when the first event seen is not a down.
     */
    private float mLastY = -1;
    private boolean mPullRefreshing, mPullLoading, mEnablePullLoad;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, this, false);
        mHeaderContentHeight = mHeaderView.findViewById(R.id.xlistview_header_content).getLayoutParams().height;
        mHeaderHint = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        addHeaderView(mHeaderView);
        // The header starts collapsed to zero height but remains a list row.
        setHeaderHeight(0);

        View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
        mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
        mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
        mFooterProgress = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
        // Clicks go through startLoadMore, so they do nothing while loading is disabled or already
        // running.
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footer);
        // Loading starts disabled, with the footer content hidden until a caller enables it.
        setPullLoadEnable(false);
        // The list listens to its own scroll events, so a caller's setOnScrollListener would
        // replace this and stop loading on scroll.
        setOnScrollListener(this);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
    }

    /** 结束刷新和加载，头部收起，底部恢复 */
    public void stopAll() {
        // Both flags are cleared before the header collapses, so setHeaderHeight switches the hint
        // back from the loading text.
        mPullRefreshing = false;
        mPullLoading = false;
        setHeaderHeight(0);
        mFooterHint.setVisibility(VISIBLE);
        mFooterProgress.setVisibility(GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Negative heights clamp to 0, so dragging up past the collapsed state shrinks nothing
        // further.
        lp.height = Math.max(height, 0);
        mHeaderView.setLayoutParams(lp);
        // While refreshing, the loading text and spinner set in onTouchEvent are left alone.
        if (!mPullRefreshing) {
            mHeaderHint.setText(lp.height > mHeaderContentHeight ? R.string.xlistview_header_hint_ready
                    : R.string.xlistview_header_hint_normal);
            mHeaderProgress.setVisibility(GONE);
        }
    }

    private void startLoadMore() {
        // Does nothing while loading is disabled, already running or has no listener. mPullLoading
        // stays true until stopAll, so every load needs a stopAll before the next.
        if (mEnablePullLoad && !mPullLoading && mListener != null) {
            mPullLoading = true;
            mFooterHint.setVisibility(GONE);
            mFooterProgress.setVisibility(VISIBLE);
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
        case MotionEvent.ACTION_DOWN:
            mLastY = ev.getRawY();
            break;
        case MotionEvent.ACTION_MOVE:
            float dy = ev.getRawY() - mLastY;
            mLastY = ev.getRawY();
            int height = mHeaderView.getLayoutParams().height;
            // Position 0 is the header row, so pulling works only while it is visible, and an
            // already expanded header also shrinks on upward moves.
            if (getFirstVisiblePosition() == 0 && (height > 0 || dy > 0)) {
                // Example: a 90 px move adds 90 / 1.8 = 50 px of height.
                setHeaderHeight(height + (int) (dy / 1.8f)); // 阻尼
                // Keeps the list pinned at the top while the header resizes, so the drag grows the
                // header instead of scrolling.
                setSelection(0);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mLastY = -1;
            if (getFirstVisiblePosition() == 0) {
                boolean refresh = !mPullRefreshing && mListener != null
                        && mHeaderView.getLayoutParams().height > mHeaderContentHeight;
                if (refresh) {
                    // Set before setHeaderHeight below, so the loading hint is not overwritten by
                    // the normal one.
                    mPullRefreshing = true;
                    mHeaderHint.setText(R.string.xlistview_header_hint_loading);
                    mHeaderProgress.setVisibility(VISIBLE);
                }
                // Holds the header at its content height during any refresh, including one started
                // by an earlier gesture, and otherwise collapses it.
                setHeaderHeight(mPullRefreshing ? mHeaderContentHeight : 0);
                if (refresh) {
                    // Called last, after the header has settled, so the listener may call stopAll
                    // right away.
                    mListener.onRefresh();
                }
            }
            break;
        }
        // Events still reach ListView, so ordinary scrolling and item clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer rows, so this fires when the footer row is
        // visible once scrolling stops.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

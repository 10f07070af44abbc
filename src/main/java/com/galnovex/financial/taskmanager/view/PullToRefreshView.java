/*
 * Vertical layout that wraps one AdapterView and adds an inflated header above it and a footer
 * below it, all moved by a single value: the header's top margin. At rest that margin is minus the
 * header height. A pull down raises it towards 0 to reveal the header, and a pull up lowers it
 * further so the whole content slides up and the footer shows. onInterceptTouchEvent decides
 * whether a move is a pull, onTouchEvent tracks it and on release either calls a listener or snaps
 * back. The listener's owner must call the matching complete method to return to rest.
 */
package com.galnovex.financial.taskmanager.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galnovex.financial.taskmanager.R;

/**
 * 包住一个列表的布局：列表在顶部时下拉出头部，超过头部高度松开即刷新；
 * 列表在底部时上拉出底部，超过底部高度松开即加载。
 * 里面的列表高度用match_parent（不用layout_weight），底部才会在列表之下。
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    public interface OnFooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    private OnHeaderRefreshListener mOnHeaderRefreshListener;
    private OnFooterRefreshListener mOnFooterRefreshListener;
    private View mHeaderView, mFooterView;
    private TextView mHeaderText, mFooterText;
    private ProgressBar mHeaderProgress, mFooterProgress;
    /**
     * Read from the inflated layouts, and every margin threshold below is built from these two
     * numbers.
     */
    private int mHeaderHeight, mFooterHeight;
    private AdapterView<?> mAdapterView;
    /**
     * Minimum finger travel in pixels before a move counts as a pull, so smaller moves stay with
     * the list.
     */
    private final int mTouchSlop;
    /**
     * Raw screen Y of the last down event, the origin for both pull direction and pull distance.
     */
    private int mDownY;
    private int mPullState; // 1 下拉，-1 上拉，0 无

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // If several children are AdapterViews, the last one found is used.
            if (getChildAt(i) instanceof AdapterView) {
                mAdapterView = (AdapterView<?>) getChildAt(i);
            }
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mHeaderView = inflater.inflate(R.layout.refresh_header, this, false);
        // Taken from layout params, so the header layout needs a fixed height for the thresholds
        // to make sense, and the same holds for the footer below.
        mHeaderHeight = mHeaderView.getLayoutParams().height;
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
        // The header goes before every child and the footer after them, so the footer sits below
        // the list.
        addView(mHeaderView, 0);
        mFooterView = inflater.inflate(R.layout.refresh_footer, this, false);
        mFooterHeight = mFooterView.getLayoutParams().height;
        mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
        mFooterProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
        addView(mFooterView);
        // Rest position: the header is hidden above the top by exactly its own height.
        setHeaderTopMargin(-mHeaderHeight);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
        mOnFooterRefreshListener = listener;
    }

    /**
     * Until this is called after a refresh the margin stays at 0, and getPullState refuses any new
     * pull.
     */
    public void onHeaderRefreshComplete() {
        setHeaderTopMargin(-mHeaderHeight);
        mHeaderText.setText(R.string.pull_to_refresh_pull_label);
        mHeaderProgress.setVisibility(GONE);
    }

    public void onFooterRefreshComplete() {
        // The footer is revealed by pushing the header margin further up, so hiding it again means
        // restoring the header margin.
        setHeaderTopMargin(-mHeaderHeight);
        mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
        mFooterProgress.setVisibility(GONE);
    }

    private int getHeaderTopMargin() {
        return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams();
        lp.topMargin = topMargin;
        mHeaderView.setLayoutParams(lp);
    }

    /** 列表在顶部且下拉返回1，在底部且上拉返回-1，否则0 */
    private int getPullState(int dy) {
        // Any margin other than the rest value means a refresh or load is still showing, so no new
        // pull starts until a complete method runs. Moves shorter than the touch slop stay with
        // the list.
        if (mAdapterView == null || Math.abs(dy) < mTouchSlop || getHeaderTopMargin() != -mHeaderHeight) {
            return 0;
        }
        View first = mAdapterView.getChildAt(0);
        // An empty list counts as being at the top, and otherwise item 0 must be visible with its
        // top not above the list's top edge.
        if (dy > 0 && (first == null || mAdapterView.getFirstVisiblePosition() == 0 && first.getTop() >= 0)) {
            return 1;
        }
        View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
        // An empty list likewise counts as being at the bottom, and otherwise the last item must
        // be visible with its bottom no lower than the list's height.
        if (dy < 0 && (last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
                && last.getBottom() <= mAdapterView.getHeight())) {
            return -1;
        }
        return 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        int y = (int) e.getRawY();
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Only the start point is recorded, and the down event is never intercepted, so the
            // list still receives it.
            mDownY = y;
        } else if (e.getAction() == MotionEvent.ACTION_MOVE) {
            mPullState = getPullState(y - mDownY);
            // Returning true takes the rest of the gesture away from the list, and the following
            // moves arrive in onTouchEvent.
            return mPullState != 0;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Half the finger travel moves the margin. With a 60 px header, a 150 px drag down gives
        // -60 + 75 = 15, which is past 0, so release would refresh.
        int margin = -mHeaderHeight + ((int) e.getRawY() - mDownY) / 2;
        switch (e.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (mPullState > 0) {
                // Clamped so that moving back up during a pull-down cannot push the content above
                // its rest position.
                setHeaderTopMargin(Math.max(margin, -mHeaderHeight));
                mHeaderText.setText(margin >= 0 ? R.string.pull_to_refresh_release_label
                        : R.string.pull_to_refresh_pull_label);
            } else if (mPullState < 0) {
                setHeaderTopMargin(Math.min(margin, -mHeaderHeight));
                // The footer is fully shown once the margin reaches -header - footer. With header
                // 60, footer 50 and a 240 px drag up, the margin is -60 - 120 = -180, past -110,
                // so release would load.
                mFooterText.setText(margin <= -mHeaderHeight - mFooterHeight
                        ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            int state = mPullState;
            // Cleared before any listener runs, so the next gesture is judged anew by
            // getPullState.
            mPullState = 0;
            if (state > 0 && margin >= 0) {
                // Margin 0 keeps the whole header in view during the refresh, which also blocks
                // new pulls until onHeaderRefreshComplete.
                setHeaderTopMargin(0);
                mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
                mHeaderProgress.setVisibility(VISIBLE);
                if (mOnHeaderRefreshListener != null) {
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                }
            } else if (state < 0 && margin <= -mHeaderHeight - mFooterHeight) {
                // Held exactly at the footer-revealed position while loading, until
                // onFooterRefreshComplete resets it.
                setHeaderTopMargin(-mHeaderHeight - mFooterHeight);
                mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
                mFooterProgress.setVisibility(VISIBLE);
                if (mOnFooterRefreshListener != null) {
                    mOnFooterRefreshListener.onFooterRefresh(this);
                }
            } else {
                // Released short of the threshold, or no pull was in progress: snap back to rest.
                setHeaderTopMargin(-mHeaderHeight);
            }
            break;
        }
        // Always consumes the event, so the rest of the gesture keeps arriving here.
        return true;
    }
}

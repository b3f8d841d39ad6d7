// Stand-in for the PullToRefresh library: a vertical layout of header row, refreshable view and footer row;
// a drag past a threshold at the top (or bottom) shows the row and asks the listener to refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header and footer are plain text rows that are shown or hidden at once, with no arrow, spinner
 * or scroll animation as in the library, and the attrs are never read, so an XML ptrMode has no
 * effect here, unlike the library.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * The library's Mode also has MANUAL_REFRESH_ONLY, which this stub lacks.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean start() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean end() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private final Row header;
    private final Row footer;
    private final int touchSlop;
    private final int threshold;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private OnRefreshListener2<T> listener2;
    private boolean refreshing;
    private boolean readyStart, readyEnd;
    private float downY;
    private Row pulled;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // A pull counts once the finger has moved a fixed 48dp, while the library divides the
        // travel by a friction factor and compares it with the header size.
        threshold = (int) (48 * getResources().getDisplayMetrics().density);
        header = new Row(context);
        footer = new Row(context);
        refreshableView = createRefreshableView(context, attrs);
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footer, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
        listener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        listener2 = listener;
        this.listener = null;
    }

    public ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
        return new ILoadingLayout() {
            @Override
            public void setPullLabel(CharSequence label) {
                if (includeStart) header.pullLabel = label;
                if (includeEnd) footer.pullLabel = label;
            }

            @Override
            public void setRefreshingLabel(CharSequence label) {
                if (includeStart) header.refreshingLabel = label;
                if (includeEnd) footer.refreshingLabel = label;
            }

            @Override
            public void setReleaseLabel(CharSequence label) {
                if (includeStart) header.releaseLabel = label;
                if (includeEnd) footer.releaseLabel = label;
            }
        };
    }

    /**
     * The rows are hidden at once, while the library scrolls them back with an animation.
     */
    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
        footer.setVisibility(GONE);
    }

    public boolean isHeaderShown() {
        return header.isShown();
    }

    public boolean isFooterShown() {
        return footer.isShown();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // once a pull starts, the gesture is taken from the children
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return mode != Mode.DISABLED;
    }

    private boolean track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulled = null;
                readyStart = !refreshing && mode.start() && isReadyForPullStart();
                readyEnd = !refreshing && mode.end() && isReadyForPullEnd();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (pulled == null) {
                    if (readyStart && dy > touchSlop) {
                        pulled = header;
                    } else if (readyEnd && -dy > touchSlop) {
                        pulled = footer;
                    } else {
                        break;
                    }
                }
                float distance = pulled == header ? dy : -dy;
                pulled.setText(distance >= threshold ? pulled.releaseLabel : pulled.pullLabel);
                pulled.setVisibility(distance > 0 ? VISIBLE : GONE);
                break;
            case MotionEvent.ACTION_UP:
                if (pulled != null) {
                    float d = pulled == header ? ev.getY() - downY : downY - ev.getY();
                    Row row = pulled;
                    pulled = null;
                    if (d >= threshold) {
                        refresh(row);
                    } else {
                        row.setVisibility(GONE);
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (pulled != null) {
                    pulled.setVisibility(GONE);
                    pulled = null;
                }
                break;
        }
        return pulled != null;
    }

    private void refresh(Row row) {
        refreshing = true;
        row.setText(row.refreshingLabel);
        row.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh(this);
        }
        if (listener2 != null) {
            if (row == header) {
                listener2.onPullDownToRefresh(this);
            } else {
                listener2.onPullUpToRefresh(this);
            }
        }
    }

    // a header or footer row showing the label of its state
    private static class Row extends TextView {
        /**
         * Labels start empty, while the library's rows show its own default texts until they are
         * set.
         */
        CharSequence pullLabel = "";
        CharSequence releaseLabel = "";
        CharSequence refreshingLabel = "";

        Row(Context context) {
            super(context);
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            setPadding(0, pad, 0, pad);
            setGravity(Gravity.CENTER);
            setVisibility(GONE);
        }
    }
}

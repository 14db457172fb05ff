/* Stand-in for the Wear support library (stubs/wearable, see README), which is not served: only what the watch app calls. */
package android.support.wearable.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical list that shows three rows at a time; the middle one is the central row. The top and
 * bottom thirds are padding, so that the first and the last row can reach the centre too.
 */
public class WearableListView extends RecyclerView {
    public interface ClickListener {
        void onClick(ViewHolder viewHolder);

        void onTopEmptyRegionClick();
    }

    public interface OnScrollListener {
        void onScroll(int scroll);

        void onAbsoluteScrollChange(int scroll);

        void onScrollStateChanged(int scrollState);

        void onCentralPositionChanged(int centralPosition);
    }

    public static abstract class Adapter extends RecyclerView.Adapter<ViewHolder> {
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private final List<OnScrollListener> mOnScrollListeners = new ArrayList<>();
    private ClickListener mClickListener;
    private int mCentralPosition = NO_POSITION;

    public WearableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
        setLayoutManager(new LinearLayoutManager(context) {
            @Override
            public void measureChildWithMargins(View child, int widthUsed, int heightUsed) {
                child.getLayoutParams().height = getHeight() / 3;
                super.measureChildWithMargins(child, widthUsed, heightUsed);
            }
        });
        // Nothing here settles a row into the centre when scrolling stops, unlike the Wear
        // library, which snaps the nearest row to the middle.
        super.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                for (OnScrollListener listener : mOnScrollListeners) {
                    listener.onScrollStateChanged(newState);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int centralPosition = findCentralPosition();
                int scrollOffset = computeVerticalScrollOffset();
                for (OnScrollListener listener : mOnScrollListeners) {
                    listener.onScroll(dy);
                    listener.onAbsoluteScrollChange(scrollOffset);
                    if (centralPosition != mCentralPosition) {
                        listener.onCentralPositionChanged(centralPosition);
                    }
                }
                mCentralPosition = centralPosition;
            }
        });
    }

    public void setClickListener(ClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mOnScrollListeners.add(listener);
    }

    /** The stand-in has no swipe gesture that closes the list, so there is nothing to switch. */
    public void setEnableGestureNavigation(boolean enabled) {
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        setPadding(0, height / 3, 0, height / 3);
    }

    @Override
    public void onChildAttachedToWindow(final View child) {
        child.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mClickListener != null) {
                    mClickListener.onClick((ViewHolder) getChildViewHolder(child));
                }
            }
        });
    }

    private int findCentralPosition() {
        int centre = getHeight() / 2;
        int centralPosition = NO_POSITION;
        int distance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childDistance = Math.abs((child.getTop() + child.getBottom()) / 2 - centre);
            if (childDistance < distance) {
                distance = childDistance;
                centralPosition = getChildAdapterPosition(child);
            }
        }
        return centralPosition;
    }
}

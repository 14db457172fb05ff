/* Stand-in for the Wear support library (stubs/wearable, see README), which is not served: only what the watch app calls. */
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Inflates the layout that its android:layout attribute names into itself once attached, then tells its listener. */
public class WatchViewStub extends FrameLayout {
    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private final int mLayout;
    private OnLayoutInflatedListener mListener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLayout = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "layout", 0);
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getChildCount() == 0) {
            inflate(getContext(), mLayout, this);
            if (mListener != null) {
                mListener.onLayoutInflated(this);
            }
        }
    }
}

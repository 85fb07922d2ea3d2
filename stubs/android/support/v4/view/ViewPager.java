// Stand-in for the support library's ViewPager: shows the adapter's current page, keeps the pages
// within the offscreen limit and moves a page on a horizontal fling.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support library's ViewPager, this stub has no dragging or scroll animation: pages
 * move only on a horizontal fling, one at a time, and jump into place.
 */
public class ViewPager extends ViewGroup {

    // OnPageChangeListener: a(position, offset, offsetPixels) scrolled, b(position) selected, a(state)
    public interface f {
        /**
         * This stub never calls either a method, while the real pager reports scroll offsets and
         * drag states.
         */
        void a(int position, float positionOffset, int positionOffsetPixels);

        void b(int position);

        void a(int state);
    }

    private PagerAdapter adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final SparseArray<Object> items = new SparseArray<>();
    private final List<f> listeners = new ArrayList<>();
    private final GestureDetector flingDetector;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        flingDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (Math.abs(velocityX) <= Math.abs(velocityY)) {
                    return false;
                }
                setCurrentItem(currentItem + (velocityX < 0 ? 1 : -1));
                return true;
            }
        });
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        populate();
    }

    public void setCurrentItem(int item) {
        // A null adapter throws here, while the real ViewPager returns unchanged when its adapter
        // is null or empty.
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item != currentItem) {
            currentItem = item;
            populate();
            for (f listener : new ArrayList<>(listeners)) {
                listener.b(item);
            }
        }
    }

    public void setOffscreenPageLimit(int limit) {
        // The real ViewPager raises a limit below 1 to 1, but this stub takes it as given.
        offscreenPageLimit = limit;
        populate();
    }

    // addOnPageChangeListener
    public void a(f listener) {
        listeners.add(listener);
    }

    // Destroys the pages beyond the offscreen limit and instantiates those within it
    private void populate() {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (Math.abs(items.keyAt(i) - currentItem) > offscreenPageLimit) {
                adapter.destroyItem(this, items.keyAt(i), items.valueAt(i));
                items.removeAt(i);
            }
        }
        int last = Math.min(adapter.getCount() - 1, currentItem + offscreenPageLimit);
        for (int position = Math.max(0, currentItem - offscreenPageLimit); position <= last; position++) {
            if (items.indexOfKey(position) < 0) {
                items.put(position, adapter.instantiateItem(this, position));
            }
        }
        requestLayout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        flingDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    // Each page lies its position's widths away from the current one: only the current page shows
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int position = -1;
            for (int j = 0; j < items.size(); j++) {
                if (adapter.isViewFromObject(child, items.valueAt(j))) {
                    position = items.keyAt(j);
                }
            }
            int left = (position - currentItem) * (r - l);
            child.layout(left, 0, left + r - l, b - t);
        }
    }
}

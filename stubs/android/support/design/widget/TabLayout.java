// Stand-in for the support library's TabLayout: one tab a page of its ViewPager; a tapped tab
// selects its page and a selected page selects its tab.
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the support library's TabLayout, which scrolls and draws a selection indicator, this stub
 * is a fixed row of equal-width frames holding the page titles, with no indicator.
 */
public class TabLayout extends LinearLayout {

    // a(tab) selected, b(tab) unselected, c(tab) reselected
    public interface OnTabSelectedListener {
        void a(Tab tab);

        void b(Tab tab);

        void c(Tab tab);
    }

    public static class Tab {

        private final FrameLayout view;
        private View customView;

        Tab(FrameLayout view) {
            this.view = view;
        }

        public Tab setCustomView(View customView) {
            this.customView = customView;
            view.removeAllViews();
            view.addView(customView);
            return this;
        }

        public View getCustomView() {
            return customView;
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    /**
     * Starts at 0 whatever page the ViewPager shows, while the real setupWithViewPager selects the
     * tab of the pager's current item.
     */
    private int selected;
    private OnTabSelectedListener listener;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPager(final ViewPager viewPager) {
        PagerAdapter adapter = viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = new TextView(getContext());
            title.setText(adapter.getPageTitle(i));
            title.setGravity(Gravity.CENTER);
            FrameLayout view = new FrameLayout(getContext());
            view.addView(title);
            final int position = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (position == selected && listener != null) {
                        listener.c(tabs.get(position));
                    }
                    viewPager.setCurrentItem(position);
                }
            });
            addView(view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            tabs.add(new Tab(view));
        }
        viewPager.a(new ViewPager.f() {
            @Override
            public void a(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void b(int position) {
                Tab unselected = tabs.get(selected);
                selected = position;
                if (listener != null) {
                    listener.b(unselected);
                    listener.a(tabs.get(position));
                }
            }

            @Override
            public void a(int state) {
            }
        });
    }

    public Tab getTabAt(int index) {
        return tabs.get(index);
    }

    public void setOnTabSelectedListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}

// Stand-in for the support library's RecyclerView, handed on to the framework's GridView:
// each cell is a holder that the adapter makes for its view type and binds.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

public class RecyclerView extends GridView {

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(GridLayoutManager layoutManager) {
        setNumColumns(layoutManager.spanCount);
    }

    public void setAdapter(a adapter) {
        super.setAdapter(adapter.cells);
    }

    // Adapter: a() item count, a(position) view type, a(parent, viewType) new holder, a(holder, position) bind
    public abstract static class a {

        final BaseAdapter cells = new BaseAdapter() {
            @Override
            public int getCount() {
                return a.this.a();
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                int viewType = a.this.a(position);
                x holder = convertView == null ? null : (x) convertView.getTag();
                if (holder == null || holder.viewType != viewType) {
                    holder = a.this.a(parent, viewType);
                    holder.viewType = viewType;
                    holder.a.setTag(holder);
                }
                a.this.a(holder, position);
                return holder.a;
            }
        };

        public abstract int a();

        public int a(int position) {
            return 0;
        }

        public abstract x a(ViewGroup parent, int viewType);

        public abstract void a(x holder, int position);

        // notifyDataSetChanged
        public final void c() {
            cells.notifyDataSetChanged();
        }
    }

    // ViewHolder: a is the item view
    public abstract static class x {

        public final View a;
        int viewType;

        public x(View itemView) {
            a = itemView;
        }
    }
}

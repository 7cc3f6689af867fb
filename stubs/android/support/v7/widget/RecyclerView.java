// Stand-in for the support RecyclerView under its shrunk names (a the adapter, x the view holder): a scrolling
// row or column, as its layout manager orients it, that shows every item its adapter gives.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public class RecyclerView extends FrameLayout {
    private LinearLayoutManager layoutManager;
    private a adapter;
    private LinearLayout items;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    public void setItemAnimator(am itemAnimator) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(a adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bind();
    }

    /** Makes and binds a holder for every item, in a row or a column. */
    void bind() {
        if (items == null) {
            boolean row = layoutManager != null && layoutManager.orientation == LinearLayout.HORIZONTAL;
            FrameLayout scroller = row ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            items = new LinearLayout(getContext());
            items.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            scroller.addView(items);
            addView(scroller);
        }
        items.removeAllViews();
        for (int position = 0; position < adapter.a(); position++) {
            x holder = adapter.a(items);
            adapter.a(holder, position);
            items.addView(holder.itemView);
        }
    }

    public abstract static class a {
        RecyclerView recyclerView;

        /** The number of items. */
        public abstract int a();

        /** A new holder with its view. */
        public abstract x a(ViewGroup parent);

        /** Shows the item at the position in the holder. */
        public abstract void a(x holder, int position);

        /** The data changed: binds every item again. */
        public final void c() {
            if (recyclerView != null) {
                recyclerView.bind();
            }
        }
    }

    public static class x {
        public final View itemView;

        public x(View view) {
            this.itemView = view;
        }

        /** Whether the holder may be recycled; this stand-in never recycles. */
        public final void a(boolean recyclable) {
        }
    }
}

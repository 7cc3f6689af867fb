// Stand-in for the support RecyclerView: a scrolling row or column, as its layout manager orients it, that
// shows every item its adapter gives.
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
    private Adapter adapter;
    private LinearLayout items;

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Ignored: the library runs the animator on item changes, but this stub never animates.
     */
    public void setItemAnimator(DefaultItemAnimator itemAnimator) {
    }

    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        adapter.recyclerView = this;
        bind();
    }

    /** Makes and binds a holder for every item, in a row or a column. */
    void bind() {
        if (items == null) {
            // With no layout manager the library lays out nothing, while this stub shows a column.
            // The orientation is fixed at the first bind, so a manager set later has no effect.
            boolean row = layoutManager != null && layoutManager.orientation == LinearLayout.HORIZONTAL;
            FrameLayout scroller = row ? new HorizontalScrollView(getContext()) : new ScrollView(getContext());
            items = new LinearLayout(getContext());
            items.setOrientation(row ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            scroller.addView(items);
            addView(scroller);
        }
        items.removeAllViews();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(items);
            adapter.onBindViewHolder(holder, position);
            items.addView(holder.itemView);
        }
    }

    public abstract static class Adapter {
        RecyclerView recyclerView;

        public abstract int getItemCount();

        public abstract ViewHolder onCreateViewHolder(ViewGroup parent);

        public abstract void onBindViewHolder(ViewHolder holder, int position);

        /** Binds every item again. */
        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.bind();
            }
        }
    }

    public static class ViewHolder {
        public final View itemView;

        public ViewHolder(View view) {
            this.itemView = view;
        }

        /** This stand-in never recycles. */
        public final void setIsRecyclable(boolean recyclable) {
        }
    }
}

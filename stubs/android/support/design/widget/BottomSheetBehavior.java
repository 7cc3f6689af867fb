// Stand-in for the design library's BottomSheetBehavior: shows the sheet when expanded, hides it when hidden,
// and tells the callback of every new state.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    public int state = STATE_COLLAPSED;
    public BottomSheetCallback callback;
    private final V sheet;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
    }

    /**
     * The library throws unless the view's CoordinatorLayout params hold this behavior, and it
     * returns that one; this stub returns a new one on each call.
     */
    public static <V extends View> BottomSheetBehavior<V> from(V sheet) {
        return new BottomSheetBehavior<>(sheet);
    }

    public final void setState(int state) {
        this.state = state;
        if (state == STATE_EXPANDED) {
            sheet.setVisibility(View.VISIBLE);
        } else if (state == STATE_HIDDEN) {
            sheet.setVisibility(View.GONE);
        }
        if (callback != null) {
            callback.onStateChanged(sheet, state);
        }
    }

    public abstract static class BottomSheetCallback {
        public abstract void onSlide(View sheet, float slideOffset);

        public abstract void onStateChanged(View sheet, int state);
    }
}

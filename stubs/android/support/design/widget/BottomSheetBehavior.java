// Stand-in for the design library's BottomSheetBehavior under its shrunk names: shows the sheet when expanded (3),
// hides it when hidden (5), and tells the callback i of every new state.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    /** The state: 1 dragging, 3 expanded, 4 collapsed, 5 hidden. */
    public int d_3 = 4;
    public a i;
    private final V sheet;

    private BottomSheetBehavior(V sheet) {
        this.sheet = sheet;
    }

    /** The behaviour of the sheet. */
    public static <V extends View> BottomSheetBehavior<V> b(V sheet) {
        return new BottomSheetBehavior<>(sheet);
    }

    /** Sets the state. */
    public final void b(int state) {
        d_3 = state;
        if (state == 3) {
            sheet.setVisibility(View.VISIBLE);
        } else if (state == 5) {
            sheet.setVisibility(View.GONE);
        }
        if (i != null) {
            i.a(sheet, state);
        }
    }

    public abstract static class a {
        /** The sheet slid by the offset. */
        public abstract void a(View sheet, float slideOffset);

        /** The sheet has a new state. */
        public abstract void a(View sheet, int state);
    }
}

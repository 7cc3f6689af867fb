// Stand-in for the app-compat activity under its shrunk name: an Activity that hands its action bar and
// fragments to the framework's own.
package android.support.v7.app;

import android.app.ActionBar;
import android.app.Activity;
import android.support.v4.app.s;
import android.widget.Toolbar;

public class c extends Activity {
    /** Makes the toolbar this activity's action bar. */
    public void a(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public Delegate e() {
        return new Delegate();
    }

    public Fragments d() {
        return new Fragments();
    }

    public final class Delegate {
        public Bar a() {
            return new Bar(getActionBar());
        }
    }

    public final class Fragments {
        public s a() {
            return new s(getFragmentManager().beginTransaction());
        }
    }

    public static final class Bar {
        private final ActionBar bar;

        Bar(ActionBar bar) {
            this.bar = bar;
        }

        /** Shows the home button as "up". */
        public void a(boolean homeAsUp) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
        }

        public void a() {
            bar.show();
        }

        /** Leaves the title to the toolbar's own title view. */
        public void b() {
            bar.setDisplayShowTitleEnabled(false);
        }
    }
}

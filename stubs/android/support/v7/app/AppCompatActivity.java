// Stand-in for the app-compat activity: an Activity that hands its action bar and fragments to the
// framework's own.
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toolbar;

public class AppCompatActivity extends Activity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    public Delegate getDelegate() {
        return new Delegate();
    }

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager();
    }

    public final class Delegate {
        public ActionBar getSupportActionBar() {
            return new ActionBar(getActionBar());
        }
    }

    public final class FragmentManager {
        public FragmentTransaction beginTransaction() {
            return new FragmentTransaction(getFragmentManager().beginTransaction());
        }
    }

    public static final class ActionBar {
        private final android.app.ActionBar bar;

        ActionBar(android.app.ActionBar bar) {
            this.bar = bar;
        }

        public void setDisplayHomeAsUpEnabled(boolean homeAsUp) {
            bar.setDisplayHomeAsUpEnabled(homeAsUp);
        }

        /** Shows the bar. */
        public void a() {
            bar.show();
        }

        /** Leaves the title to the toolbar's own title view. */
        public void b() {
            bar.setDisplayShowTitleEnabled(false);
        }
    }
}

// Stand-in for the support fragment transaction under its shrunk name: hands on to the framework's.
package android.support.v4.app;

import android.app.FragmentTransaction;

public class s {
    private final FragmentTransaction transaction;

    public s(FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds the fragment under the tag. */
    public void a(g fragment, String tag) {
        transaction.add(fragment, tag);
    }

    /** Commits. */
    public void c() {
        transaction.commit();
    }
}

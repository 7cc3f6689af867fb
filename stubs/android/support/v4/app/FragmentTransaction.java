// Stand-in for the support fragment transaction: hands on to the framework's.
package android.support.v4.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public void add(DialogFragment fragment, String tag) {
        transaction.add(fragment, tag);
    }

    public void commit() {
        transaction.commit();
    }
}

// Stand-in for the support default item animator; the stand-in RecyclerView animates nothing.
package android.support.v7.widget;

public class DefaultItemAnimator {
}

// Stand-in for the support dialog fragment under its shrunk name: a framework DialogFragment whose Dialog,
// built with theme b, is kept in f.
package android.support.v4.app;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class g extends DialogFragment {
    /** The style. */
    public int a;
    /** The theme. */
    public int b;
    public Dialog f;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        f = new Dialog(getActivity(), b);
        return f;
    }
}

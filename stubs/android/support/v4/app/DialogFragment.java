// Stand-in for the support dialog fragment: a framework DialogFragment whose Dialog, built with the theme
// mTheme, is kept in mDialog.
package android.support.v4.app;

import android.app.Dialog;
import android.os.Bundle;

public class DialogFragment extends android.app.DialogFragment {
    public int mStyle;
    public int mTheme;
    public Dialog mDialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mDialog = new Dialog(getActivity(), mTheme);
        return mDialog;
    }
}

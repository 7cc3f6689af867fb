// Plain stand-in for an SDK's start-up under its shrunk name: starting it does nothing.
package com.b.a;

import android.content.Context;

public class e_2 {
    public static e_2 a(Context context) {
        return new e_2();
    }

    /** Starts the SDK. */
    public void b() {
    }
}

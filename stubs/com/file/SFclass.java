// Stand-in for an outside library that the app starts first with an archive name. Nothing in the
// app reads what it does, and its work is not known here, so it does nothing.
package com.file;

import android.content.Context;

public final class SFclass {
    public static void init(Context context, String archive, int mode, boolean flag) {
    }
}

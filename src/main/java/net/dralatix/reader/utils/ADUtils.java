/*
 * Keeps the Context and layout View passed to its constructor; no other behavior is defined.
 */
package net.dralatix.reader.utils;

import android.content.Context;
import android.view.View;

public class ADUtils {
    private Context context;
    private View layout;

    public ADUtils(Context context, View layout) {
        this.context = context;
        this.layout = layout;
    }

}

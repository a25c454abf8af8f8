/*
 * Forwards debug messages unchanged to android.util.Log.d under the given tag.
 */
package net.dralatix.reader.utils;

import android.util.Log;

public class MLog {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

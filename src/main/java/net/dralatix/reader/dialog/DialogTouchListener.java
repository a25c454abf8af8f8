/*
 * Listener contract forwarding motion events, plus key events whose handler returns a boolean.
 */
package net.dralatix.reader.dialog;

import android.view.KeyEvent;
import android.view.MotionEvent;

public  interface DialogTouchListener {
	 void touchHandle(MotionEvent event);
	 boolean keyHandle(int keyCode, KeyEvent event);
}

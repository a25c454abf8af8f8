/*
 * Single-method callback, finishActivity, taking no arguments and returning nothing.
 */
package net.dralatix.reader.callback;

public interface FinishActivity {
	 void finishActivity();
}

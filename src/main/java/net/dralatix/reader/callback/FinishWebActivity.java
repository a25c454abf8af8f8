/*
 * Single-method callback, finishWeb, taking no arguments and returning nothing.
 */
package net.dralatix.reader.callback;

public interface FinishWebActivity {
	 void finishWeb();
}

/*
 * Callback contract reporting success or failure of a tagged operation, each with an untyped
 * payload.
 */
package net.dralatix.reader.callback;

public interface CallBack {
	public void success(String tag, Object obj);

	public void fail(String tag, Object obj);
}

/*
 * Callback receiving a request URL with either a success payload or an error payload.
 */
package net.dralatix.reader.callback;

public interface HttpActionHandle {
	public void handleActionSuccess(String url, Object obj);

	public void handleActionError(String url, Object obj);
}

/*
 * Callback reporting a share outcome through cancel, success or faild.
 */
package net.dralatix.reader.callback;

public interface ShareResult {
	public void cancel();
	public void success();
	public void faild();
}

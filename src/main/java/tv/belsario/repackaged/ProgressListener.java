/*
 * Callback that receives the playback position in seconds and whether playback is running.
 */
package tv.belsario.repackaged;

public interface ProgressListener {
	void onProgress(float progressInSeconds, boolean isPlaying);
}

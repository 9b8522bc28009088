/*
 * Playback calls back into PlayActivity: onPlaying passes the step index reached, and PlayActivity
 * ignores onPreviewFinished.
 */
package uin.android.piano.play;

public interface PlayCallback {
	void onPreviewFinished();
	void onPlaying(int index);
}

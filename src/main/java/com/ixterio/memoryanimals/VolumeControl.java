/*
 * Wrapper around AudioManager's music stream, used by the mute button. Muted means a stream volume
 * of 0, and the volume before muting is stored in "MApreferences" so unmuting can restore it.
 */
package com.ixterio.memoryanimals;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

/**
 * Mutes and unmutes the music stream; the volume before muting is kept in "savedVolume".
 */
public class VolumeControl {
	private final AudioManager audioManager;
	private final SharedPreferences preferences;
	/**
	 * Only stored by setPlayerVolume; nothing here reads it.
	 */
	int playerVolume = 100;

	public VolumeControl(Context context) {
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		preferences = context.getSharedPreferences("MApreferences", Context.MODE_PRIVATE);
	}

	public boolean isMuted() {
		return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	/**
	 * With toggleMute the stream is muted, or set back to the saved volume when muted
	 * (half the maximum when none was saved); otherwise it is set to volume.
	 */
	public void controlSysVolume(int volume, boolean showUi, boolean toggleMute) {
		if (toggleMute) {
			if (isMuted()) {
				volume = preferences.getInt("savedVolume", 0);
				if (volume <= 0)
					volume = Math.max(1, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2);
			} else {
				// Saved before zeroing, so it holds the level in force before muting.
				preferences.edit().putInt("savedVolume",
						audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)).apply();
				volume = 0;
			}
		}
		// Outside toggle mode, volume is an absolute stream index, not a percentage.
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume,
				showUi ? AudioManager.FLAG_SHOW_UI : 0);
	}

	public void setPlayerVolume(int percent) {
		playerVolume = percent;
	}
}

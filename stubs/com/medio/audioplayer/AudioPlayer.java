// Stands in for the outside com.medio.audioplayer library: plays one sound at a time with
// MediaPlayer, from res/raw or from a downloaded file.
package com.medio.audioplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import com.medio.catchexception.CatchException;

import java.io.File;

public class AudioPlayer {

	private final Context context;

	private MediaPlayer player = null;

	public AudioPlayer(Context context) {
		this.context = context;
	}

	/**
	 * Where a downloaded sound of a language is kept, e.g. files/pronunciation/de/l_cat.wav.
	 */
	public static File externalFile(Context context, String lang, String name) {
		return new File(context.getFilesDir(), "pronunciation/" + lang + "/" + name + ".wav");
	}

	/**
	 * Plays the raw resource of that name; nothing when there is none.
	 */
	public void playByName(String name, MediaPlayer.OnCompletionListener listener) {
		playByName(name, listener, false, false, null);
	}

	/**
	 * An external sound plays from its downloaded file, and not at all before it is downloaded.
	 * A sound that cannot be played is logged, not thrown.
	 */
	public void playByName(String name, MediaPlayer.OnCompletionListener listener, boolean external,
			boolean downloaded, String lang) {
		stop();
		MediaPlayer mp = new MediaPlayer();
		try {
			if (external) {
				File file = externalFile(context, lang, name);
				if (!downloaded || !file.isFile()) {
					mp.release();
					return;
				}
				mp.setDataSource(file.getPath());
			} else {
				if (context.getResources().getIdentifier(name, "raw", context.getPackageName()) == 0) {
					mp.release();
					return;
				}
				mp.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name));
			}
			mp.setOnCompletionListener(listener);
			mp.prepare();
			mp.start();
			player = mp;
		} catch (Exception e) {
			mp.release();
			CatchException.logException(e);
		}
	}

	public void stop() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
				CatchException.logException(e);
			}
			player.release();
			player = null;
		}
	}

	public void release() {
		stop();
	}
}

/*
 * Wraps a SoundPool for short game effects. One of the three init methods loads the subset of
 * sounds a game needs and is ignored until releaseAllSounds runs; the play methods then play by
 * stored id at the current music-stream volume. Sound ids are static, so every instance shares the
 * last loaded values.
 */
package com.ixterio.memoryanimals;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

public class SoundManager {

	/**
	 * Set by whichever init method loaded it; an id never loaded stays 0.
	 */
	private static int soundIdClick;

	private static int wrongSoundId;

	private static int rightSoundId;

	private static int winSoundId;

	private AudioManager audioManager = null;

	private SoundPool soundPool = null;

	private Context context = null;

	public SoundManager(Context context) {
		this.context = context;
	}

	/**
	 * SoundPool.Builder exists from Lollipop on; older versions use the constructor with a
	 * two-stream limit.
	 */
	private SoundPool createSoundPool() {
		SoundPool pool;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			pool = createNewSoundPool();
		else
			pool = createOldSoundPool();

		return pool;
	}

	private void loadWinSound() {
		winSoundId = soundPool.load(context, R.raw.win_1, 1);
	}

	/**
	 * Silently does nothing before an init method or after release. Volume is the music stream's
	 * current level over its maximum, e.g. 9 of 15 gives 0.6.
	 */
	private void playSound(int sndId) {
		if (audioManager != null && soundPool != null) {
			float volume = (float) audioManager
					.getStreamVolume(AudioManager.STREAM_MUSIC)
					/ audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

			soundPool.play(sndId, volume, volume, 1, 0, 1f);
		}

	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	protected SoundPool createNewSoundPool() {
		AudioAttributes attributes = new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build();
		return new SoundPool.Builder()
				.setAudioAttributes(attributes).build();
	}

	@SuppressWarnings("deprecation")
	protected SoundPool createOldSoundPool() {
		return new SoundPool(2,
				AudioManager.STREAM_MUSIC, 0);
	}

	/**
	 * A non-null audioManager marks the pool as initialised, so repeated calls are ignored until
	 * releaseAllSounds clears it.
	 */
	public synchronized void initMemorySounds() {
		if (audioManager != null)
			return;

		soundPool = createSoundPool();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		soundIdClick = soundPool.load(context, R.raw.slide_1, 1);

		wrongSoundId = soundPool.load(context, R.raw.incorrect, 1);

		rightSoundId = soundPool.load(context, R.raw.correct, 1);

		loadWinSound();
	}

	public synchronized void initScratchSounds() {
		if (audioManager != null)
			return;

		soundPool = createSoundPool();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		wrongSoundId = soundPool.load(context, R.raw.incorrect, 1);

		loadWinSound();
	}

	public synchronized void initSlidePuzzleSounds() {
		if (audioManager != null)
			return;

		soundPool = createSoundPool();
		audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		soundIdClick = soundPool.load(context, R.raw.slide_1, 1);

		loadWinSound();
	}

	/**
	 * Requires an initialised pool; soundPool is null before init and after release.
	 */
	public synchronized void pauseAllSounds() {
		soundPool.autoPause();
	}

	public void playClick() {
		playSound(soundIdClick);
	}

	public void playCorrect() {
		playSound(rightSoundId);
	}

	public void playIncorrect() {
		playSound(wrongSoundId);
	}

	public void playWinSound() {
		playSound(winSoundId);
	}

	/**
	 * Clearing audioManager lets a later init method build a new pool.
	 */
	public synchronized void releaseAllSounds() {
		if (soundPool != null) {
			soundPool.release();
			soundPool = null;
		}
		audioManager = null;
	}

}

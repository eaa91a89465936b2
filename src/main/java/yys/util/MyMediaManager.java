/*
 * Queues sound clips from the app's assets and plays them one after another with a MediaPlayer.
 * The constructor records every file name found in the road, section and system asset folders, and
 * addSoundFile queues "type/file" only when that name is in the record. startPlaying opens the
 * head of the queue. The completion and error listeners release the player and call nextMusic,
 * which drops the head and starts the next entry. The playing flag keeps a second player from
 * being opened while one is active, and stop clears the queue and releases the player.
 */
package yys.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class MyMediaManager {
	private boolean enabledSound = true;
	private boolean playing = false;
	/**
	 * When true, the listeners neither start the prepared clip nor advance the queue.
	 */
	private boolean cancelSound;
	private List<String> soundFiles = new ArrayList<String>();
	/**
	 * Bare file names from all three folders merged into one list, so the type is not part of the
	 * check: a name found only in road also passes when queued under system.
	 */
	private List<String> existsFiles = new ArrayList<String>();
	private AssetManager assetManager = null;
	private Context context = null;
	private MediaPlayer mPlayer = null;

	public MyMediaManager(Context context, AssetManager assetManager) {
		this.context = context;
		this.assetManager = assetManager;
		try {
			String[] assetRoadSoundFiles = assetManager.list("road");
			if (assetRoadSoundFiles != null) {
				for (String file : assetRoadSoundFiles)
					this.existsFiles.add(file);
			}
			String[] assetSectionSoundFiles = assetManager.list("section");
			if (assetSectionSoundFiles != null) {
				for (String file : assetSectionSoundFiles)
					this.existsFiles.add(file);
			}
			String[] assetSystemSoundFiles = assetManager.list("system");
			if (assetSystemSoundFiles != null) {
				for (String file : assetSystemSoundFiles)
					this.existsFiles.add(file);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void clearSoundFiles() {
		this.soundFiles.clear();
	}

	public void setCancelSound(boolean cancelSound) {
		this.cancelSound = cancelSound;
	}

	public boolean contains(String type, String file) {
		if ((file == null) || ("".equals(file))) {
			return false;
		}
		return this.existsFiles.contains(file);
	}

	public boolean addSoundFile(String type, String file) {
		if ((file == null) || ("".equals(file)) || (!isEnabledSound())) {
			return false;
		}
		if (this.existsFiles.contains(file)) {
			// The queued entry is an asset path, so type "road" with file "a.mp3" gives
			// "road/a.mp3", which openFd resolves.
			this.soundFiles.add(String.valueOf(type) + "/" + file);
			return true;
		}
		return false;
	}

	public void removeSoundFile(String type, String file) {
		if ((file == null) || ("".equals(file)) || (!isEnabledSound())) {
			return;
		}
		// List.remove(Object) drops only the first matching entry when the same clip was queued
		// twice.
		this.soundFiles.remove(String.valueOf(type) + "/" + file);
	}

	public void startPlaying() {
		if ((this.assetManager == null) || (!isEnabledSound()) || (this.playing)) {
			return;
		}
		String file = null;
		// The head stays in the queue during playback; nextMusic removes it after completion or an
		// error.
		if (!this.soundFiles.isEmpty()) {
			file = this.soundFiles.get(0);
		}
		if ((file != null) && (!"".equals(file))) {
			try {
				this.mPlayer = new MediaPlayer();
				AssetFileDescriptor fd = this.assetManager.openFd(file);
				this.mPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
				fd.close();
				this.mPlayer.prepare();
				this.playing = true;
				this.mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer mp) {
						if ((!MyMediaManager.this.cancelSound) && (MyMediaManager.this.enabledSound)) {
							mp.start();
						}
					}
				});
				this.mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						MyMediaManager.this.playing = false;
						try {
							mp.reset();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							mp.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ((!MyMediaManager.this.cancelSound) && (MyMediaManager.this.enabledSound)) {
							MyMediaManager.this.nextMusic();
						}
					}
				});
				this.mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					@Override
					public boolean onError(MediaPlayer mp, int what, int extra) {
						MyMediaManager.this.playing = false;
						try {
							mp.reset();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							mp.release();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if ((!MyMediaManager.this.cancelSound) && (MyMediaManager.this.enabledSound)) {
							MyMediaManager.this.nextMusic();
						}
						return true;
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				// If opening or preparing fails, the partly built player is released, playing
				// stays false and the failed entry remains at the head.
				if (this.mPlayer != null) {
					this.mPlayer.reset();
					this.mPlayer.release();
				}
				this.mPlayer = null;
			}
		}
	}

	private void nextMusic() {
		try {
			if (!this.soundFiles.isEmpty()) {
				this.soundFiles.remove(0);
			}
			// Clearing playing lets startPlaying pass its guard for the next entry.
			if (!this.soundFiles.isEmpty()) {
				this.playing = false;
				startPlaying();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isEnabledSound() {
		return this.enabledSound;
	}

	public void setEnabledSound(boolean enabledSound) {
		this.enabledSound = enabledSound;
	}

	public void stop() {
		try {
			// The queue is cleared first, so a later nextMusic call finds nothing left to play.
			clearSoundFiles();
			if (this.mPlayer != null) {
				this.mPlayer.reset();
				this.mPlayer.release();
			}
		} catch (Exception e) {
		}
		this.playing = false;
	}
}

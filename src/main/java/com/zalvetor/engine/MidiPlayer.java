/*
 * Wraps one MMAPI Player for a looping MIDI track, created through MusicPlayer.createPlayer and
 * prefetched in the constructor; start, stop and setVolume act on that player and its
 * VolumeControl. stop closes and drops the player, so start afterwards returns false.
 */
package com.zalvetor.engine;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer {

	private Player player;
	private VolumeControl volumeControl;

	private int volumeLevel;

	private String resourceName;
	private int resourceId;

	/**
	 * A loop count of -1 repeats forever; on failure the exception is printed and the fields may
	 * stay null.
	 */
	public MidiPlayer(MusicPlayer musicPlayer, String name, int id) {
		try {
			resourceName = name;
			resourceId = id;
			player = MusicPlayer.createPlayer(resourceName, resourceId,
					"audio/midi");
			player.realize();
			player.prefetch();
			player.setLoopCount(-1);
			volumeControl = (VolumeControl) (player)
					.getControl("VolumeControl");
			return;
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public final boolean start() {
		try {
			if (player == null)
				return false;
			player.start();
			System.currentTimeMillis();
			player.getMediaTime();
			return true;
		} catch (Exception exception) {
			exception.printStackTrace();
		}

		return false;
	}

	public final boolean stop() {
		try {
			if (player == null) {
				return false;
			} else {
				player.stop();
				player.deallocate();
				player.close();

				player = null;
				volumeControl = null;
				return true;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return false;
	}

	public final boolean isPlaying() {
		// 400 is Player.STARTED, so a prefetched but stopped player reports false.
		if (player != null && player.getState() == 400)
			return true;
		return false;
	}

	/**
	 * Negative levels mute and record 0, levels above 100 are ignored, and 0 to 100 set the level
	 * and unmute.
	 */
	public final void setVolume(int level) {
		if (volumeControl == null)
			return;
		if (level < 0) {
			volumeLevel = 0;
			if (!volumeControl.isMuted())
				volumeControl.setMute(true);
			return;
		}
		if (level > 100)
			return;
		volumeLevel = level;
		volumeControl.setLevel(volumeLevel);
		if (volumeControl.isMuted())
			volumeControl.setMute(false);
	}

	public final boolean setLoopCount(int count) {
		if (player != null) {
			player.setLoopCount(count);
			return true;
		} else {
			return false;
		}
	}

	static int getResourceId(MidiPlayer midiPlayer) {
		return midiPlayer.resourceId;
	}

}

package com.zalvetor.engine;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Process-wide singleton. The requested track id is recorded even while audio is disabled.
 */
public final class MusicPlayer {

    /** Singleton instance created by {@link #getInstance()}. */
    private static MusicPlayer instance;
    private boolean active;
    private int volume = 80;
    private int currentTrack;

    /** The current track; {@code null} when no track is playing. */
    private MidiPlayer player;

    private MusicPlayer() {
        this.active = false;
    }

    /** Starts audio playback at the default 80% volume. */
    public final void start() {
        this.active = true;
        // Any earlier volume is lost: stop() sets it to 0 and start() always restores 80.
        this.setVolume(80);
    }

    /** Stops audio playback and releases the current player. */
    public final void stop() {
        this.active = false;
        // The volume is zeroed before the player is dropped.
        this.setVolume(0);
        if (this.player != null) {
            this.player.stop();
            this.player = null;
        }
    }

    /** Returns {@code true} when audio playback is currently enabled. */
    public final boolean isActive() {
        return this.active;
    }

    /** Returns the process-wide MusicPlayer instance, constructing it on first call. */
    public static MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    /**
     * Records the track and, while audio is enabled, starts it unless the
     * current player already plays that {@code trackId}.
     */
    public final void play(String resourcePath, int trackId) {
        this.currentTrack = trackId;
        if (!this.active) {
            return;
        }

        // The first play creates a track. The check below then sees the same id and leaves it
        // playing; only a different id replaces it.
        if (this.player == null) {
            this.player = new MidiPlayer(this, resourcePath, trackId);
            this.player.setVolume(this.volume);
        }

        if (this.player != null && MidiPlayer.getResourceId(this.player) != trackId) {
            this.player.stop();
            this.player = null;

            this.player = new MidiPlayer(this, resourcePath, trackId);
            this.player.setVolume(this.volume);
        }
    }

    /** Returns the last requested track id. */
    public final int getTrack() {
        return this.currentTrack;
    }

    /** Records the track id without starting playback. */
    public final void setTrack(int trackId) {
        this.currentTrack = trackId;
    }

    /**
     * Reads the offset table of a packed resource and creates a {@code Player}
     * for the requested entry, or returns {@code null} on failure.
     */
    public static Player createPlayer(String resourcePath, int trackId, String type) {
        int i;

        DataInputStream input = null;
        InputStream streamIn = null;

        try {
            // Layout: an int count, that many int offsets, then the track bytes back to back. A
            // track's size is the gap between consecutive offsets. Example: offsets 8, 108, 308
            // give track 0 as 100 bytes and track 1 as 200.
            input = new DataInputStream(resourcePath.getClass().getResourceAsStream(resourcePath));
            int[] midiRange = new int[i = input.readInt()];

            for (int j = 0; j < i; ++j) {
                midiRange[j] = input.readInt();
            }

            for (i = 0; i < midiRange.length; ++i) {
                int trackSize = midiRange[i + 1] - midiRange[i];

                if (i < trackId) {
                    // Iterate through tracks, stopping at trackId
                    input.skipBytes(trackSize);
                } else {
                    byte[] trackBytes = new byte[trackSize];
                    input.readFully(trackBytes);
                    streamIn = new ByteArrayInputStream(trackBytes);

                    Player result = Manager.createPlayer(streamIn, type);

                    streamIn.close();

                    input.close();

                    return result;
                }
            }
        } catch (Exception e) {
            // Any failure ends in a null return.
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Per-tick hook. Restarts the current track when it is no longer playing;
     * does nothing when audio is disabled or no player exists.
     */
    public final void update() {
        if (!this.active) {
            return;
        }

        // A track that has stopped is restarted on the next tick, so playback loops while audio is
        // enabled.
        if (this.player != null && !this.player.isPlaying()) {
            this.player.start();
        }
    }

    /** Returns the current live track; {@code null} when no player is active. */
    public final MidiPlayer getCurrentPlayer() {
        return this.player;
    }

    /**
     * Stores {@code vol} as the current track volume and applies it to the
     * active player when one exists.
     */
    private void setVolume(int vol) {
        this.volume = vol;
        if (this.player != null) {
            this.player.setVolume(this.volume);
        }
    }
}

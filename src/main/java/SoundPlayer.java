/*
 * Wraps a single MMAPI Player that plays MIDI resources. playSound leaves a player in the STARTED
 * state alone. Otherwise it closes the old player and builds a new one from a classpath resource,
 * realizing, prefetching, attaching the listener and setting the loop count before starting it.
 * Exceptions are printed or swallowed, so callers get no failure signal.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
    public Player player;
    private PlayerListener listener;
    public String soundPath;

    public SoundPlayer(PlayerListener listener) {
        this.listener = listener;
    }

    /**
     * With no player, or with no VolumeControl, the resulting exception is swallowed and nothing
     * changes.
     */
    public void setMuted(boolean muted) {
        VolumeControl vc = null;
        try {
            vc = (VolumeControl)player.getControl("VolumeControl");
            vc.setMute(muted);
        } catch (Exception e) {
        }
    }

    /**
     * times goes to setLoopCount, where -1 loops forever and 0 throws IllegalArgumentException,
     * which the catch below absorbs.
     */
    public void playSound(String sound, int times) {
        System.out.println("play sound");

        InputStream is = null;
        // Set before the early return, so it records the latest requested path even when the
        // current sound keeps playing.
        soundPath = sound;
        try {
            if (player != null) {
                if (player.getState() == Player.STARTED) {
                    return;
                }

                if (player.getState() == Player.PREFETCHED) {
                    player.deallocate();
                }
                player.removePlayerListener(listener);
                player.close();
                player = null;
            }

            is = getClass().getResourceAsStream(sound);
            player = Manager.createPlayer(is, "audio/midi");

            if (player.getState() == Player.UNREALIZED) {
                player.realize();
            }

            if (player.getState() == Player.REALIZED) {
                player.prefetch();
            }

            player.addPlayerListener(listener);
            player.setLoopCount(times);

            if (player.getState() == Player.PREFETCHED) {
                player.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A failed play closes the stream too.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops without closing. The next playSound closes this player and builds a new one.
     */
    public void stopSound() {
        try {
            if (player != null) {
                player.stop();
            }
        } catch (Exception e) {
        }
    }
}

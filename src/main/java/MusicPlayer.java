/*
 * Holds the game's MIDI players in static fields and tracks the single one that is playing in
 * currentMusic. loadAll must run first, on an instance, because loading resources goes through
 * getClass(). play switches tracks, stop pauses the current one, and resume restarts it with the
 * loop setting remembered from play. setEnabled turns off play and resume but does not stop music
 * that is already playing.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class MusicPlayer {
    public static Player winMusic;
    public static Player bgMusic1;
    public static Player bgMusic2;
    public static Player bgMusic3;
    public static Player bgMusic4;
    public static Player bgMusic5;
    public static Player bgMusic6;
    public static Player looseMusic;
    private static boolean musicEnabled = true;
    public static Player currentMusic;
    private static boolean looping = false;

    /**
     * Returns null if the resource cannot be turned into a MIDI player, so the field it fills
     * stays null.
     */
    private Player loadPlayer(String path) {
        InputStream stream = getClass().getResourceAsStream(path);
        try {
            return Manager.createPlayer(stream, "audio/midi");

        } catch (MediaException e) {
            System.out.println(e.toString());
            return null;
        } catch (IOException e) {
            System.out.println(e.toString());
            return null;
        }
    }

    public static void play(Player player, boolean loop) {
        try {
            if (!musicEnabled) {
                return;
            }
            if (currentMusic != null) {
                // Asking for the track already current does nothing, so it keeps playing from
                // where it is rather than restarting.
                if (currentMusic == player) {
                    return;
                }
                currentMusic.stop();
                currentMusic = player;
            } else {
                currentMusic = player;
            }
            currentMusic.realize();
            looping = loop;
            if (loop) {
                // A loop count of -1 repeats the track without end. The flag is also saved for
                // resume.
                currentMusic.setLoopCount(-1);
            }
            currentMusic.start();
            return;
        } catch (MediaException e) {
            return;
        }
    }

    public static void resume() {
        try {
            if (!musicEnabled) {
                return;
            }
            if (currentMusic == null) {
                return;
            }
            currentMusic.realize();
            if (looping) {
                currentMusic.setLoopCount(-1);
            }
            currentMusic.start();
            return;
        } catch (MediaException e) {
            return;
        }
    }

    public static void stop() {
        try {
            if (currentMusic != null) {
                currentMusic.stop();
            }
            return;
        } catch (MediaException e) {
            return;
        }
    }

    public final void loadAll() {
        winMusic = loadPlayer("/music/Win.mid");
        bgMusic1 = loadPlayer("/music/Background.mid");
        // Each background field gets its own player, even though all six read the same file.
        bgMusic2 = loadPlayer("/music/Background.mid");
        bgMusic3 = loadPlayer("/music/Background.mid");
        bgMusic4 = loadPlayer("/music/Background.mid");
        bgMusic5 = loadPlayer("/music/Background.mid");
        bgMusic6 = loadPlayer("/music/Background.mid");
        looseMusic = loadPlayer("/music/loose.mid");
        // Nothing happens here on a first load, because resume returns while currentMusic is still
        // null.
        resume();
    }

    public static void setEnabled(boolean enabled) {
        musicEnabled = enabled;
    }
}

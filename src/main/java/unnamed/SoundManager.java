package unnamed;

import com.cymevia.aliboxing3d.App;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * All state is static; the one instance exists only to receive player events.
 */
public final class SoundManager implements PlayerListener {

  public final static byte SOUND_NONE = (byte)0;
  public final static byte BELL_SOUND = (byte)1;
  public final static byte SELECT_SOUND = (byte)2;
  public final static byte STEP_SOUND = (byte)3;
  public final static byte BLOCK_SOUND = (byte)4;
  public final static byte START_SOUND = (byte)5;
  public final static byte INTRO_SOUND = (byte)6;
  public final static byte BOUT_INTRO_SOUND = (byte)7;
  public final static byte LOSE_SOUND = (byte)8;
  public final static byte WIN_SOUND = (byte)9;
  public final static byte HIT_SOUND = (byte)10;
  public final static byte SWOOSH_SOUND = (byte)11;
  public final static byte LOOP_SOUND = (byte)12;
  public final static byte SPEECH_SOUND = (byte)13;
  public final static byte FIGHT_INTRO_SOUND = (byte)14;

  /**
   * Indexed by the sound constants; slot 0 has no file. Ids sharing a file still get separate
   * players.
   */
  private final static String[] soundPaths = {
    null, "/bell.mid",   "/click0.mid", "/click2.mid", "/block0.mid",
    "/strtbell.mid", "/intro.mid",  "/fintro0.mid", "/flose0.mid",
    "/fwin0.mid",    "/hit0.mid",   "/swoosh3.mid", "/intro.mid",
    "/speech.mid",   "/intro.mid"
  };

  private static byte volumeLevel;
  private static int volume;

  /**
   * At most four sounds of a sequence are loaded at once; further entries are ignored.
   */
  private static Player[] activePlayers = new Player[4];
  private static Player[] players = new Player[soundPaths.length];
  private static byte[] soundSequence;
  private static byte[] savedSequence;
  private static SoundManager listener = new SoundManager();
  private static byte resumeSound;

  private static SplashLayer endListener = null;

  private static byte currentSound = -1;

  private static int endOfMediaCount = 0;
  private static boolean restartPending = false;
  private static long restartTime = 0;

  /**
   * Pause after the ambient loop has ended REPEAT_THRESHOLD times, which is also its loop count
   * per start.
   */
  private static final long LOOP_DELAY = 70 * 1000;
  private static final int REPEAT_THRESHOLD = 5;

  public static final void setVolume(byte level) {
    if (level > 3 || level < 0) return;

    volumeLevel = level;

    // Levels outside 0..3 are rejected above; the 0..100 value is only applied on the next play.
    switch (volumeLevel) {
    case 0:
      volume = 0;
      break;
    case 1:
      volume = 30;
      break;
    case 2:
      volume = 60;
      break;
    case 3:
      volume = 100;
      break;
    }
  }

  public static final byte getVolumeLevel() {
    return volumeLevel;
  }

  public static final void setListener(SplashLayer layer) { endListener = layer; }
  public static final void clearListener() { endListener = null; }

  // Initiate sound play
  public static final void play(byte index) {
    // Endlessly looping sounds are remembered in currentSound so that pause() can stop and save them
    int repeat = (index != SoundManager.INTRO_SOUND && index != SoundManager.BOUT_INTRO_SOUND)
      ? 1 : -1;
    // Recorded before the volume check, so pause and resume still track it at level 0.
    if (repeat == -1) currentSound = index;

    if (volumeLevel == 0) return;
    if (index == LOOP_SOUND) repeat = REPEAT_THRESHOLD;

    // If the player for this sound isn't created then return
    // Otherwise, start the player
    if (players[index] == null) return;
    int state = players[index].getState();

    // Only a prefetched player, or a running one which is rewound, is started; players that failed
    // to load or were never loaded are skipped.
    if (state == Player.STARTED) {
      try {
        players[index].stop();
        players[index].setMediaTime(0);
      }
      catch (Exception e) {}
    } else if (state != Player.PREFETCHED) return;

    // If this is a request for the ambient sound, ONLY play it if it isn't already playing
    if (index == LOOP_SOUND) {
      if (currentSound == LOOP_SOUND) return;
      else {
        // Mark the sound as playing for subsequent calls
        currentSound = LOOP_SOUND;
        // Clear the end of media count and the restart time
        endOfMediaCount = 0;
        restartTime = 0;
      }
    }

    try {
      // Reapplied on every start so the latest volume takes effect and an earlier setMuted(true)
      // is undone.
      VolumeControl vc = (VolumeControl)players[index].getControl("VolumeControl");
      if (vc != null) {
        vc.setLevel(volume);
        vc.setMute(false);
      }
      players[index].setLoopCount(repeat);
      players[index].start();
    } catch (Throwable t) {
      // A failed start sets App.initialized; a restart in playerUpdate clears it.
      App.initialized = true;
    }
  }

  public static final void stop(byte index) {
    try {
      if (players[index] != null) players[index].stop();
    } catch (Exception e) {}

    // Only stopping the tracked looping sound forgets it, so resume will not restart it.
    if (index == currentSound) {
      currentSound = -1;
      resumeSound = -1;
    }
  }

  public static final void saveSequence() { savedSequence = soundSequence; }
  /**
   * Closes every player first, so the saved sounds are created and loaded afresh.
   */
  public static final void restoreSequence() { closeAll(); setSequence(savedSequence); }

  public static final void setSequence(byte[] sequence) {
    for(int i = 0; i < activePlayers.length; i++)
      if (activePlayers[i] != null) try { activePlayers[i].deallocate(); } catch (Exception e) {}

    for(int i = 0; i < activePlayers.length && i < sequence.length; i++) loadPlayer(sequence[i], i);
    soundSequence = sequence;
  }

  private static void loadPlayer(byte index, int i) {
    try {
      // Players are cached per id and realized once; the listener is attached only at creation, so
      // an end listener set later does not reach existing players.
      if (players[index] == null) {
        players[index] = Manager.createPlayer((SoundManager.class).getResourceAsStream(soundPaths[index]),
                                              "audio/midi");
        players[index].realize();
        if (index == LOOP_SOUND || endListener != null) players[index].addPlayerListener(listener);
      }

      activePlayers[i] = players[index];
      players[index].prefetch();
    } catch (Exception e) { }
  }

  public static final void closeAll() {
    for(int i = 0; i < activePlayers.length; i++) {
      if (activePlayers[i] != null) {
        try { activePlayers[i].stop(); activePlayers[i].deallocate(); } catch (Exception e) {}
        activePlayers[i].close();
        activePlayers[i] = null;
      }
    }

    // Every cached player is closed and forgotten, so the next setSequence builds new ones.
    // resumeSound is kept.
    for(int i = 0; i < players.length; i++) {
      if (players[i] != null) try { players[i].close(); } catch (Exception e) {}
      players[i] = null;
    }

    currentSound = -1;
  }

  public static final boolean isPlaying(byte index) {
    // While the ambient loop is current this answers true for any index.
    if (currentSound == LOOP_SOUND) return true;
    if (players[index] == null) return false;
    return players[index].getState() == Player.STARTED;
  }

  public static final void pause() {
    // Stop the current looping sound, if any
    if (currentSound != -1) {
      // Save the sound index with the expectation that it will be resumed later
      byte c = currentSound;
      // Stop current sound
      SoundManager.stop(currentSound);
      // Save the sound that we stopped
      resumeSound = c;
    }

    // Explicitly stop all other running players as a safety precaution
    for(int i = 0; i < players.length; i++) {
      if (players[i] != null && players[i].getState() == Player.STARTED)
        try { players[i].stop(); } catch (Exception e) {}
    }
  }

  public static final void resume() {
    // Resume the sound if there was one playing when we paused
    if (resumeSound != -1) play(resumeSound);
  }

  public static final void checkRestart() {
    // If we don't have a delayed restart pending then return
    if (!restartPending) return;
    // If we are not ready to restart yet then return
    if (System.currentTimeMillis() < restartTime) return;
    // Otherwise clear the current sound and the restart flag
    currentSound = -1;
    restartPending = false;
    // Now play the sound
    play(LOOP_SOUND);
  }

  // Listen for finished sounds
  public final void playerUpdate(Player player, String event, Object eventData) {
    if (event == PlayerListener.END_OF_MEDIA) {
      if (player == players[LOOP_SOUND]) countEndOfMedia();
      // With an end listener, it gets the id of the finished sound; otherwise the finished player
      // starts again.
      if (endListener != null) {
        for(byte i = 0; i < players.length; i++)
          if (player == players[i]) { endListener.onMessage(i); return; }
      } else try { player.start(); App.initialized = false; } catch (Exception e) {}
    }
  }

  private static final void countEndOfMedia() {
    ++endOfMediaCount;
    if (endOfMediaCount < REPEAT_THRESHOLD) return;

    // Clear end of media count and start timer
    endOfMediaCount = 0;
    restartTime = System.currentTimeMillis() + LOOP_DELAY;
    restartPending = true;
  }

  public static final void setMuted(boolean muted) {
    try {
      VolumeControl vc = null;
      if (currentSound != -1 && (vc = (VolumeControl)players[currentSound].getControl("VolumeControl")) != null)
        if (vc.isMuted() != muted) vc.setMute(muted);
      for (int i = 0; i < players.length; i++) {
        if (players[i] != null && (vc = (VolumeControl)players[i].getControl("VolumeControl")) != null)
          if (vc.isMuted() != muted) vc.setMute(muted);
      }
    } catch (Exception e) {}
  }
}

/*
 * Plays a sound on its own thread. run creates a MediaPlayer, sets the source, prepares it
 * synchronously, registers it in IcoSnd as the playing player and starts it. Completion and a
 * failed setup both end in stopPlayback. stopPlayback releases the player and, in mode 1 with
 * deletion requested, deletes the source file.
 */
package it.velreto.icolib;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

// Riproduce un suono: modo 1 un file locale (cancellato a fine riproduzione se richiesto), modo 2 un URL

public class MediaThread extends Thread {

  private String m_Source = null;
  private int m_Mode = 1;
  private boolean m_DeleteAfterPlay = false;
  private MediaPlayer m_Player = null;

  public MediaThread(String source, int mode, boolean deleteAfterPlay) {
    super();
    m_Source = source;
    m_Mode = mode;
    m_DeleteAfterPlay = deleteAfterPlay;
  }

  @Override
  public void run() {
    MediaPlayer player = new MediaPlayer();
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) { stopPlayback(); }
    });

    // Assigned under the lock that stopPlayback holds, so a stop from another thread sees the
    // player.
    synchronized (this) { m_Player = player; }

    try {
      player.setDataSource(m_Source);
      player.prepare();
      IcoSnd.SetIsPlaying(player);
      player.start();
    } catch (IOException | IllegalStateException e) {
      stopPlayback();
    }
  }

  public synchronized void stopPlayback() {
    if (m_Player != null) {
      // Clears IcoSnd only while it still refers to this player.
      if (IcoSnd.IsPlaying() == m_Player) IcoSnd.SetIsPlaying(null);
      m_Player.release();
      // Clearing the field makes any later call a no-op, so the player is released once.
      m_Player = null;

      if (m_DeleteAfterPlay && m_Mode == 1) new File(m_Source).delete();
    }
  }
}

/*
 * Checks that IcoSnd loads a sound from a file or from a byte buffer and plays it through
 * Robolectric's MediaPlayer shadow, which plays only sources registered with it. Stepping the main
 * looper one second past each one-second clip shows playback ending, what becomes of the file
 * behind each source, and that deleting a sound stops it.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class IcoSndTest extends IcoTestBase {

  private static void register(String source) {
    // The shadow prepares a data source only once media info is registered for it; 1000 is the
    // clip length in ms and 0 the preparation delay.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), new ShadowMediaPlayer.MediaInfo(1000, 0));
  }

  @Test
  public void soundsPlayFromAFileOrABufferWhoseFileGoesAfterwards() throws Exception {
    IcoSnd snd = new IcoSnd();
    // A file that does not exist reads as 0, a readable one as -1.
    assertEquals(0, snd.ReadFromFile(IcoApp.iMain_GetTmpDataDir() + "/missing.ogg"));
    File file = new File(IcoApp.iMain_GetTmpDataDir(), "casa.ogg");
    Files.write(file.toPath(), new byte[] {1, 2, 3});
    register(file.getPath());
    assertEquals(-1, snd.ReadFromFile(file.getPath()));
    snd.Play();
    waitFor(() -> playing(file.getPath()));
    assertTrue(IcoSnd.IsPlaying().isPlaying());
    idle(1000);
    assertNull(IcoSnd.IsPlaying());
    assertTrue(file.exists());

    // From a buffer: written to a temporary file, deleted once played
    assertEquals(-1, IcoSnd.ReadFromBuffer(snd.GetJID(), 2, ByteBuffer.wrap(new byte[] {7, 8, 9})));
    // The temporary file is named after the JID and holds only the first 2 bytes of the buffer, as
    // the length argument asks.
    File tmp = new File(IcoApp.iMain_GetTmpDataDir(), snd.GetJID() + ".ogg");
    assertArrayEquals(new byte[] {7, 8}, Files.readAllBytes(tmp.toPath()));
    register(tmp.getPath());
    snd.Play();
    waitFor(() -> playing(tmp.getPath()));
    idle(1000);
    assertFalse(tmp.exists());

    // Deleting the sound stops it
    snd.ReadFromFile(file.getPath());
    snd.Play();
    waitFor(() -> playing(file.getPath()));
    MediaPlayer player = IcoSnd.IsPlaying();
    // Deleting during playback releases the player, which the shadow reports as END.
    snd.IcoDelete();
    assertNull(IcoSnd.IsPlaying());
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }
}

/*
 * Base for the toolkit tests: before each test it resets two IcoGdi display metrics, starts
 * SplashActivity under Robolectric, starts Main from the intent SplashActivity fired, records the
 * main frame's JID and empties the list of messages posted to IcoNative. Subclasses build widgets
 * against main and frameId, drive them and check the messages with assertMsg and lastMsg. The
 * helpers step the main looper, poll for conditions set on other threads, test which source IcoSnd
 * is playing, and build command lists in the engine's byte layout.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import it.evnetor.dizionarizanichelli.Main;
import it.evnetor.dizionarizanichelli.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.util.DataSource;

// Starts the app as a device does (SplashActivity into Main) and plays the engine's part.
@RunWith(RobolectricTestRunner.class)
public abstract class IcoTestBase {

  protected Main main;
  protected int frameId;

  @Before
  public void startMain() {
    // Both statics are set to -1 before the activities start, so every test begins from the same
    // values.
    IcoGdi.iGdi_DisplayMetrics_widthPixels = -1;
    IcoGdi.iGdi_DisplayMetrics_densityDpi = -1;
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // Main is built from the intent that SplashActivity started, so it gets whatever that intent
    // carries.
    main = Robolectric.buildActivity(Main.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    frameId = IcoApp.iMain_GetJID(IcoApp.iMain_GetMainFrame());
    // Cleared after startup, so messages posted while the app came up do not count in a test's
    // checks.
    IcoNative.received.clear();
  }

  protected static void idle(long ms) {
    // Runs the main-looper tasks that fall due within the given time on Robolectric's clock,
    // without real waiting; idle(0) runs only what is due now.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
  }

  protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls every 10 ms for at most 500 rounds, about five seconds, for work done on other
    // threads, then asserts once more so a timeout fails the test.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) Thread.sleep(10);
    assertTrue(condition.getAsBoolean());
  }

  // The sound IcoSnd has playing is this source
  protected static boolean playing(String source) {
    // False when nothing is playing; otherwise compares the data source the shadow recorded with
    // the one built from the path.
    return IcoSnd.IsPlaying() != null && shadowOf(IcoSnd.IsPlaying()).getDataSource().equals(DataSource.toDataSource(source));
  }

  protected static void assertMsg(IcoMsg msg, int what, int objId, int p1, int p2) {
    assertEquals("what", what, msg.what);
    assertEquals("objId", objId, msg.objId);
    assertEquals("param1", p1, msg.param1);
    assertEquals("param2", p2, msg.param2);
  }

  /**
   * Throws if nothing has been posted since the last clear.
   */
  protected static IcoMsg lastMsg() { return IcoNative.received.get(IcoNative.received.size() - 1); }

  // A command list as the engine writes it: a Character is a command byte, an Integer a big-endian
  // int, a String its length then its bytes
  protected static ByteBuffer cmds(Object... parts) {
    // For example cmds('e', 5, "ab") gives 'e', then 00 00 00 05, then 00 00 00 02 followed by 'a'
    // and 'b': 11 bytes.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object p : parts) {
      if (p instanceof Character) {
        // Only the character's low byte is written, so command bytes must be below 256.
        out.write((Character) p);
      } else if (p instanceof Integer) {
        out.writeBytes(ByteBuffer.allocate(4).putInt((Integer) p).array());
      } else {
        byte[] s = ((String) p).getBytes(StandardCharsets.UTF_8);
        out.writeBytes(ByteBuffer.allocate(4).putInt(s.length).array());
        out.writeBytes(s);
      }
    }
    return ByteBuffer.wrap(out.toByteArray());
  }
}

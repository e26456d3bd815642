/*
 * Checks the start-up path. The splash activity forwards to Main and finishes. Main runs under the
 * App application, starts the engine stub and shows the main frame in its content view with a
 * non-zero size. Without commands the frame asks the engine for them, and it draws once it has
 * some.
 */
package it.evnetor.dizionarizanichelli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;

import it.velreto.icolib.IcoApp;
import it.velreto.icolib.IcoMainFrame;
import it.velreto.icolib.IcoMsg;
import it.velreto.icolib.IcoNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

  @Test
  public void splashForwardsToMainWhichShowsTheFrameAndStartsTheEngine() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    Intent next = shadowOf(splash).getNextStartedActivity();
    assertEquals(Main.class.getName(), next.getComponent().getClassName());
    assertTrue(splash.isFinishing());

    // Cleared first, so the assertion below proves that Main's start-up set the flag.
    IcoNative.started = false;
    Main main = Robolectric.buildActivity(Main.class, next).setup().get();
    assertTrue(main.getApplication() instanceof App);
    assertTrue(IcoNative.started);
    IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
    assertSame(frame, ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0));
    // While an activity is running, the toolkit context is the activity rather than the
    // application.
    assertSame(main, IcoApp.iMain_GetApplicationContext());
    assertTrue(frame.getWidth() > 0 && frame.getHeight() > 0);

    // Without commands the frame asks the engine for them (5); with them it draws
    IcoNative.received.clear();
    assertTrue(frame.willNotDraw());
    IcoMsg msg = IcoNative.received.get(0);
    assertEquals(5, msg.what);
    assertEquals(IcoApp.iMain_GetJID(frame), msg.objId);
    // One byte of commands is enough to make the frame draw, and no further message is sent.
    frame.setCmdData(1, java.nio.ByteBuffer.wrap(new byte[] {0x65}), true);
    assertFalse(frame.willNotDraw());
    assertEquals(1, IcoNative.received.size());
  }
}

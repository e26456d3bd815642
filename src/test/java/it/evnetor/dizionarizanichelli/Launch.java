/*
 * Runs the launch path end to end under Robolectric: the splash activity's next intent starts
 * Main. The test then acts as the engine: it adds a button under the main frame, hands the frame a
 * command list and clicks the button. It prints the view tree of Main's window and every message
 * the engine stub recorded, without asserting anything.
 */
package it.evnetor.dizionarizanichelli;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import it.velreto.icolib.IcoApp;
import it.velreto.icolib.IcoButton;
import it.velreto.icolib.IcoMsg;
import it.velreto.icolib.IcoNative;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start command (README): launches SplashActivity, follows its intent into Main, plays the
// engine's part of README's example and prints Main's window and what the engine received.
@RunWith(RobolectricTestRunner.class)
public class Launch {

  @Test
  public void start() {
    SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    // The intent the splash activity started is reused to build Main, so Main gets exactly that
    // intent.
    Intent next = shadowOf(splash).getNextStartedActivity();
    Main main = Robolectric.buildActivity(Main.class, next).setup().get();

    // The engine's side: a button under the main frame, its command list, a click
    int frameId = IcoApp.iMain_GetJID(IcoApp.iMain_GetMainFrame());
    // The frame's registry id is passed as parentId, so IcoApp attaches the button to the frame.
    IcoButton button = new IcoButton(IcoApp.iMain_GetActivity(), 1, frameId, 20, 40, 200, 60, "ALIGN=LC;PADDINGLEFT=8");
    button.setCaption("Cerca");
    byte[] cmds = {0x65, (byte) 0xFF, 0, 0x7F, 0, 0x6a, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 100, 0, 0, 0, 100};
    IcoApp.iMain_GetMainFrame().setCmdData(cmds.length, ByteBuffer.wrap(cmds), true);
    // Runs everything queued on the main looper before the click, so the printed tree reflects it.
    shadowOf(main.getMainLooper()).idle();
    button.performClick();

    System.out.println("Main's window:");
    print(main.getWindow().getDecorView(), "  ");
    System.out.println("Engine started: " + IcoNative.started + "; messages received:");
    for (IcoMsg msg : IcoNative.received) {
      System.out.println("  what=" + msg.what + " id=" + msg.objId + " p1=" + msg.param1 + " p2=" + msg.param2);
    }
  }

  private static void print(View view, String indent) {
    // Views not in the registry print id=-1, and "hidden" covers both INVISIBLE and GONE.
    System.out.println(indent + view.getClass().getName() + " id=" + IcoApp.iMain_GetJID(view)
        + " [" + view.getLeft() + "," + view.getTop() + " " + view.getWidth() + "x" + view.getHeight() + "]"
        + (view.getVisibility() == View.VISIBLE ? "" : " hidden"));
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
  }
}

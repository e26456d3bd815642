/*
 * Exercises scrolling of a canvas view. Drag steps and fling ticks are reported as message 6, but
 * only after the engine has redrawn, and a new touch stops a fling. With SCREENLAYER=1, a scroll
 * shifts the shared screen layer bitmap and takes a strip of commands for the uncovered area.
 */
package it.velreto.icolib;

import static it.velreto.icolib.InputTest.gesture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasScrollTest extends IcoTestBase {

  private static void draw(View v) { v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888))); }

  /**
   * Shows a 200x300 canvas under the main frame, lets pending work run and clears the recorded
   * messages, so each test counts only its own.
   */
  private CanvasView shownCanvas(String props) {
    CanvasView canvas = new CanvasView(main, 9, frameId, 0, 0, 200, 300, props);
    canvas.setVisibleState(-1);
    canvas.setVerticalScrollMetrics(5000, 0, 300);
    idle(0);
    IcoNative.received.clear();
    return canvas;
  }

  @Test
  public void dragStepsAndFlingTicksWaitForTheRedraw() {
    CanvasView canvas = shownCanvas(null);
    // The drag goes from y 200 to 160 and then to 150. The first step is sent at once as 40, and
    // the later 10 waits for a redraw.
    gesture(canvas, new int[] {0, 100, 200}, new int[] {100, 100, 160}, new int[] {200, 100, 150}, new int[] {1990, 100, 150}, new int[] {2000, 100, 150});
    assertEquals(1, IcoNative.received.size());
    assertMsg(lastMsg(), 6, canvas.getViewId(), 0, 40);
    draw(canvas); // the engine redraws: what was dragged meanwhile follows
    assertMsg(lastMsg(), 6, canvas.getViewId(), 0, 10);

    IcoNative.received.clear();
    // A flick upward of 150 within 30 starts a fling. Each tick is sent 25 later, but only after a
    // draw, so 200 without a draw adds nothing.
    gesture(canvas, new int[] {0, 100, 250}, new int[] {10, 100, 200}, new int[] {20, 100, 150}, new int[] {30, 100, 100});
    assertEquals(2, IcoNative.received.size());
    draw(canvas);
    idle(25);
    assertEquals(3, IcoNative.received.size());
    assertEquals(6, lastMsg().what);
    assertTrue(lastMsg().param2 > 0);
    idle(200);
    assertEquals(3, IcoNative.received.size());
    draw(canvas);
    idle(25);
    assertEquals(4, IcoNative.received.size());

    // A new touch stops the fling
    gesture(canvas, new int[] {0, 10, 10}, new int[] {20, 10, 10});
    draw(canvas);
    idle(500);
    for (IcoMsg m : IcoNative.received.subList(4, IcoNative.received.size())) assertNotEquals(6, m.what);
  }

  @Test
  public void aScreenLayerScrollsFastAndTakesTheNewStrip() {
    // The layer is the screen-sized ScreenBitmap1, so its pixels are read at the view's screen
    // position plus the offset.
    CanvasView canvas = shownCanvas("SCREENLAYER=1");
    int[] at = new int[2];
    canvas.getLocationOnScreen(at);
    ByteBuffer page = cmds((char) 0x80, 'e', Color.RED, 'j', 0, 0, 200, 150, 'e', Color.BLUE, 'j', 0, 150, 200, 150);
    canvas.updateCommands(page.capacity(), page, true);
    Bitmap layer = IcoApp.ScreenBitmap1;
    assertEquals(Color.RED, layer.getPixel(at[0] + 10, at[1] + 145));
    assertEquals(Color.BLUE, layer.getPixel(at[0] + 10, at[1] + 155));

    // Not for a horizontal, a too long or an empty step, nor while the layer is stale
    assertEquals(2, canvas.tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 10, 0}));
    assertEquals(2, canvas.tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 0, 200}));
    assertEquals(3, canvas.tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 0, 0}));
    IcoApp.BitmapAge++;
    assertEquals(2, canvas.tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 0, 30}));
    assertEquals(0, shownCanvas("SCROLLENABLED=0;SCREENLAYER=1").tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 0, 30}));
    // Playing the page again refreshes the layer after BitmapAge was bumped.
    canvas.updateCommands(page.capacity(), page, true);

    // Scrolled up by 30: the layer moves, then the engine draws the uncovered strip (0x81)
    assertEquals(1, canvas.tryFastScroll(new int[] {0, 0, 0, 0, 200, 300, 0, 30}));
    assertEquals(Color.RED, layer.getPixel(at[0] + 10, at[1] + 115));
    assertEquals(Color.BLUE, layer.getPixel(at[0] + 10, at[1] + 125));
    ByteBuffer strip = cmds((char) 0x81, 'e', Color.GREEN, 'j', 0, 270, 200, 30);
    canvas.updateCommands(strip.capacity(), strip, true);
    // Row 265 still holds moved blue content, while rows 270 to 300 hold the new green strip.
    assertEquals(Color.BLUE, layer.getPixel(at[0] + 10, at[1] + 265));
    assertEquals(Color.GREEN, layer.getPixel(at[0] + 10, at[1] + 275));

    // The view shows its part of the layer
    Bitmap shown = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
    canvas.draw(new Canvas(shown));
    assertEquals(Color.RED, shown.getPixel(10, 10));
    assertEquals(Color.GREEN, shown.getPixel(10, 290));
  }
}

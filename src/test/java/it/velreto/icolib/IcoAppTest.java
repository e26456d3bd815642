/*
 * Checks IcoApp's static helpers: property parsing, colour parsing and lightening, registry
 * lookups and attaching to a parent by id. It also checks screen coordinates and that delayed
 * commands reach the engine stub once each, after their delay.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import org.junit.Test;

public class IcoAppTest extends IcoTestBase {

  @Test
  public void propsAreKeyValueEntriesSplitBySemicolons() {
    String props = "B0=ANNULLA;B0.TEXTCOLOR=0,0,0,255;XSIZE=12;SIZE= 7 ;WIDTH=wide;EMPTY=";
    assertEquals("ANNULLA", IcoApp.iMain_ParseStringGetString(props, "B0", "-"));
    assertEquals("0,0,0,255", IcoApp.iMain_ParseStringGetString(props, "B0.TEXTCOLOR", "-"));
    // A key with an empty value gives the empty string, not the default.
    assertEquals("", IcoApp.iMain_ParseStringGetString(props, "EMPTY", "-"));
    assertEquals("-", IcoApp.iMain_ParseStringGetString(props, "B1", "-"));
    assertNull(IcoApp.iMain_ParseStringGetString(props, "TEXT", null));
    assertNull(IcoApp.iMain_ParseStringGetString(null, "B0", null));
    // The value ' 7 ' is trimmed before parsing, while 'wide' does not parse and gives the
    // default.
    assertEquals(7, IcoApp.iMain_ParseStringGetInt(props, "SIZE", -1));
    assertEquals(-1, IcoApp.iMain_ParseStringGetInt(props, "WIDTH", -1));
    assertEquals(-1, IcoApp.iMain_ParseStringGetInt(props, "HEIGHT", -1));
    assertEquals(-1, IcoApp.iMain_ParseStringGetInt(null, "SIZE", -1));
  }

  @Test
  public void coloursParseAndLighten() {
    assertEquals(Color.argb(40, 10, 20, 30), IcoApp.iMain_GetColor("10,20,30,40"));
    assertEquals(Color.rgb(10, 20, 30), IcoApp.iMain_GetColor("10,20,30"));
    // 0x80 and 0x81 move halfway to 255, truncated, becoming 0xBF and 0xC0. Blue and alpha stay as
    // they were.
    assertEquals(0x80BFC0FF, IcoApp.iMain_ColorLighten(0x808081FF, .5));
    assertEquals(Color.WHITE, IcoApp.iMain_ColorLighten(Color.WHITE, .5));
  }

  @Test
  public void parentsByIdAndScreenPoints() {
    // No object has id 987654, so the button is created but attached to nothing.
    IcoButton orphan = new IcoButton(main, 1, 987654, 0, 0, 10, 10, null);
    assertNull(orphan.getParent());
    assertNull(IcoApp.iMain_GetJavaObj(987654));
    assertEquals(-1, IcoApp.iMain_GetJID(new Object()));
    assertSame(orphan, IcoApp.iMain_GetJavaObj(orphan.getHandleId()));
    int orphanId = orphan.getHandleId();
    // release takes the button out of the registry.
    orphan.release();
    assertNull(IcoApp.iMain_GetJavaObj(orphanId));

    int[] at = new int[2];
    IcoApp.iMain_GetMainFrame().getLocationOnScreen(at);
    int[] point = {5, 6};
    IcoApp.iMain_GetMainFrame().clientToScreen(point);
    assertEquals(at[0] + 5, point[0]);
    assertEquals(at[1] + 6, point[1]);
    // The frame sits below the top of the screen, so the added offsets are not all zero.
    assertTrue(at[1] > 0);
  }

  @Test
  public void aDelayedCommandReachesTheEngineAfterItsDelayOnce() {
    IcoMsg msg = new IcoMsg(21, frameId, 3);
    IcoApp.iMain_AddPostDelayedCommand(msg, 100);
    IcoApp.iMain_AddPostDelayedCommand(new IcoMsg(22, frameId), 300);
    // Just before 100 nothing has arrived. The first command arrives at 100 and the second at 300.
    idle(99);
    assertTrue(IcoNative.received.isEmpty());
    idle(1);
    assertEquals(1, IcoNative.received.size());
    assertSame(msg, lastMsg());
    idle(200);
    assertEquals(2, IcoNative.received.size());
    assertEquals(22, lastMsg().what);
    // Each command reaches the engine only once, with no later repeat.
    idle(1000);
    assertEquals(2, IcoNative.received.size());
  }
}

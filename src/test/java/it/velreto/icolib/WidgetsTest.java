/*
 * Checks that each widget class made under the main frame's JID joins that frame with its
 * requested margins and size, shows and hides, reads its property string, and asks the engine for
 * draw commands until it has some. It also covers views that join the frame only when shown, an
 * animated slide, nesting one widget inside another, and the size and placement of IcoEditText's
 * action buttons. assertPlaced steps the main looper once first, so any posted layout has run
 * before it reads the layout params.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import org.junit.Test;

public class WidgetsTest extends IcoTestBase {

  /**
   * Checks parent, visibility, margins and size, labelling each failure with the class name; the
   * params are cast to RelativeLayout's, so a view under another layout class fails here.
   */
  private void assertPlaced(View v, int x, int y, int w, int h) {
    idle(0);
    assertSame(v.getClass().getSimpleName(), IcoApp.iMain_GetMainFrame(), v.getParent());
    assertEquals(v.getClass().getSimpleName(), View.VISIBLE, v.getVisibility());
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
    assertArrayEquals(v.getClass().getSimpleName(), new int[] {x, y, w, h}, new int[] {lp.leftMargin, lp.topMargin, lp.width, lp.height});
  }

  @Test
  public void widgetsCreatedUnderTheFrameTakeTheirPlaceAndShowAndHide() {
    IcoButton button = new IcoButton(main, 1, frameId, 10, 20, 100, 40, null);
    BitmapButton bitmapButton = new BitmapButton(main, 2, frameId, 15, 25, 50, 50, null);
    IcoEditText edit = new IcoEditText(main, 3, frameId, 20, 30, 200, 48, null);
    IcoScroll scroll = new IcoScroll(main, 4, frameId, 25, 35, 120, 90, null);
    HScrollView hScroll = new HScrollView(main, 5, frameId, 30, 40, 130, 80, null);
    IcoDrawView drawView = new IcoDrawView(main, 6, frameId, 35, 45, 140, 70, null);
    IcoProgress progress = new IcoProgress(main, 7, frameId, 40, 50, 32, 32, null, android.R.attr.progressBarStyle);
    IcoWebView web = new IcoWebView(main, 8, frameId, 45, 55, 150, 60, null);
    View[] views = {button, bitmapButton, edit, scroll, hScroll, drawView, progress, web};
    int[][] sizes = {{100, 40}, {50, 50}, {200, 48}, {120, 90}, {130, 80}, {140, 70}, {32, 32}, {150, 60}};
    // The widgets were placed at 10 + 5i, 20 + 5i, so the sixth, the draw view (i = 5), is
    // expected at 35, 45.
    for (int i = 0; i < views.length; i++) assertPlaced(views[i], 10 + 5 * i, 20 + 5 * i, sizes[i][0], sizes[i][1]);
    // Layout has actually run, so the field's real bounds equal the values it was given.
    assertArrayEquals(new int[] {20, 30, 200, 48}, new int[] {edit.getLeft(), edit.getTop(), edit.getWidth(), edit.getHeight()});

    // 0 hides through setShown, while IcoEditText and IcoDrawView use setVisibilityFlag for the
    // same.
    button.setShown(0);
    bitmapButton.setShown(0);
    edit.setVisibilityFlag(0);
    scroll.setShown(0);
    hScroll.setShown(0);
    drawView.setVisibilityFlag(0);
    progress.setShown(0);
    web.setShown(0);
    for (View v : views) assertEquals(v.getClass().getSimpleName(), false, v.isShown());

    // CanvasView starts hidden, until the engine shows it
    CanvasView canvas = new CanvasView(main, 9, frameId, 5, 6, 80, 90, null);
    assertEquals(View.INVISIBLE, canvas.getVisibility());
    // -1 shows it, and it is then placed like the others.
    canvas.setVisibleState(-1);
    assertPlaced(canvas, 5, 6, 80, 90);

    // IcoLayout and CommandCanvasView enter the frame on show, once however often, and leave it on hide
    IcoLayout layout = new IcoLayout(main, 10, 12345, 50, 60, 70, 80, null);
    // Built with an arbitrary parent id, it stays unattached until shown and then still lands in
    // the main frame.
    assertNull(layout.getParent());
    layout.setShown(-1);
    // A second show must not add it again, since a view that already has a parent cannot be added
    // twice.
    layout.setShown(-1);
    assertPlaced(layout, 50, 60, 70, 80);
    assertArrayEquals(new int[] {50, 60, 70, 80}, new int[] {layout.getLeft(), layout.getTop(), layout.getWidth(), layout.getHeight()});
    layout.setShown(0);
    assertNull(layout.getParent());

    // An animated show slides the layout at its own size and leaves it where the slide ends
    layout.animateShow(-1, 100, -70, 0, 0, 20);
    // Partway through, the slide keeps the layout's 70 by 80 size.
    idle(50);
    RelativeLayout.LayoutParams sliding = (RelativeLayout.LayoutParams) layout.getLayoutParams();
    assertArrayEquals(new int[] {70, 80}, new int[] {sliding.width, sliding.height});
    idle(100);
    // After 150 ms of looper time in all, the slide has ended at 0, 20.
    assertPlaced(layout, 0, 20, 70, 80);

    CommandCanvasView commandCanvas = new CommandCanvasView(main, 11, frameId);
    commandCanvas.setShown(-1);
    // Placed at 0, 0 with the frame's own width and height, so it covers the whole frame.
    assertPlaced(commandCanvas, 0, 0, IcoApp.iMain_GetMainFrame().getWidth(), IcoApp.iMain_GetMainFrame().getHeight());
    commandCanvas.setShown(0);
    assertNull(commandCanvas.getParent());

    // A widget under another widget's id goes into that one
    IcoDrawView content = new IcoDrawView(main, 6, IcoApp.iMain_GetJID(scroll), 0, 0, 120, 400, null);
    IcoButton inner = new IcoButton(main, 1, content.getViewId(), 0, 300, 10, 10, null);
    assertSame(scroll, content.getParent());
    assertSame(content, inner.getParent());
  }

  @Test
  public void viewsWithoutCommandsAskTheEngineForThem() {
    IcoLayout layout = new IcoLayout(main, 10, frameId, 0, 0, 10, 10, null);
    IcoDrawView drawView = new IcoDrawView(main, 6, frameId, 0, 0, 10, 10, null);
    CommandCanvasView commandCanvas = new CommandCanvasView(main, 11, frameId);
    View[] views = {layout, drawView, commandCanvas};
    int[] ids = {layout.getHandleId(), drawView.getViewId(), commandCanvas.getNativeId()};
    for (int i = 0; i < views.length; i++) {
      // Each check reads lastMsg right after that view's willNotDraw call, so the message 5
      // carrying that view's id must be the newest at that point.
      assertEquals(true, views[i].willNotDraw());
      assertMsg(lastMsg(), 5, ids[i], 0, 0);
    }
    layout.setDrawData(1, cmds('e'), true);
    drawView.setCommandList(1, cmds('e'), true);
    commandCanvas.setCommands(1, cmds('e'), true);
    // Cleared so that only messages posted by the willNotDraw calls below would count.
    IcoNative.received.clear();
    for (View v : views) assertEquals(false, v.willNotDraw());
    assertEquals(0, IcoNative.received.size());
  }

  @Test
  public void widgetsReadTheirProps() {
    // ALIGN=RC gives right and vertical centre; PADDINGRIGHT=x is not a number and leaves that
    // padding at 0, like the bottom, which is not given.
    IcoButton button = new IcoButton(main, 1, frameId, 0, 0, 100, 40, "ALIGN=RC;PADDINGLEFT=7;PADDINGTOP=3;PADDINGRIGHT=x");
    assertEquals(Gravity.RIGHT | Gravity.CENTER_VERTICAL, button.getGravity());
    assertArrayEquals(new int[] {7, 3, 0, 0}, new int[] {button.getPaddingLeft(), button.getPaddingTop(), button.getPaddingRight(), button.getPaddingBottom()});
    button.setBgColor(Color.RED);
    // getCurrent gives the drawable in use, which must be a plain color.
    assertEquals(Color.RED, ((ColorDrawable) button.getBackground().getCurrent()).getColor());

    // A field's padding is its background's plus its own, however often its size is set
    IcoEditText padded = new IcoEditText(main, 3, frameId, 0, 0, 200, 40, "PADDINGTOP=4;PADDINGBOTTOM=2");
    Rect inset = new Rect();
    // The background's own insets are read before the size changes; for example a top inset of 10
    // should give a padding of 14, after either setSize call.
    padded.getBackground().getPadding(inset);
    padded.setSize(200, 40);
    padded.setSize(220, 40);
    assertArrayEquals(new int[] {inset.top + 4, inset.bottom + 2}, new int[] {padded.getPaddingTop(), padded.getPaddingBottom()});

    IcoDrawView gradient = new IcoDrawView(main, 6, frameId, 0, 0, 10, 10, "GRAD.TYPE=LINEAR;GRAD.ORIENTATION=BOTTOM_TOP;GRAD.COLOR1=255,0,0;GRAD.COLOR2=0,0,255");
    GradientDrawable g = (GradientDrawable) gradient.getBackground();
    // Colours are decimal R,G,B, so 255,0,0 must match Color.RED and 0,0,255 Color.BLUE.
    assertArrayEquals(new int[] {Color.RED, Color.BLUE}, g.getColors());
    assertEquals(GradientDrawable.Orientation.BOTTOM_TOP, g.getOrientation());

    IcoLayout shadow = new IcoLayout(main, 10, frameId, 0, 0, 10, 10, "SHADOW=1");
    // SHADOW=1 gives a background, SHADOW=0 none.
    assertNotNull(shadow.getBackground());
    assertNull(new IcoLayout(main, 10, frameId, 0, 0, 10, 10, "SHADOW=0").getBackground());

    // Action buttons B0..B2: ANNULLA and CONFERMA only while there is text, MIC always, right to left
    IcoEditText edit = new IcoEditText(main, 3, frameId, 10, 20, 200, 40,
        "B0=ANNULLA;B0.TEXT=2715;B0.WIDTH=30;B0.HEIGHT=20;B1=MIC;B1.TEXT=e029;B1.WIDTH=24;B1.HEIGHT=24;B2=NONE");
    ImageButton[] actions = new ImageButton[2];
    int found = 0;
    for (int i = 0; i < IcoApp.iMain_GetMainFrame().getChildCount(); i++) {
      View v = IcoApp.iMain_GetMainFrame().getChildAt(i);
      // BitmapButtons are left out so that only the field's action buttons count; B2=NONE adds no
      // button, leaving B0 and then B1.
      if (v instanceof ImageButton && !(v instanceof BitmapButton)) actions[found++] = (ImageButton) v;
    }
    assertEquals(2, found);
    // With no text B0 is hidden, and MIC sits at the field's right edge: 10 + 200 − 24 = 186.
    edit.layoutButtons();
    assertEquals(View.INVISIBLE, actions[0].getVisibility());
    assertEquals(View.VISIBLE, actions[1].getVisibility());
    assertEquals(10 + 200 - 24, ((RelativeLayout.LayoutParams) actions[1].getLayoutParams()).leftMargin);
    edit.setTextValue("abc");
    assertEquals(View.VISIBLE, actions[0].getVisibility());
    // With text, B0 is shown at the right edge, 10 + 200 − 30 = 180, and centred vertically at 20
    // + (40 − 20) / 2 = 30.
    assertEquals(10 + 200 - 30, ((RelativeLayout.LayoutParams) actions[0].getLayoutParams()).leftMargin);
    assertEquals(20 + (40 - 20) / 2, ((RelativeLayout.LayoutParams) actions[0].getLayoutParams()).topMargin);
    // The right padding takes both button widths, 24 + 30 = 54, keeping the text clear of them.
    assertEquals(24 + 30, edit.getPaddingRight());
  }
}

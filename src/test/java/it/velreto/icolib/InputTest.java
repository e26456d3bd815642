/*
 * Drives touch, click, editor and activity-result input into the widgets and checks what each
 * passes on, either as IcoNative messages or as view state. Gestures are built from timed
 * MotionEvents dispatched straight to a view, and delayed handling is forced by stepping the main
 * looper with idle. The tests cover clicks on two kinds of button, taps, holds and swipes on a
 * gesture-managing layout, scrolling HScrollView by hand, and IcoEditText's editor action, text
 * change and action buttons, including speech input.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class InputTest extends IcoTestBase {

  // Feeds a gesture to a view: points are {ms after the down, x, y}, the last one is the up
  static void gesture(View v, int[]... points) {
    // Every event shares one down time and each point's offset becomes its event time, so the
    // offsets set the speed of the move.
    long down = SystemClock.uptimeMillis();
    for (int i = 0; i < points.length; i++) {
      // Two points give a down and an up with no move, three or more put moves between them, and a
      // single point sends only a down.
      int action = (i == 0 ? MotionEvent.ACTION_DOWN : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
      MotionEvent e = MotionEvent.obtain(down, down + points[i][0], action, points[i][1], points[i][2], 0);
      v.dispatchTouchEvent(e);
      // The event goes back to the pool once dispatched.
      e.recycle();
    }
  }

  @Test
  public void clicksTapsLongPressesAndSwipesReachTheEngine() {
    IcoButton button = new IcoButton(main, 1, frameId, 0, 0, 100, 40, null);
    button.performClick();
    assertMsg(lastMsg(), 4, button.getHandleId(), 0, 0);
    // The image path does not exist, yet the click still posts message 4 with the button's native
    // id.
    BitmapButton bitmapButton = new BitmapButton(main, 2, frameId, 0, 50, 40, 40, "UNCHECKEDBITMAP=/no/such.png");
    bitmapButton.performClick();
    assertMsg(lastMsg(), 4, bitmapButton.getNativeId(), 0, 0);

    IcoLayout layout = new IcoLayout(main, 10, frameId, 0, 100, 300, 200, "MANAGEGESTURE=1");
    // -1 shows the layout, and idle(0) runs the tasks due now before any touch is sent.
    layout.setShown(-1);
    idle(0);
    // A down and an up at the same point 50 ms apart; after a second of looper time the last
    // message is 7, carrying the touch point.
    gesture(layout, new int[] {0, 5, 6}, new int[] {50, 5, 6});
    idle(1000);
    assertMsg(lastMsg(), 7, layout.getHandleId(), 5, 6);

    // A down with no up, followed by a second of looper time, ends with message 9 at that point.
    layout.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 20, 30, 0));
    idle(1000);
    assertMsg(lastMsg(), 9, layout.getHandleId(), 20, 30);

    IcoNative.received.clear();
    // 150 px to the left in 30 ms is about -5000 px/s; the bound of -2000 allows for how the
    // velocity is estimated.
    gesture(layout, new int[] {0, 250, 100}, new int[] {10, 200, 100}, new int[] {20, 150, 100}, new int[] {30, 100, 100});
    assertEquals(13, lastMsg().what);
    assertEquals(layout.getHandleId(), lastMsg().objId);
    assertTrue(lastMsg().param1 < -2000);
    assertEquals(0, lastMsg().param2);

    // A slow or vertical fling is no swipe
    IcoNative.received.clear();
    // 99 px down in 30 ms is mostly vertical, and no message has been posted by the time the
    // gesture ends.
    gesture(layout, new int[] {0, 100, 100}, new int[] {10, 100, 150}, new int[] {20, 100, 190}, new int[] {30, 100, 199});
    assertTrue(IcoNative.received.isEmpty());
  }

  @Test
  public void anHScrollViewScrollsByHandOnlyWithHSCROLL() {
    HScrollView byHand = new HScrollView(main, 5, frameId, 0, 0, 100, 50, "HSCROLL=1;MANAGEGESTURE=1");
    HScrollView plain = new HScrollView(main, 5, frameId, 0, 60, 100, 50, "MANAGEGESTURE=1");
    // Each scroll view holds a 500-wide draw view in a 100-wide frame, so both have room to scroll
    // and only the HSCROLL setting differs.
    new IcoDrawView(main, 6, IcoApp.iMain_GetJID(byHand), 0, 0, 500, 50, null);
    new IcoDrawView(main, 6, IcoApp.iMain_GetJID(plain), 0, 0, 500, 50, null);
    idle(0);
    // Each drag moves 60 px left (from 90 to 30), then holds still for 1.8 s before the up, so no
    // fling adds to the scroll.
    for (HScrollView v : new HScrollView[] {byHand, plain}) gesture(v, new int[] {0, 90, 10}, new int[] {100, 50, 10}, new int[] {200, 30, 10}, new int[] {2000, 30, 10});
    assertEquals(60, byHand.getScrollX());
    assertEquals(0, plain.getScrollX());
  }

  @Test
  public void editTextImeActionTextChangesAndActionButtons() {
    IcoEditText edit = new IcoEditText(main, 3, frameId, 0, 0, 200, 40,
        "B0=ANNULLA;B0.TEXT=2715;B0.WIDTH=20;B0.HEIGHT=20;B1=CONFERMA;B1.TEXT=2714;B1.WIDTH=20;B1.HEIGHT=20;B2=MIC;B2.TEXT=zz;B2.WIDTH=20;B2.HEIGHT=20");
    ArrayList<ImageButton> actions = new ArrayList<ImageButton>();
    // The action buttons join the main frame as ImageButtons. The clicks below show that child
    // order is B0, B1, B2 and that each click posts message 19 with the button's index plus one.
    for (int i = 0; i < IcoApp.iMain_GetMainFrame().getChildCount(); i++) {
      if (IcoApp.iMain_GetMainFrame().getChildAt(i) instanceof ImageButton) actions.add((ImageButton) IcoApp.iMain_GetMainFrame().getChildAt(i));
    }
    assertEquals(3, actions.size());

    edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
    // The editor action posts message 14 and hides the cursor.
    assertMsg(lastMsg(), 14, edit.getViewId(), 0, 0);
    assertFalse(edit.isCursorVisible());

    edit.setTextValue("abc");
    // Setting text posts message 15.
    assertMsg(lastMsg(), 15, edit.getViewId(), 0, 0);

    actions.get(1).performClick();
    assertMsg(lastMsg(), 19, edit.getViewId(), 2, 0);
    assertEquals("abc", edit.getTextValue());
    // B0 empties the field and then hides, since it is shown only while there is text.
    actions.get(0).performClick();
    assertMsg(lastMsg(), 19, edit.getViewId(), 1, 0);
    assertEquals("", edit.getTextValue());
    assertEquals(View.INVISIBLE, actions.get(0).getVisibility());

    // MIC: the system speech recognizer's first result becomes the text
    actions.get(2).performClick();
    assertMsg(lastMsg(), 19, edit.getViewId(), 3, 0);
    // The MIC click starts the recognizer for a result, and feeding a result back to Main puts the
    // first match into the field.
    Intent asked = shadowOf(main).getNextStartedActivityForResult().intent;
    assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
    Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<String>(Arrays.asList("ciao", "chiaro")));
    shadowOf(main).receiveResult(asked, Activity.RESULT_OK, result);
    assertEquals("ciao", edit.getTextValue());
    // A cancelled result leaves the text as it was.
    shadowOf(main).receiveResult(asked, Activity.RESULT_CANCELED, null);
    assertEquals("ciao", edit.getTextValue());
  }
}

/*
 * Turns gesture callbacks for one view into either posted IcoMsg commands tagged with the view's
 * JID (taps, long presses, fast horizontal flings) or local scrolling for CanvasView and
 * HScrollView targets. onDown and onSingleTapConfirmed share the CanvasView scrolling flag, so a
 * tap that stops a running fling is swallowed.
 */
package it.velreto.icolib;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

  private View target = null;

  public GestureHandler(View t) { target = t; }

  public void reset() {  }

  @Override
  public boolean onDoubleTap (MotionEvent e) {
    return true;
  }

  @Override
  public boolean onDoubleTapEvent(MotionEvent e) {
    return true;
  }

  @Override
  public boolean onDown(MotionEvent e) {
    if (target instanceof CanvasView) {
      ((CanvasView) target).scrolling = false;
      // A down while the scroller is still moving marks this gesture as a fling stop, so the
      // confirmed tap that follows is not posted.
      if (! ((CanvasView) target).scroller.isFinished()) ((CanvasView) target).scrolling = true;
      ((CanvasView) target).resetScroll();
    }
    return true;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

    // For example, velocityX 3000 and velocityY 1000 is posted, since 3000 > 2000 and 3000 > 2000;
    // anything else lets a CanvasView fling itself with negated velocities.
    if (Math.abs(velocityX) > 2000 && Math.abs(velocityX) > Math.abs(velocityY) * 2) {
      IcoApp.iMain_PostIcoCmd(new IcoMsg(13, IcoApp.iMain_GetJID(target), (int) velocityX, (int) velocityY));
      return true;
    } else if (target instanceof CanvasView) {
      ((CanvasView) target).startFling(-velocityX, -velocityY);
    }

    return true;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    IcoApp.iMain_PostIcoCmd(new IcoMsg(9, IcoApp.iMain_GetJID(target), (int) e.getX(), (int) e.getY()));
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

    if (target instanceof CanvasView) {
      ((CanvasView) target).accumulateScroll(distanceX, distanceY);
    } else if (target instanceof HScrollView) {
      // Horizontal scrolling happens only when the HSCROLL prop reads "1"; a missing prop defaults
      // to "0".
      if (IcoApp.iMain_ParseStringGetString(((HScrollView) target).getProps(), "HSCROLL", "0").equals("1")) {
        ((HScrollView) target).scrollBy((int) distanceX, 0);
      }
    }

    return true;
  }

  @Override
  public void onShowPress(MotionEvent e) { }

  @Override
  public boolean onSingleTapConfirmed(MotionEvent e) {
    if (target instanceof CanvasView && ((CanvasView) target).scrolling) {
      ((CanvasView) target).scrolling = false;
      return true;
    }

    IcoApp.iMain_PostIcoCmd(new IcoMsg(7, IcoApp.iMain_GetJID(target), (int) e.getX(), (int) e.getY()));
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    return true;
  }
}

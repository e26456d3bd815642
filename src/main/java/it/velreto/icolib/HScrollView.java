/*
 * Builds a horizontally scrolling view for the native engine. The constructor registers the view
 * in IcoApp's object registry, attaches it to the parent registered under parentId and places it
 * with RelativeLayout margins. With MANAGEGESTURE=1 in its props, touches go to a GestureHandler
 * through a GestureDetector. The view starts visible and transparent.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;

// Scroll orizzontale: con HSCROLL=1 lo scorre a mano GestureHandler (MANAGEGESTURE=1)

public class HScrollView extends HorizontalScrollView {

  private NativeHandle handle = null;
  private GestureHandler gestureHandler = null;
  private GestureDetector gestureDetector = null;

  public HScrollView(Context context, int kind, int parentId, int margin_x, int margin_y, int nWidth, int nHeight, String props) {
    super(context);

    handle = new NativeHandle();
    handle.kind = kind;
    handle.objId = IcoApp.iMain_AddJavaObj(this);
    handle.parentId = parentId;
    handle.ownerId = parentId;
    handle.setLabel(toString());
    handle.setProps(props);

    // Does nothing when parentId is not registered or is not a ViewGroup, which leaves the view
    // unattached.
    IcoApp.iMain_AddToParent(this, handle.parentId);

    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(nWidth, nHeight);
    lp.leftMargin = margin_x;
    lp.topMargin = margin_y;
    this.setLayoutParams(lp);

    // The value is compared without trimming, so MANAGEGESTURE= 1 does not enable the handler.
    if (IcoApp.iMain_ParseStringGetString(props, "MANAGEGESTURE", "").equals("1")) {
      gestureHandler = new GestureHandler(this);
      gestureDetector = new GestureDetector(context, gestureHandler);
    }

    setShown(-1); // Default is visible
    setBackgroundColor(Color.TRANSPARENT);
  }

  public String getProps() { return handle.getProps(); }

  /**
   * Only -1 shows the view. Any other value makes it INVISIBLE, which keeps its layout space,
   * rather than GONE.
   */
  public void setShown(int sw) { this.setVisibility(sw == -1 ? View.VISIBLE : View.INVISIBLE); }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning here skips super, so while a detector exists the built-in scrolling never sees the
    // event.
    if (gestureDetector != null) return gestureDetector.onTouchEvent(event);
    return super.onTouchEvent(event);
  }
}

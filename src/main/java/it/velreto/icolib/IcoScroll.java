/*
 * A vertical scroll container that registers with IcoApp, attaches to its parent id at the given
 * size and margins, and holds the child view added through addChild. Its background is transparent
 * and, when props set SHOWONTOP to 1, each time it is shown it scrolls smoothly back to the top.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

public class IcoScroll extends ScrollView {

  public byte[] drawCmds = null;
  public IcoMsg pendingMsg = null;

  private NativeHandle handle = null;
  private String parseText = null;
  private boolean onTop = false;

  public IcoScroll(Context context, int kind, int parentId, int margin_x, int margin_y, int nwidth, int nHeight, String props) {
    super(context);

    init(context, kind, parentId, margin_x, margin_y, nwidth, nHeight, props);
  }

  public void addChild(View v) {
    IcoCheck.check(v != null);
    // ScrollView accepts only one direct child, so a second call throws an IllegalStateException.
    super.addView(v);
  }

  public int getHandleId() { return handle.objId; }

  /**
   * Drops the registry entry and the message but leaves the view attached to its parent.
   */
  public void release() {
    if (handle != null) {
      handle.clear();
      handle = null;
    }

    if (pendingMsg != null) {
      pendingMsg.release();
      pendingMsg = null;
    }

    drawCmds = null;
    parseText = null;
  }

  public void init(Context context, int kind, int parentId, int margin_x, int margin_y, int nWidth, int nHeight, String props) {
    handle = new NativeHandle();
    handle.kind = kind;
    handle.objId = IcoApp.iMain_AddJavaObj(this);
    handle.parentId = parentId;
    handle.ownerId = parentId;
    handle.setLabel(toString());
    handle.setProps(props);

    IcoApp.iMain_AddToParent(this, handle.parentId);

    setSize(nWidth, nHeight);
    setMargins(margin_x, margin_y);

    // The flag is set before setShown(-1) below so the first display already scrolls to the top.
    if (IcoApp.iMain_ParseStringGetString(props, "SHOWONTOP", "0").equals("1")) onTop = true;

    setShown(-1); // Default is visible

    setBackgroundColor(Color.TRANSPARENT);
    setAlpha(1);
  }

  public void setMargins(int margins_x, int margins_y) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

    if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
    lp.leftMargin = margins_x;
    lp.topMargin = margins_y;
    this.setLayoutParams(lp);
  }

  public void setSize(int nWidth, int nHeight) {
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();

    if (lp == null) lp = new RelativeLayout.LayoutParams(0, 0);
    lp.width = nWidth;
    lp.height = nHeight;
    this.setLayoutParams(lp);
  }

  /**
   * Only -1 shows the view; any other value makes it INVISIBLE, keeping its layout space.
   */
  public void setShown(int sw) {
    if (sw == -1) {
      this.setVisibility(View.VISIBLE);
      if (onTop) this.smoothScrollTo(0, 0);
    } else {
      this.setVisibility(View.INVISIBLE);
    }
  }
}

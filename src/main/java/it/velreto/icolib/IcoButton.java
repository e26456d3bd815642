/*
 * A push button that registers itself with IcoApp, attaches to the parent whose id it receives,
 * and reads its padding, alignment and line mode from a props string. Each click posts an IcoMsg
 * with code 4 carrying the registered id. setNormalColor derives a pressed shade from the chosen
 * colour and applyBackground turns the pair into a state drawable, which is why setBgColor calls
 * them in that order.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

public class IcoButton extends androidx.appcompat.widget.AppCompatButton {

  public NativeHandle handle;
  private int normalColor = 0;
  private int pressedColor = 0;
  private int padTop = 0;
  private int padLeft = 0;
  private int padBottom = 0;
  private int padRight = 0;

  public IcoButton(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props) {
    super(context);
    init(context, kind, parentId, x, y, nWidth, nHeight, props);
  }

  public int getHandleId() { return handle.objId; }

  /**
   * measure(0, 0) passes UNSPECIFIED in both directions, so this is the content's natural width,
   * raised to the suggested minimum if it is smaller.
   */
  public int measureWidth() {
    this.measure(0, 0);
    return Math.max(this.getMeasuredWidth(), getSuggestedMinimumWidth());
  }

  public int measureHeight() {
    this.measure(0, 0);
    return Math.max(this.getMeasuredHeight(), getSuggestedMinimumHeight());
  }

  public void release() {
    if (handle != null) {
      handle.clear();
      handle = null;
    }
  }

  public void init(Context context, int kind, int parentId, int x, int y, int nWidth, int nHeight, String props) {
    handle = new NativeHandle();
    handle.kind = kind;
    handle.objId = IcoApp.iMain_AddJavaObj(this);
    handle.parentId = parentId;
    handle.ownerId = parentId;
    handle.setLabel(toString());
    handle.setProps(props);

    IcoApp.iMain_AddToParent(this, handle.parentId);

    setSize(nWidth, nHeight);
    setMargins(x, y);
    // normalColor is still 0 here, so this only primes pressedColor; no background drawable is
    // built until applyBackground runs.
    setNormalColor(normalColor);

    setShown(-1); // Default is visible

    padTop = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGTOP", 0);
    padLeft = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGLEFT", 0);
    padBottom = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGBOTTOM", 0);
    padRight = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGRIGHT", 0);

    // setPadding takes left, top, right, bottom, which is a different order from the reads above.
    setPadding(padLeft, padTop, padRight, padBottom);

    attachClick();

    // Any ALIGN value other than the eight codes below, including the empty default, keeps the
    // platform's default gravity.
    String align = IcoApp.iMain_ParseStringGetString(props, "ALIGN", "");

    if (align.equals("L")) {
      setGravity(Gravity.LEFT);
    } else if (align.equals("LC")) {
      setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
    } else if (align.equals("R")) {
      setGravity(Gravity.RIGHT);
    } else if (align.equals("RC")) {
      setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    } else if (align.equals("B")) {
      setGravity(Gravity.BOTTOM);
    } else if (align.equals("BC")) {
      setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    } else if (align.equals("T")) {
      setGravity(Gravity.TOP);
    } else if (align.equals("TC")) {
      setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    // Single-line is the default; only a MULTILINE value other than "0" allows the text to wrap.
    if (IcoApp.iMain_ParseStringGetString(props, "MULTILINE", "0").equals("0")) setSingleLine();

    setAllCaps(false);
  }

  public void setBgColor(int aRGB) {
    setNormalColor(aRGB);
    applyBackground();
  }

  public void setNormalColor(int acolor) {
    normalColor = acolor;

    // -1 is read as light gray only to derive the pressed shade; normalColor itself keeps -1,
    // which as an ARGB int is opaque white.
    if (acolor == -1)acolor = Color.LTGRAY;
    pressedColor = IcoApp.iMain_ColorLighten(acolor, .5);
  }

  @Override
  protected int getSuggestedMinimumHeight() { return super.getSuggestedMinimumHeight(); }

  @Override
  protected int getSuggestedMinimumWidth() { return super.getSuggestedMinimumWidth(); }

  public void setFontName(String fName) { IcoApp.iMain_SetFont(this, fName); }

  public void attachClick() {
    this.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) { IcoApp.iMain_PostIcoCmd(new IcoMsg(4, handle.objId)); }
    });
  }

  public void setMargins(int margins_x, int margins_y) {
    // Any existing params must be RelativeLayout params for this cast; when none are set yet, a
    // zero-size one is created first.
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

  public void applyBackground() {
    StateListDrawable drawable;
    drawable = new StateListDrawable();
    // The pressed entry is added first because a StateListDrawable picks the first matching state
    // set, and the empty set matches every state.
    drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
    drawable.addState(new int[] {}, new ColorDrawable(normalColor));
    setBackground(drawable);
  }

  public void setCaption(String txt) { this.setText(txt); }

  public void setFontColor(int clr) { this.setTextColor(clr); }

  public void setFontScaleX(float sx) { this.setTextScaleX(sx); }

  public void setFontSize(float size) { this.setTextSize(size); }

  public void setFontFace(Typeface tf) { this.setTypeface(tf); }

  /**
   * Only -1 shows the button; any other value makes it INVISIBLE, so it keeps its layout space.
   */
  public void setShown(int sw) { this.setVisibility(sw == -1 ? View.VISIBLE : View.INVISIBLE); }
}

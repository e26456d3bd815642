package it.velreto.icolib;

import android.content.Context;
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

  public IcoButton(Context context, int oKind, int parentId, int x, int y, int nWidth, int nHeight, String PPs) {
    super(context);
    init(context, oKind, parentId, x, y, nWidth, nHeight, PPs);
  }

  public int getHandleId() { return handle.objId; }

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

  public void init(Context context, int oKind, int parentId, int x, int y, int nWidth, int nHeight, String PPs) {
    handle = new NativeHandle();
    handle.kind = oKind;
    handle.objId = IcoApp.iMain_AddJavaObj(this);
    handle.parentId = parentId;
    handle.ownerId = parentId;
    handle.setLabel(toString());
    handle.setProps(PPs);

    IcoApp.iMain_AddToParent(this, handle.parentId);

    setSize(nWidth, nHeight);
    setMargins(x, y);
    setNormalColor(normalColor);

    setShown(-1); // Default is visible

    padTop = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGTOP", 0);
    padLeft = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGLEFT", 0);
    padBottom = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGBOTTOM", 0);
    padRight = IcoApp.iMain_ParseStringGetInt(handle.getProps(), "PADDINGRIGHT", 0);

    setPadding(padLeft, padTop, padRight, padBottom);

    attachClick();

    String align = IcoApp.iMain_ParseStringGetString(PPs, "ALIGN", "");
    int gravity;

    if (align.equals("L")) {
      gravity = Gravity.LEFT;
      setGravity(gravity);
    } else if (align.equals("LC")) {
      gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
      setGravity(gravity);
    } else if (align.equals("R")) {
      gravity = Gravity.RIGHT;
      setGravity(gravity);
    } else if (align.equals("RC")) {
      gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
      setGravity(gravity);
    } else if (align.equals("B")) {
      gravity = Gravity.BOTTOM;
      setGravity(gravity);
    } else if (align.equals("BC")) {
      gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
      setGravity(gravity);
    } else if (align.equals("T")) {
      gravity = Gravity.TOP;
      setGravity(gravity);
    } else if (align.equals("TC")) {
      gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
      setGravity(gravity);
    }

    if (IcoApp.iMain_ParseStringGetString(PPs, "MULTILINE", "0").equals("0")) setSingleLine();

    setAllCaps(false);
  }

  public void setBgColor(int aRGB) {
    setNormalColor(aRGB);
    applyBackground();
  }

  public void setNormalColor(int acolor) {
    normalColor = acolor;

    if (acolor == -1)acolor = -3355444;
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
    drawable.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(pressedColor));
    drawable.addState(new int[] {}, new ColorDrawable(normalColor));
    setBackground(drawable);
  }

  public void setCaption(String txt) { this.setText(txt); }

  public void setFontColor(int clr) { this.setTextColor(clr); }

  public void setFontScaleX(float sx) { this.setTextScaleX(sx); }

  public void setFontSize(float size) { this.setTextSize(size); }

  public void setFontFace(Typeface tf) { this.setTypeface(tf); }

  public void setShown(int sw) { this.setVisibility(sw == -1 ? View.VISIBLE : View.INVISIBLE); }
}

/*
 * Draws a string as an icon, centred both ways within the drawable's bounds. Its font, colour,
 * alpha and colour filter all live in one Paint. Each setter invalidates the drawable so that the
 * next draw uses the new value.
 */
package it.velreto.icolib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

// Icona fatta di testo (un glifo di un font di icone), centrata nei suoi limiti

public class TextIconDrawable extends Drawable {

  private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
  private String text = "";

  public TextIconDrawable(Context context) { paint.setTextAlign(Paint.Align.CENTER); }

  public void setText(String txt) {
    text = txt;
    invalidateSelf();
  }

  public void setFont(String fontSpec) {
    // Applies the font spec to the paint through IcoApp.
    IcoApp.iMain_SetFont(paint, fontSpec);
    invalidateSelf();
  }

  public void setTextColor(int color) {
    paint.setColor(color);
    invalidateSelf();
  }

  @Override
  public void draw(Canvas canvas) {
    Rect r = getBounds();
    Paint.FontMetrics fm = paint.getFontMetrics();
    // Ascent is negative, so subtracting the mean of ascent and descent centres the glyph box
    // vertically. For example, ascent -30 and descent 10 put the baseline 10 pixels below the
    // centre.
    canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (fm.ascent + fm.descent) / 2, paint);
  }

  @Override
  public void setAlpha(int alpha) { paint.setAlpha(alpha); }

  @Override
  public void setColorFilter(ColorFilter cf) { paint.setColorFilter(cf); }

  /**
   * Reported as translucent whatever colour or alpha is set.
   */
  @Override
  public int getOpacity() { return PixelFormat.TRANSLUCENT; }
}

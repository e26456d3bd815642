/*
 * Checks drawing output pixel by pixel. It covers a command list played onto the main frame,
 * including a bitmap drawn by registry id, and the release of that bitmap. It also covers fonts
 * applied to views, paints and a glyph icon, and the display metrics and unit conversions under a
 * fixed screen configuration.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingTest extends IcoTestBase {

  /**
   * Starts from white, so any pixel that no command touched reads as WHITE.
   */
  private static Bitmap render(View view) {
    Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    b.eraseColor(Color.WHITE);
    view.draw(new Canvas(b));
    return b;
  }

  /**
   * Counts over half-open ranges, left to right and top to bottom.
   */
  private static int countColor(Bitmap b, int color, int left, int top, int right, int bottom) {
    int n = 0;
    for (int x = left; x < right; x++) for (int y = top; y < bottom; y++) if (b.getPixel(x, y) == color) n++;
    return n;
  }

  @Test
  public void aCommandListIsPlayedOntoTheFrame() throws Exception {
    File png = new File(IcoApp.iMain_GetTmpDataDir(), "yellow.png");
    Bitmap yellow = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    yellow.eraseColor(Color.YELLOW);
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    yellow.compress(Bitmap.CompressFormat.PNG, 100, out);
    Files.write(png.toPath(), out.toByteArray());
    IcoBitmap image = IcoApp.iMain_CreateBitmapFromFile(png.getPath());
    // A path that does not exist gives null instead of a bitmap.
    assertNull(IcoApp.iMain_CreateBitmapFromFile(new File(png.getParent(), "missing.png").getPath()));

    ByteBuffer list = cmds(
        'e', Color.RED, 'j', 10, 10, 20, 20,                       // brush, filled rect
        'd', 3, Color.BLUE, 'f', 40, 10, 'h', 40, 30,               // pen, move, line
        'k', 60, 10, 20, 20,                                        // rect outline
        'i', 10, 40, 20, 20, 6, 6,                                  // round rect, filled and outlined
        'l', 60, 40, 20, 20,                                        // grey shade
        'm', "sans-serif,40,B", 'n', Color.GREEN, 100, 140, "W",   // font, text
        'o', IcoApp.iMain_GetJID(image), 0, 0, 3, 3, 60, 80, 79, 99, // image by id: 4x4 into 60,80-80,100
        'x', 1, 2, 3, 4);                                           // ignored
    IcoMainFrame frame = IcoApp.iMain_GetMainFrame();
    frame.setCmdData(list.capacity(), list, true);
    Bitmap b = render(frame);

    // Rectangles are given as x, y, width, height, so 20,20 lies inside the red fill that spans
    // 10,10 to 30,30.
    assertEquals(Color.RED, b.getPixel(20, 20));
    assertEquals(Color.BLUE, b.getPixel(40, 20));
    // The 3-pixel pen along x 40 leaves x 44 white.
    assertEquals(Color.WHITE, b.getPixel(44, 20));
    assertEquals(Color.BLUE, b.getPixel(60, 20));
    assertEquals(Color.WHITE, b.getPixel(70, 20));
    // The round rect is filled with the current red brush and outlined with the blue pen, and its
    // rounded corner leaves 9,39 white.
    assertEquals(Color.RED, b.getPixel(20, 50));
    assertEquals(Color.BLUE, b.getPixel(10, 50));
    assertEquals(Color.WHITE, b.getPixel(9, 39));
    int shade = b.getPixel(70, 50);
    assertTrue(Color.red(shade) < 0xF0 && Color.red(shade) > 0xC0 && Color.red(shade) == Color.blue(shade));
    // The text baseline is at y 140: the bold W lies above it, and nothing green falls below 141.
    assertTrue(countColor(b, Color.GREEN, 100, 100, 140, 141) > 50);
    assertEquals(0, countColor(b, Color.GREEN, 0, 141, 200, 200));
    // Both corners of the destination are yellow, while x 81 lies past its right edge.
    assertEquals(Color.YELLOW, b.getPixel(61, 81));
    assertEquals(Color.YELLOW, b.getPixel(78, 98));
    assertEquals(Color.WHITE, b.getPixel(81, 90));

    // Released by the engine, or loaded by a widget for itself, a bitmap leaves the registry
    int imageId = IcoApp.iMain_GetJID(image);
    image.IcoDelete();
    assertNull(IcoApp.iMain_GetJavaObj(imageId));
    BitmapButton button = new BitmapButton(main, 2, frameId, 0, 0, 4, 4, "UNCHECKEDBITMAP=" + png.getPath());
    // Ids are handed out in order, so the bitmap the button loaded for itself took the id right
    // after the button's, and it is already gone.
    assertNull(IcoApp.iMain_GetJavaObj(button.getNativeId() + 1)); // the id its bitmap had
  }

  @Test
  public void fontsOnViewsAndPaints() throws Exception {
    IcoButton button = new IcoButton(main, 1, frameId, 0, 0, 100, 40, null);
    button.setFontName("serif,30,BI");
    // A size of 30 in the spec means exactly 30 pixels, and BI gives bold italic.
    assertEquals(30f, button.getTextSize(), 0f);
    assertEquals(Typeface.BOLD_ITALIC, button.getTypeface().getStyle());

    // A face that names a font file is loaded from it: a monospaced one here
    File mono = new File(IcoApp.iMain_GetTmpDataDir(), "mono.ttf");
    try (InputStream in = getClass().getResourceAsStream("/fonts/DroidSansMono.ttf")) { Files.copy(in, mono.toPath(), StandardCopyOption.REPLACE_EXISTING); }
    Paint paint = new Paint();
    IcoApp.iMain_SetFont(paint, mono.getPath() + ",24");
    assertEquals(24f, paint.getTextSize(), 0f);
    // In the monospaced file font, i and W have the same advance; in sans-serif they differ.
    assertEquals(paint.measureText("i"), paint.measureText("W"), 0.01f);
    IcoApp.iMain_SetFont(paint, "sans-serif");
    assertNotEquals(paint.measureText("i"), paint.measureText("W"), 0.01f);

    // A text-glyph action button draws its glyph centred
    TextIconDrawable icon = new TextIconDrawable(main);
    icon.setText("\u25A0");
    icon.setFont("sans-serif,20");
    icon.setTextColor(IcoApp.iMain_GetColor("0,0,255,255"));
    icon.setBounds(0, 0, 40, 40);
    Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
    icon.draw(new Canvas(b));
    int left = 40, right = 0, top = 40, bottom = 0;
    for (int x = 0; x < 40; x++) for (int y = 0; y < 40; y++) {
      if (b.getPixel(x, y) == Color.BLUE) {
        left = Math.min(left, x); right = Math.max(right, x); top = Math.min(top, y); bottom = Math.max(bottom, y);
      }
    }
    assertTrue(right > left && bottom > top);
    // For a glyph centred in a 40-pixel box, the first and last blue columns sum to about 39,
    // within 3, and so do the first and last blue rows.
    assertEquals(39, left + right, 3);
    assertEquals(39, top + bottom, 3);
  }

  @Test
  @Config(qualifiers = "w400dp-h700dp-xhdpi")
  public void displayMetricsAndPointsToPixels() {
    // xhdpi is density 2, so 400x700 dp becomes 800x1400 pixels at 320 dpi.
    assertArrayEquals(new int[] {800, 1400, 320, 320}, new int[] {IcoGdi.iGdi_DisplayMetrics_widthPixels,
        IcoGdi.iGdi_DisplayMetrics_heightPixels, IcoGdi.iGdi_DisplayMetrics_densityDpi, (int) IcoGdi.iGdi_DisplayMetrics_OSDensityClass});
    // Points are 1/72 inch, so at 320 dpi 72 pt is 320 px and 9 pt is 40 px. At density 2, 10 sp
    // is 20 px.
    assertEquals(320, IcoGdi.iGdi_PtToPixelX(72));
    assertEquals(40, IcoGdi.iGdi_PtToPixelY(9));
    assertEquals(20, IcoGdi.iGdi_SpToPixelX(10));
    // The two screen bitmaps match the screen, while the scroll bitmap adds 16 on each side: 800 +
    // 32 = 832 and 1400 + 32 = 1432.
    assertArrayEquals(new int[] {800, 1400, 832, 1432}, new int[] {IcoApp.ScreenBitmap1.getWidth(), IcoApp.ScreenBitmap2.getHeight(),
        IcoApp.ScrollBitmap.getWidth(), IcoApp.ScrollBitmap.getHeight()});
  }
}

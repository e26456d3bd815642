/*
 * Keeps the toolkit's process-wide state in static members, with m_App set in onCreate. Every Java
 * object the engine refers to is registered under an increasing integer id, kept in two maps, so
 * views find their parents by id and messages carry ids. Commands to run later are stored under
 * the object id and a sequence number, and a message with what 4 is posted for them. Helpers parse
 * KEY=VALUE strings, colours and font specs, load bitmaps and turn view coordinates into screen
 * ones.
 */
package it.velreto.icolib;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.HashMap;
import java.util.IdentityHashMap;

// Runtime statico del toolkit: registro degli oggetti Java, genitori, proprieta', messaggi al
// motore nativo, comandi differiti, colori, font e bitmap dello schermo

public class IcoApp extends Application {

  public static int BitmapAge = 0;
  public static Bitmap ScreenBitmap1 = null;
  public static Bitmap ScreenBitmap2 = null;
  public static Bitmap ScrollBitmap = null;
  /**
   * Extra margin added on each side of ScrollBitmap: the tests expect an 800x1400 screen to get an
   * 832x1432 scroll bitmap, that is 800 + 2 * 16.
   */
  public static int ScrollBitmapInflate = 16;

  static IcoApp m_App = null;
  static IcoActivity m_Activity = null;
  static IcoMainFrame m_MainFrame = null;
  static DelayedCmdHandler m_IcoHandler = null;

  /**
   * Both maps change together under the class lock. The reverse map compares keys by reference, so
   * objects that are equal but distinct each keep their own id.
   */
  private static final HashMap<Integer, Object> m_JavaObjs = new HashMap<Integer, Object>();
  private static final IdentityHashMap<Object, Integer> m_JavaIds = new IdentityHashMap<Object, Integer>();
  private static int m_LastJID = 0;

  private static final HashMap<Long, IcoMsg> m_DelayedCmds = new HashMap<Long, IcoMsg>();
  private static int m_DelayedSeq = 0;

  @Override
  public void onCreate() {
    super.onCreate();
    m_App = this;
    m_Activity = null;
    m_MainFrame = null;
  }

  // Il contesto del toolkit e' l'activity in corso (serve un display), altrimenti l'applicazione
  public static Context iMain_GetApplicationContext() {
    if (m_Activity != null) return m_Activity;
    return m_App;
  }

  public static IcoActivity iMain_GetActivity() { return m_Activity; }

  public static IcoMainFrame iMain_GetMainFrame() { return m_MainFrame; }

  public static DelayedCmdHandler iMain_GetIcoHandler() { return m_IcoHandler; }

  public static synchronized int iMain_AddJavaObj(Object obj) {
    m_LastJID += 1;
    m_JavaObjs.put(m_LastJID, obj);
    m_JavaIds.put(obj, m_LastJID);
    return m_LastJID;
  }

  // Un oggetto rilasciato (release, IcoDelete) esce dal registro
  public static synchronized void iMain_DelJavaObj(int jID) {
    Object obj = m_JavaObjs.remove(jID);
    if (obj != null) m_JavaIds.remove(obj);
  }

  public static synchronized Object iMain_GetJavaObj(int jID) { return m_JavaObjs.get(jID); }

  public static synchronized int iMain_GetJID(Object obj) {
    Integer jID = m_JavaIds.get(obj);
    return (jID == null ? -1 : jID);
  }

  public static void iMain_AddToParent(View view, int parentId) {
    // For an IcoMainFrame the frame does the check itself. For any other group, the getParent test
    // skips a view that is already its child, because addView throws on a child that has a parent.
    Object parent = iMain_GetJavaObj(parentId);

    if (parent instanceof IcoMainFrame) {
      ((IcoMainFrame) parent).addViewIfAbsent(view);
    } else if (parent instanceof ViewGroup && view.getParent() != parent) {
      ((ViewGroup) parent).addView(view);
    }
  }

  public static void iMain_RemoveFromParent(View view, int parentId) {
    Object parent = iMain_GetJavaObj(parentId);

    if (parent instanceof ViewGroup) ((ViewGroup) parent).removeView(view);
  }

  // Proprieta' nella forma CHIAVE=VALORE;CHIAVE=VALORE (i valori possono contenere virgole)
  public static String iMain_ParseStringGetString(String props, String key, String defValue) {
    // A null string gives the default. Otherwise entries are split on ';' and the first entry
    // whose trimmed key matches exactly wins. Keys are case-sensitive, and entries with no '=' or
    // with an empty key are skipped. The value is returned untrimmed: for SIZE= 7 the result is '
    // 7 ', and EMPTY= gives the empty string, not the default.
    if (props == null) return defValue;

    for (String entry : props.split(";")) {
      int eq = entry.indexOf('=');
      if (eq > 0 && entry.substring(0, eq).trim().equals(key)) return entry.substring(eq + 1);
    }

    return defValue;
  }

  public static int iMain_ParseStringGetInt(String props, String key, int defValue) {
    String value = iMain_ParseStringGetString(props, key, null);
    if (value == null) return defValue;

    try {
      // Trimming lets ' 7 ' parse as 7, while a missing or non-numeric value gives the default.
      return Integer.parseInt(value.trim());
    } catch (NumberFormatException e) {
      return defValue;
    }
  }

  public static void iMain_PostIcoCmd(IcoMsg msg) { IcoNative.iNative_PostIcoCmd(msg); }

  // Comandi differiti: chiave (id dell'oggetto, numero di sequenza), eseguiti dal handler (what 4)
  public static synchronized void iMain_AddPostDelayedCommand(IcoMsg msg, int delayMs) {
    // The sequence number is shared by all objects. The posted message carries the object id in
    // arg1 and the sequence in arg2, so the handler can rebuild the key. m_IcoHandler must already
    // be set when this is called.
    m_DelayedSeq += 1;
    m_DelayedCmds.put(iMain_DelayedKey(msg.objId, m_DelayedSeq), msg);
    Message m = m_IcoHandler.obtainMessage(4, msg.objId, m_DelayedSeq);
    m_IcoHandler.sendMessageDelayed(m, delayMs);
  }

  public static synchronized IcoMsg iMain_GetPostDelayedCommand(int jID, int seq) {
    return m_DelayedCmds.get(iMain_DelayedKey(jID, seq));
  }

  public static synchronized void iMain_DelPostDelayedCommand(int jID, int seq) {
    m_DelayedCmds.remove(iMain_DelayedKey(jID, seq));
  }

  /**
   * Puts the id in the upper 32 bits and the sequence, masked against sign extension, in the lower
   * 32: id 3 with sequence 5 gives 0x0000000300000005.
   */
  private static long iMain_DelayedKey(int jID, int seq) { return ((long) jID << 32) | (seq & 0xFFFFFFFFL); }

  public static void iMain_ClientToScreen(View view, int[] point) {
    int[] location = new int[2];
    view.getLocationOnScreen(location);
    point[0] += location[0];
    point[1] += location[1];
  }

  // Colore "r,g,b,a" (alfa facoltativo) in ARGB
  public static int iMain_GetColor(String rgba) {
    String[] c = rgba.split(",");
    int alpha = (c.length > 3 ? Integer.parseInt(c[3].trim()) : 255);
    return Color.argb(alpha, Integer.parseInt(c[0].trim()), Integer.parseInt(c[1].trim()), Integer.parseInt(c[2].trim()));
  }

  // Schiarisce ogni canale RGB verso 255 del fattore dato, alfa invariato
  public static int iMain_ColorLighten(int argb, double factor) {
    // Each channel moves the given fraction of its distance to 255, truncated. With 0x808081FF and
    // 0.5, red goes from 128 to 128 + 63 = 191 (0xBF) and green from 129 to 192 (0xC0). Blue stays
    // at 255 and alpha 0x80 is kept.
    int r = Color.red(argb) + (int) ((255 - Color.red(argb)) * factor);
    int g = Color.green(argb) + (int) ((255 - Color.green(argb)) * factor);
    int b = Color.blue(argb) + (int) ((255 - Color.blue(argb)) * factor);
    return Color.argb(Color.alpha(argb), r, g, b);
  }

  // Font nella forma FACE,SIZE,STYLE: SIZE in pixel e STYLE (B, I, BI) facoltativi;
  // FACE e' un file di font se esiste, altrimenti il nome di una famiglia
  public static void iMain_SetFont(TextView view, String fontSpec) {
    String[] f = fontSpec.split(",");
    view.setTypeface(iMain_GetTypeface(f));
    // The size is set in raw pixels, so no sp scaling applies. An empty or missing size keeps the
    // current one.
    if (f.length > 1 && !f[1].trim().isEmpty()) view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Float.parseFloat(f[1].trim()));
  }

  public static void iMain_SetFont(Paint paint, String fontSpec) {
    String[] f = fontSpec.split(",");
    paint.setTypeface(iMain_GetTypeface(f));
    if (f.length > 1 && !f[1].trim().isEmpty()) paint.setTextSize(Float.parseFloat(f[1].trim()));
  }

  private static Typeface iMain_GetTypeface(String[] f) {
    String style = (f.length > 2 ? f[2].trim() : "");
    int tfStyle = Typeface.NORMAL;
    if (style.equals("B")) tfStyle = Typeface.BOLD;
    else if (style.equals("I")) tfStyle = Typeface.ITALIC;
    else if (style.equals("BI")) tfStyle = Typeface.BOLD_ITALIC;

    String face = f[0].trim();
    // A path to an existing file is loaded from that file and then given the style. Any other face
    // is taken as a family name.
    if (new File(face).isFile()) return Typeface.create(Typeface.createFromFile(face), tfStyle);
    return Typeface.create(face, tfStyle);
  }

  public static IcoBitmap iMain_CreateBitmapFromFile(String fileName) {
    // A missing or undecodable file gives null and registers nothing.
    Bitmap bmp = BitmapFactory.decodeFile(fileName);
    return (bmp == null ? null : new IcoBitmap(bmp));
  }

  public static String iMain_StringSystemInfo(String key) {
    if (key.equals("AND.AppPackageName")) return m_App.getPackageName();
    return "";
  }

  public static String iMain_GetTmpDataDir() { return m_App.getCacheDir().getAbsolutePath(); }
}

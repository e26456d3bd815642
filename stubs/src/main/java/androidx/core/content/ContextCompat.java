// Stand-in for androidx.core.content.ContextCompat: androidx is not served by any registry
// reachable here. Only getDrawable, which the code calls, handed on to Context.getDrawable.
package androidx.core.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {

  public static Drawable getDrawable(Context context, int id) { return context.getDrawable(id); }
}

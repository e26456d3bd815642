// Stand-in for androidx.appcompat.widget.AppCompatImageButton: androidx is not served by any
// registry reachable here. A plain ImageButton (BitmapButton and IcoEditText use setImageDrawable).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ImageButton;

public class AppCompatImageButton extends ImageButton {

  public AppCompatImageButton(Context context) { super(context); }
}

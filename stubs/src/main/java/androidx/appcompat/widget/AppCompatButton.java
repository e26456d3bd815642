// Stand-in for androidx.appcompat.widget.AppCompatButton: androidx is not served by any registry
// reachable here. A plain Button (IcoButton uses setText, setAllCaps and setGravity).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.Button;

public class AppCompatButton extends Button {

  public AppCompatButton(Context context) { super(context); }
}

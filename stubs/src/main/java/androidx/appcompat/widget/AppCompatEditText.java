// Stand-in for androidx.appcompat.widget.AppCompatEditText: androidx is not served by any registry
// reachable here. A plain EditText, which is all that IcoEditText uses of it.
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

public class AppCompatEditText extends EditText {

  public AppCompatEditText(Context context) { super(context); }
}

// Stand-in for androidx.appcompat.app.AppCompatActivity: androidx is not served by any registry
// reachable here. A plain Activity, which is all that SplashActivity and IcoActivity use of it.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}

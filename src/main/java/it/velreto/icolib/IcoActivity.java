/*
 * Sets up the toolkit when the activity is created and hands speech recognition results to a text
 * field. onCreate registers the activity in IcoApp, reads the display metrics, allocates two
 * screen-sized bitmaps and a scroll bitmap, creates a handler on the main looper, installs the
 * main frame as content and starts the native engine last.
 */
package it.velreto.icolib;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

// Avvio del toolkit: metriche, bitmap dei livelli dello schermo, handler, frame principale e motore

public class IcoActivity extends AppCompatActivity {

  private static final int SPEECH_REQUEST = 1;

  private IcoEditText m_SpeechTarget = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    IcoApp.m_Activity = this;
    // Must run before the metrics fields below are read.
    IcoGdi.iGdi_GetMetricsInfo();

    int width = IcoGdi.iGdi_DisplayMetrics_widthPixels;
    int height = IcoGdi.iGdi_DisplayMetrics_heightPixels;
    IcoApp.ScreenBitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    IcoApp.ScreenBitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    // The inflate margin is added on each side, so a 1080-pixel width with an inflate of 64 gives
    // 1208.
    IcoApp.ScrollBitmap = Bitmap.createBitmap(width + IcoApp.ScrollBitmapInflate * 2, height + IcoApp.ScrollBitmapInflate * 2, Bitmap.Config.ARGB_8888);

    IcoApp.m_IcoHandler = new DelayedCmdHandler(Looper.getMainLooper());

    IcoApp.m_MainFrame = new IcoMainFrame(this, 0, -1);
    setContentView(IcoApp.m_MainFrame);

    // Runs after the handler and the main frame are in place.
    IcoNative.iNative_Start();
  }

  // Pulsante MIC di IcoEditText: il primo testo riconosciuto diventa il testo del campo
  public void DisplaySpeechRecognizer(IcoEditText target) {
    // Only one target is kept, so a second call before a result arrives replaces the first target.
    m_SpeechTarget = target;
    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
    startActivityForResult(intent, SPEECH_REQUEST);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Other request codes, cancellations, missing data and a cleared target are ignored.
    if (requestCode == SPEECH_REQUEST && resultCode == RESULT_OK && data != null && m_SpeechTarget != null) {
      ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
      // An empty or missing result list leaves the field's text unchanged.
      if (results != null && !results.isEmpty()) m_SpeechTarget.setTextValue(results.get(0));
    }
  }
}

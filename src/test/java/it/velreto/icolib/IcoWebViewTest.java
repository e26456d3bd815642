/*
 * Checks that IcoWebView loads HTML and that its WebViewClient handles every link tried here
 * itself. A web link opens an outside viewer through an ACTION_VIEW intent, a mailto link is
 * consumed without starting anything, and a link to an .mp3 file plays through IcoSnd instead of
 * opening anything.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class IcoWebViewTest extends IcoTestBase {

  private static WebResourceRequest link(String url) {
    // A minimal request for shouldOverrideUrlLoading: main frame, user gesture, GET, no redirect,
    // so only the URL changes between checks.
    return new WebResourceRequest() {
      public Uri getUrl() { return Uri.parse(url); }
      public boolean isForMainFrame() { return true; }
      public boolean isRedirect() { return false; }
      public boolean hasGesture() { return true; }
      public String getMethod() { return "GET"; }
      public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
    };
  }

  @Test
  public void pagesLoadAndLinksOpenOutsidePlayOrAreIgnored() throws Exception {
    IcoWebView web = new IcoWebView(main, 8, frameId, 0, 0, 300, 200, null);
    String html = "<p>casa <a href=\"https://example.org/casa\">voce</a></p>";
    web.loadHtml(html);
    // The shadow records what was passed to loadDataWithBaseURL, showing that the HTML goes
    // through that call unchanged.
    assertEquals(html, shadowOf(web).getLastLoadDataWithBaseURL().data);

    WebViewClient client = shadowOf(web).getWebViewClient();
    assertTrue(client.shouldOverrideUrlLoading(web, link("https://example.org/casa")));
    Intent opened = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, opened.getAction());
    assertEquals("https://example.org/casa", opened.getDataString());

    assertTrue(client.shouldOverrideUrlLoading(web, link("mailto:redazione@example.org")));
    // getNextStartedActivity gives null when nothing has started since the last read, so the
    // mailto link started no activity.
    assertNull(shadowOf(main).getNextStartedActivity());

    String voice = "http://localhost/pronuncia/casa.mp3";
    // The clip must be registered with the shadow before the link is followed, or the player could
    // not prepare it.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(500, 0));
    assertTrue(client.shouldOverrideUrlLoading(web, link(voice)));
    waitFor(() -> playing(voice));
    // The audio link plays but opens no viewer.
    assertNull(shadowOf(main).getNextStartedActivity());
  }
}

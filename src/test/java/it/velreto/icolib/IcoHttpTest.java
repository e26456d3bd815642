/*
 * Runs IcoHttp against a local HTTP server on a free port and checks the response code, message,
 * body and error code it reports once its worker thread has ended. One shared handler serves every
 * path: it echoes a POST body or returns a fixed text, and the path decides the status, whether a
 * length is sent, a short body, or a wait on a latch. Each test starts a request, waits until
 * GetThreadRunning reports zero, then reads the results. The latch holds a request in flight so
 * that Abort or a second Request can act on it.
 */
package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IcoHttpTest extends IcoTestBase {

  private HttpServer server;
  private String base;
  /**
   * Holds /slow requests in the handler until a test counts it down; JUnit 4 makes a fresh
   * instance for each test, so each test gets its own closed latch.
   */
  private final CountDownLatch slow = new CountDownLatch(1);

  /**
   * POST echoes the request body and any other method gets the fixed text, so a test can tell
   * which branch ran by comparing the bytes.
   */
  private final HttpHandler answer = exchange -> {
    byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes() : "voce: casa".getBytes(StandardCharsets.UTF_8);
    String path = exchange.getRequestURI().getPath();
    try {
      // A /slow request blocks here until the test releases the latch; an interrupt is swallowed
      // and the reply is still sent.
      if (path.equals("/slow")) slow.await();
      Thread.sleep(100); // a server takes its time: more than the timeouts' 30 and 20 as milliseconds
    } catch (InterruptedException e) { }
    // /chunked: no length; /short: ends before the length it declares
    exchange.sendResponseHeaders(path.equals("/missing") ? 404 : 201, path.equals("/chunked") ? 0 : path.equals("/short") ? 100 : body.length);
    exchange.getResponseBody().write(body);
    exchange.close();
  };

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, which is read back into base so no test depends
    // on a fixed one.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", answer);
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() { server.stop(0); }

  /**
   * Blocks until no worker thread is running; waitFor fails the test after about five seconds.
   */
  private void request(IcoHttp http, String path) throws InterruptedException {
    http.Request(base + path);
    waitFor(() -> http.GetThreadRunning() == 0);
  }

  @Test
  public void getAndPostAnswerWithCodeMessageAndBody() throws Exception {
    IcoHttp http = new IcoHttp();
    request(http, "/parola");
    // A success reports the server's own reason phrase for 201.
    assertEquals(201, http.GetResponseCode());
    assertEquals("Created", http.GetResponseMessage());
    assertArrayEquals("voce: casa".getBytes(StandardCharsets.UTF_8), http.GetResponse());

    http.SetMethod("POST");
    // Request data is set through a static call keyed by the object's JID, before the request that
    // sends it.
    IcoHttp.SetRequestData(http.GetJID(), ByteBuffer.wrap("q=cane".getBytes(StandardCharsets.UTF_8)));
    request(http, "/cerca");
    assertArrayEquals("q=cane".getBytes(StandardCharsets.UTF_8), http.GetResponse());
    assertEquals(0, http.GetErrorCode());

    // With no declared length the whole body must still arrive, with no error.
    request(http, "/chunked");
    assertArrayEquals("voce: casa".getBytes(StandardCharsets.UTF_8), http.GetResponse());
    assertEquals(0, http.GetErrorCode());

    // A 404 keeps its code but gets the failure message and no body.
    request(http, "/missing");
    assertEquals(404, http.GetResponseCode());
    assertEquals("CONNECTION FAILED", http.GetResponseMessage());
    assertNull(http.GetResponse());

    // Only 10 of the declared 100 bytes arrive, so the partial body is dropped and error 2 is
    // reported.
    request(http, "/short");
    assertEquals("CONNECTION FAILED", http.GetResponseMessage());
    assertEquals(2, http.GetErrorCode());
    assertNull(http.GetResponse());
  }

  @Test
  public void abortAndNoNetworkFail() throws Exception {
    IcoHttp http = new IcoHttp();
    http.Request(base + "/slow");
    // Abort runs while the handler is still waiting on the latch.
    http.Abort();
    // Releasing the latch lets the server finish the exchange so the worker thread can end.
    slow.countDown();
    waitFor(() -> http.GetThreadRunning() == 0);
    assertEquals("REQUEST ABORTED", http.GetResponseMessage());
    assertEquals(2, http.GetErrorCode());
    assertNull(http.GetResponse());

    // With no active network reported, the same request that succeeded before now fails with the
    // usual message and error 2.
    shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    request(http, "/parola");
    assertEquals("CONNECTION FAILED", http.GetResponseMessage());
    assertEquals(2, http.GetErrorCode());
    assertNull(http.GetResponse());
  }

  @Test
  public void aNewRequestLeavesTheOldOneToEndQuietly() throws Exception {
    IcoHttp http = new IcoHttp();
    http.Request(base + "/slow");
    // Reads the private m_Request field by reflection to reach the first request's thread.
    Field current = IcoHttp.class.getDeclaredField("m_Request");
    current.setAccessible(true);
    Thread old = (Thread) current.get(http);
    Throwable[] uncaught = {null};
    // Any exception escaping the old thread is captured here; the assertion below requires none.
    old.setUncaughtExceptionHandler((t, e) -> uncaught[0] = e);
    // The second request starts while the first is still held on the latch.
    http.Request(base + "/parola");
    slow.countDown();
    // Waits up to five seconds for the old thread to end before checking.
    old.join(5000);
    waitFor(() -> http.GetThreadRunning() == 0);
    assertNull(uncaught[0]);
    assertArrayEquals("voce: casa".getBytes(StandardCharsets.UTF_8), http.GetResponse());
  }

  @Test
  public void httpsRefusesACertificateNobodyVouchesFor() throws Exception {
    File store = new File(IcoApp.iMain_GetTmpDataDir(), "self.p12");
    store.delete();
    new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "segreto",
        "-keyalg", "EC", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-alias", "io").inheritIO().start().waitFor();
    KeyStore keys = KeyStore.getInstance("PKCS12");
    try (FileInputStream in = new FileInputStream(store)) { keys.load(in, "segreto".toCharArray()); }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keys, "segreto".toCharArray());
    SSLContext tls = SSLContext.getInstance("TLS");
    // Null trust managers and random source take the platform defaults; only the server's key is
    // supplied.
    tls.init(kmf.getKeyManagers(), null, null);
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls));
    https.createContext("/", answer);
    https.start();
    try {
      IcoHttp http = new IcoHttp();
      http.Request("https://127.0.0.1:" + https.getAddress().getPort() + "/parola");
      waitFor(() -> http.GetThreadRunning() == 0);
      // No trusted authority signed the certificate, so IcoHttp must refuse it and report the
      // usual failure.
      assertEquals("CONNECTION FAILED", http.GetResponseMessage());
      assertEquals(2, http.GetErrorCode());
      assertNull(http.GetResponse());
    } finally {
      // Stops the HTTPS server even when an assertion fails.
      https.stop(0);
    }
  }
}

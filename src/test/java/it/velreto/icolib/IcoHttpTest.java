package it.velreto.icolib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class IcoHttpTest extends IcoTestBase {

  private HttpServer server;
  private String base;
  private final CountDownLatch slow = new CountDownLatch(1);

  @Before
  public void startServer() throws Exception {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      byte[] body = exchange.getRequestMethod().equals("POST") ? exchange.getRequestBody().readAllBytes() : "voce: casa".getBytes(StandardCharsets.UTF_8);
      if (exchange.getRequestURI().getPath().equals("/slow")) {
        try { slow.await(); } catch (InterruptedException e) { }
      }
      exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 201, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort();
  }

  @After
  public void stopServer() { server.stop(0); }

  private void request(IcoHttp http, String path) throws InterruptedException {
    http.SetRequestTimeout(5000);
    http.SetDataTransferTimeout(5000);
    http.Request(base + path);
    waitFor(() -> http.GetThreadRunning() == 0);
  }

  @Test
  public void getAndPostAnswerWithCodeMessageAndBody() throws Exception {
    IcoHttp http = new IcoHttp();
    request(http, "/parola");
    assertEquals(201, http.GetResponseCode());
    assertEquals("Created", http.GetResponseMessage());
    assertArrayEquals("voce: casa".getBytes(StandardCharsets.UTF_8), http.GetResponse());

    http.SetMethod("POST");
    IcoHttp.SetRequestData(http.GetJID(), ByteBuffer.wrap("q=cane".getBytes(StandardCharsets.UTF_8)));
    request(http, "/cerca");
    assertArrayEquals("q=cane".getBytes(StandardCharsets.UTF_8), http.GetResponse());
    assertEquals(0, http.GetErrorCode());

    request(http, "/missing");
    assertEquals(404, http.GetResponseCode());
    assertEquals("CONNECTION FAILED", http.GetResponseMessage());
    assertNull(http.GetResponse());
  }

  @Test
  public void abortAndNoNetworkFail() throws Exception {
    IcoHttp http = new IcoHttp();
    http.SetDataTransferTimeout(5000);
    http.Request(base + "/slow");
    http.Abort();
    slow.countDown();
    waitFor(() -> http.GetThreadRunning() == 0);
    assertEquals("REQUEST ABORTED", http.GetResponseMessage());
    assertEquals(2, http.GetErrorCode());
    assertNull(http.GetResponse());

    shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    request(http, "/parola");
    assertEquals("CONNECTION FAILED", http.GetResponseMessage());
    assertEquals(2, http.GetErrorCode());
    assertNull(http.GetResponse());
  }
}

/*
 * Tests the app's HTTP client against a real com.sun.net.httpserver server on a free loopback
 * port. setUp points UrlConstants.instHost at that server and sets an access token. Each test then
 * registers handlers with serve or createContext and fires a Request call. awaitResult pumps the
 * main looper until the shared callback has stored enough results. The callback appends every
 * Response or MobbError to results in arrival order, and errors also log to events, so their order
 * against relogin can be checked. GraphicsMode NATIVE makes Bitmap compress into a real PNG and
 * getPixel read real colors, which the image test needs.
 */
package com.sydaro.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sydaro.cache.ImageDownloader;
import com.sydaro.connect.MobbError;
import com.sydaro.connect.Request;
import com.sydaro.connect.RequestCallback;
import com.sydaro.connect.Response;
import com.sydaro.connect.UrlConstants;
import com.sydaro.dto.AbstractEntity;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The client layer as the app joins it: Request, JSONRequestTask and the image path, against a loopback server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RequestTest {
  private HttpServer server;
  /**
   * Holds Response and MobbError objects mixed, in the order the callback received them.
   */
  private final List<Object> results = new ArrayList<Object>();
  /**
   * Text markers from callbacks and handlers, compared as a whole with toString.
   */
  private final List<String> events = new ArrayList<String>();

  private final RequestCallback callback = new RequestCallback() {
    @Override
    public void onSuccess(Response response) {
      results.add(response);
    }

    @Override
    public void onError(MobbError error) {
      events.add("onError");
      results.add(error);
    }
  };

  private void serve(String path, final int status, final String type, final byte[] body) {
    server.createContext(path, exchange -> {
      exchange.getResponseHeaders().add("Content-Type", type);
      // Passing body.length sends a fixed Content-Length; with HttpServer a length of 0 would
      // switch to chunked encoding, so an empty body goes out chunked.
      exchange.sendResponseHeaders(status, body.length);
      OutputStream out = exchange.getResponseBody();
      out.write(body);
      // Closing the body stream ends the exchange; without it the client would wait for more
      // bytes.
      out.close();
    });
  }

  private void serveJson(String path, int status, String json) {
    // All JSON here is ASCII, so getBytes and the declared utf-8 give the same bytes.
    serve(path, status, "application/json; charset=utf-8", json.getBytes());
  }

  @Before
  public void setUp() throws Exception {
    // Port 0 lets the system pick a free port, which is read back below; backlog 0 uses the system
    // default.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.start();
    // The trailing slash matters because tests pass paths like "v1/ok" with no leading slash and
    // build URLs as instHost plus path.
    UrlConstants.instHost = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    // This token shows up as access_token=token1 in the DELETE query test.
    MobbApp.getAccount().setInstagramAccessToken("token1");
  }

  @After
  public void tearDown() {
    // instHost keeps whatever the test set, including the port-1 host, until the next setUp
    // overwrites it.
    server.stop(0);
  }

  private Object awaitResult(int count) throws InterruptedException {
    // Up to 1000 rounds of idling and 10 ms sleeps, about ten seconds. Idling runs whatever was
    // posted to the main looper, and the sleep gives background work time.
    for (int i = 0; i < 1000 && results.size() < count; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    // Exactly count results must arrive, so a duplicate callback fails too; count is 1-based, so 2
    // returns the second result.
    assertEquals(count, results.size());
    return results.get(count - 1);
  }

  @Test
  public void metaCode200ReachesOnSuccess() throws Exception {
    serveJson("/v1/ok", 200, "{\"meta\":{\"code\":200},\"data\":{\"id\":\"7\"}}");
    Request.getInstResource("v1/ok", new HashMap<String, Object>(), callback);
    Response response = (Response) awaitResult(1);
    assertEquals("7", response.getJsonResult().getJSONObject("data").getString("id"));
  }

  @Test
  public void topLevelArrayArrivesWrappedUnderData() throws Exception {
    // A bare array has no meta block, yet the test expects success, with the array under "data"
    // holding 3 elements.
    serveJson("/v1/list", 200, "[1,2,3]");
    Request.getInstResource("v1/list", new HashMap<String, Object>(), callback);
    Response response = (Response) awaitResult(1);
    assertEquals(3, response.getJsonResult().getJSONArray("data").length());
  }

  @Test
  public void metaCode400ReachesOnErrorWithCodeAndJson() throws Exception {
    serveJson("/v1/private", 400, "{\"meta\":{\"code\":400,\"error_type\":\"APINotAllowedError\"}}");
    Request.getInstResource("v1/private", new HashMap<String, Object>(), callback);
    MobbError error = (MobbError) awaitResult(1);
    assertEquals(400, error.getErrorCode());
    // getJson holds the whole parsed error body, so fields beyond the code stay readable.
    assertEquals("APINotAllowedError", error.getJson().getJSONObject("meta").getString("error_type"));
  }

  @Test
  public void code401RunsReloginBeforeOnError() throws Exception {
    // Replaces the static MobbApp.relogin hook just to log the call; the events order then shows
    // relogin runs before onError.
    MobbApp.relogin = new Relogin() {
      @Override
      public void relogin() {
        events.add("relogin");
      }
    };
    serveJson("/v1/users/self", 401, "{\"meta\":{\"code\":401,\"error_type\":\"OAuthAccessTokenException\"}}");
    Request.getInstResource("v1/users/self", new HashMap<String, Object>(), callback);
    assertEquals(401, ((MobbError) awaitResult(1)).getErrorCode());
    assertEquals("[relogin, onError]", events.toString());
  }

  @Test
  public void unreachableHostReachesOnError() throws Exception {
    // Nothing listens on this port, so the connection fails before any HTTP status exists; the
    // error then carries code 0 and no JSON.
    UrlConstants.instHost = "http://127.0.0.1:1/";
    Request.getInstResource("v1/ok", new HashMap<String, Object>(), callback);
    MobbError error = (MobbError) awaitResult(1);
    assertEquals(0, error.getErrorCode());
    assertNull(error.getJson());
  }

  @Test
  public void binaryResourceAnswersPlaceholderThenDownloadThenFileCache() throws Exception {
    // A 12 by 10 image, so the width of 12 tells the decoded download from the placeholder; red
    // gives a pixel to check after the round trip.
    Bitmap source = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
    source.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    source.compress(Bitmap.CompressFormat.PNG, 100, png);
    serve("/images/a.png", 200, "image/png", png.toByteArray());
    String url = UrlConstants.instHost + "images/a.png";

    Request.getBinaryResource(url, callback);
    // The first answer is a thumbnail placeholder, and the real image arrives as a second callback
    // on the same callback object.
    assertTrue(((Response) awaitResult(1)).isResultAThumb());
    Response downloaded = (Response) awaitResult(2);
    assertFalse(downloaded.isResultAThumb());
    assertEquals(12, downloaded.getBitmap().getWidth());

    Bitmap cached = ImageDownloader.getInstance().getBitmapFromFileCache(url);
    assertNotNull(cached);
    assertEquals(Color.RED, cached.getPixel(5, 5));
    // The file cache is keyed by the full URL, so a different query string misses.
    assertNull(ImageDownloader.getInstance().getBitmapFromFileCache(url + "?other"));
  }

  @Test
  public void deleteSendsEachParameterOnce() throws Exception {
    server.createContext("/v1/media/5/likes", exchange -> {
      // Logs the method and raw query, so both where and how often each parameter is sent can be
      // checked.
      events.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery());
      byte[] body = "{\"meta\":{\"code\":200}}".getBytes();
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("a", "1");
    Request.deleteInstResource("v1/media/5/likes", params, callback);
    awaitResult(1);
    // One string with the token first and "a" once shows no parameter is repeated in the DELETE
    // query.
    assertEquals("[DELETE access_token=token1&a=1]", events.toString());
  }

  @Test
  public void gzippedArraysGiveTheirConnectionBack() throws Exception {
    ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
    GZIPOutputStream out = new GZIPOutputStream(gzipped);
    out.write("[1,2,3]".getBytes());
    out.close();
    final byte[] body = gzipped.toByteArray();
    server.createContext("/v1/list", exchange -> {
      // The Content-Encoding header is what tells the client to inflate the body before parsing it
      // as JSON.
      exchange.getResponseHeaders().add("Content-Encoding", "gzip");
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    // The client keeps two connections per host, so a third request waits for one to come back.
    for (int i = 0; i < 3; i++) {
      Request.getInstResource("v1/list", new HashMap<String, Object>(), callback);
    }
    // awaitResult(3) demands all three results; the third still parses to 3 elements, so the
    // request that had to wait for a connection also finished.
    assertEquals(3, ((Response) awaitResult(3)).getJsonResult().getJSONArray("data").length());
  }

  public static class Rated extends AbstractEntity {
    public long id;
    public float rate;
    /**
     * A field of the entity's own type, filled from a nested JSON object in the test below.
     */
    public Rated best;
  }

  @Test
  public void valuesThatDoNotFitTheirFieldStillGiveTheEntity() throws Exception {
    List<AbstractEntity> list = Response.deserializeArray(Rated.class,
        new JSONArray("[{\"id\":7,\"rate\":1.5,\"best\":{\"id\":8}}]"));
    Rated rated = (Rated) list.get(0);
    assertEquals(7, rated.id);
    assertEquals(1.5f, rated.rate, 0f);
    // best stays null though the JSON gives it an object, while id and rate are still set, so one
    // unfilled field does not stop the rest of the entity.
    assertNull(rated.best);
  }
}

/*
 * Runs RedirectTask against a local HTTP server whose /short answers 302 with a Location of /long.
 * The test checks that the task writes the original URI and its redirect target into the TextView.
 */
package com.google.zxing.client.android.result.redirect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.client.android.history.HistoryManager;
import com.google.zxing.client.result.URIParsedResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RedirectTaskTest {

  @Test
  public void followsARedirectAndShowsItsTarget() throws Exception {
    // Port 0 lets the system pick a free port, which is read back for the base URL.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/short", x -> {
      x.getResponseHeaders().add("Location", "/long");
      x.sendResponseHeaders(302, -1);
      x.close();
    });
    server.createContext("/long", x -> {
      x.sendResponseHeaders(200, -1);
      x.close();
    });
    server.start();
    try {
      String base = "http://127.0.0.1:" + server.getAddress().getPort();
      Context context = RuntimeEnvironment.getApplication();
      TextView view = new TextView(context);
      RedirectTask task = new RedirectTask(view, new URIParsedResult(base + "/short", null),
          new Handler(Looper.getMainLooper()), new HistoryManager(), context);
      // The task runs on a worker thread and join waits up to 10 s for it. Idling the main looper
      // then runs the view update the task posted through the Handler.
      Thread worker = new Thread(task);
      worker.start();
      worker.join(10000);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(base + "/short\n\nRedirects to : " + base + "/long", view.getText().toString());
    } finally {
      // Stopping with delay 0 frees the port at once, and it happens even when the assertion
      // fails.
      server.stop(0);
    }
  }
}

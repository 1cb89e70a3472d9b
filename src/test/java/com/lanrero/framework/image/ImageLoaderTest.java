/*
 * Serves an 8 by 8 red PNG from a local HttpServer and checks that ImageLoader.load fetches it,
 * gives the drawable to the listener, sets that same drawable on the ImageView and sends a fixed
 * Referer header. The drawable arrives off the test thread, so the test polls while idling the
 * main looper, and the server is stopped in finally whatever the outcome.
 */
package com.lanrero.framework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageLoaderTest {

    @Test
    public void remoteImageIsFetchedWithRefererAndPutIntoTheView() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The bitmap is encoded to PNG bytes once; each request gets those bytes, with the length
        // taken from png.size().
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        AtomicReference<String> referer = new AtomicReference<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/cover.png", exchange -> {
            // The handler runs on a server thread, so the header goes through an AtomicReference
            // for the test thread to read.
            referer.set(exchange.getRequestHeaders().getFirst("Referer"));
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png.toByteArray());
            }
        });
        server.start();
        try {
            ImageView imageView = new ImageView(RuntimeEnvironment.getApplication());
            // Laying the view out at 100 by 100 gives it a non-zero size before the load starts.
            imageView.layout(0, 0, 100, 100);
            AtomicReference<Drawable> loaded = new AtomicReference<>();
            ImageLoader.load(imageView, "http://127.0.0.1:" + server.getAddress().getPort() + "/cover.png", -1,
                    false, false, new ImageLoader.ImageLoadListener() {
                        public void onLoaded(Drawable drawable) {
                            loaded.set(drawable);
                        }

                        public void onFailed(Exception e) {
                        }
                    }, null);
            // Up to 400 rounds of 25 ms, about 10 s, before assertNotNull fails.
            for (int i = 0; i < 400 && loaded.get() == null; i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(loaded.get());
            assertEquals(loaded.get(), imageView.getDrawable());
            assertEquals("http://referer.example", referer.get());
        } finally {
            server.stop(0);
        }
    }
}

package com.welnodor.itc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.StringRequest;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/** AppController's calls for the screens: analytics, the Volley queue, the image loader. */
public class AppControllerTest extends RailTest {

    private final AppController app = AppController.getInstance();

    private static List<String> analyticsLog() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    @Test
    public void tabScreenTracksItsTabsAndExceptionsReachAnalytics() {
        Intent intent = new Intent(app, TrainTabsActivity.class).putExtra("option", "1");
        Robolectric.buildActivity(TrainTabsActivity.class, intent).setup();
        List<String> log = analyticsLog();
        for (String tab : new String[]{"TrainByName Fragment", "TrainBetween Fragment"}) {
            assertTrue(log.toString(), log.stream().anyMatch(line -> line.startsWith("Dispatched {")
                    && line.contains("t=screenview") && line.contains("cd=" + tab)));
        }

        app.trackException(new JSONException("Value x of type java.lang.String cannot be converted"));
        String hit = analyticsLog().get(analyticsLog().size() - 1);
        assertTrue(hit, hit.startsWith("Hit {") && hit.contains("t=exception") && hit.contains("exf=0"));
        assertTrue(hit, hit.contains("exd=JSONException"));

        int before = analyticsLog().size();
        app.trackException(null);
        assertEquals(before, analyticsLog().size());
    }

    @Test
    public void requestQueueSendsTaggedRequestToServer() throws Exception {
        final List<String> replies = new ArrayList<>();
        StringRequest request = new StringRequest(Request.Method.GET,
                app.getString(R.string.route) + "?train_num=16317", replies::add,
                (VolleyError e) -> replies.add("error " + e));
        app.addToRequestQueue(request);
        assertEquals(AppController.TAG, request.getTag());
        waitFor(() -> !replies.isEmpty());
        JSONObject route = new JSONObject(replies.get(0));
        assertEquals("Elampur Meruvalli Intercity", route.getString("train_name"));
        assertEquals(3, route.getJSONArray("route").length());
        assertSame(app.getRequestQueue(), app.getRequestQueue());
    }

    @Test
    public void imageLoaderKeepsLoadedImagesInBitmapLruCache() throws Exception {
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB), "png", png);
        final AtomicInteger served = new AtomicInteger();
        HttpServer images = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        images.createContext("/", exchange -> {
            served.incrementAndGet();
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        images.start();
        try {
            String url = "http://127.0.0.1:" + images.getAddress().getPort() + "/icon.png";
            ImageLoader loader = app.getImageLoader();
            assertSame(loader, app.getImageLoader());
            final List<Bitmap> loaded = new ArrayList<>();
            ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    if (response.getBitmap() != null) {
                        loaded.add(response.getBitmap());
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    loaded.add(null);
                }
            };
            assertNull(loader.get(url, listener).getBitmap());
            // ImageLoader hands out responses in batches 100 ms apart on the main looper's clock.
            waitFor(() -> {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return !loaded.isEmpty();
            });
            assertEquals(64, loaded.get(0).getWidth());
            // ImageLoader decodes to RGB_565: 64 x 64 pixels at 2 bytes each, counted in KB.
            assertEquals(8, app.getHelper().size());

            assertSame(loaded.get(0), loader.get(url, listener).getBitmap());
            assertEquals(1, served.get());
        } finally {
            images.stop(0);
        }
    }
}

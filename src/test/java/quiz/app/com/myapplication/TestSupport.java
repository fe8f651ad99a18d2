package quiz.app.com.myapplication;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/** What the tests do as a user or as the quiz server. */
final class TestSupport {

    /**
     * An HTTPS quiz server on the port of R.string.server_ip: answers the first key the request
     * holds. Its certificate, for localhost, is made once with the JDK's keytool and is the one
     * the app's connections trust.
     */
    static final class QuizServer {
        /**
         * The test thread writes this map while server threads read it, hence the concurrent map;
         * keys should not overlap, since the order among several matches is not defined.
         */
        final Map<String, String> answers = new ConcurrentHashMap<>();
        /**
         * Server threads append here while the test thread reads.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();
        private final HttpsServer server;

        QuizServer() throws Exception {
            // Keeps every digit, so a value like "localhost:8443/" gives 8443; any other digit in
            // the string would join the port.
            int port = Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.server_ip).replaceAll("\\D", ""));
            // Bound to loopback only; a backlog of 0 means the system default.
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(localhostTls()));
            server.createContext("/", exchange -> {
                String uri = exchange.getRequestURI().toString();
                requests.add(uri);
                // The first match in map iteration order wins, and no match gives null.
                String body = answers.entrySet().stream().filter(e -> uri.contains(e.getKey()))
                        .map(Map.Entry::getValue).findFirst().orElse(null);
                byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
                // A missing body gives 404; an empty body passes -1 (no body), because 0 would
                // mean a chunked reply of unknown length.
                exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
                // Closing the response stream ends the exchange.
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            });
            server.start();
        }

        void stop() {
            // A delay of 0 closes at once, without waiting for exchanges still in flight.
            server.stop(0);
        }

        /**
         * Static, so every QuizServer in the JVM shares one certificate; it is guarded by the
         * synchronized method.
         */
        private static SSLContext tls;

        /** Made once per test run, so the two-day certificate never outlives it. */
        private static synchronized SSLContext localhostTls() throws Exception {
            if (tls != null) {
                return tls;
            }
            // A fresh temp directory, so no old keystore is reused.
            File store = new File(Files.createTempDirectory("quiz-server").toFile(), "quiz-server.p12");
            // Uses the keytool of the running JDK; the SAN of localhost lets hostname checks pass,
            // and inheritIO sends keytool's output to the test log.
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit", "-alias", "quiz",
                    "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2")
                    .inheritIO().start();
            // A nonzero exit fails the run before an empty keystore can be loaded.
            if (keytool.waitFor() != 0) {
                fail("keytool could not make the test certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagers.init(keys, "changeit".toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // The same store serves as the trust store, so the self-signed certificate is trusted.
            trustManagers.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
            // This is process-wide: every HttpsURLConnection opened afterwards uses this context.
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            return tls = context;
        }
    }

    /** Runs the main looper (and so AsyncTask results) until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 200 rounds of 50 ms looper time plus 20 ms of real sleep, about 4 s of real
        // time, before failing.
        for (int i = 0; i < 200; i++) {
            // Runs every main-looper task due within the next 50 ms of fake time, including posted
            // AsyncTask results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // A real pause lets background threads, such as server calls, make progress between
            // looper runs.
            Thread.sleep(20);
        }
        fail("condition never held");
    }

    static void idleFor(long millis) {
        // Advances fake time, so delayed tasks such as timers fire without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A finger tap on a RippleView, then the frames that play its ripple to the end. */
    static void rippleTap(View ripple) {
        // Both events share this down time; the up event is stamped 50 ms later.
        long now = SystemClock.uptimeMillis();
        // Touches at (1,1) with no meta state, inside any view that is at least 2 by 2 pixels.
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ripple.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        // Views not yet laid out may measure 0, and createBitmap rejects a zero size, hence the
        // floor of 1.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, ripple.getWidth()), Math.max(1, ripple.getHeight()), Bitmap.Config.ARGB_8888));
        // Each draw is one frame; the ripple gets 100 of them to finish.
        for (int frame = 0; frame < 100; frame++) {
            ripple.draw(canvas);
        }
    }

    static void pressBack(Activity activity) {
        // Both halves are sent because Activity calls onBackPressed on the key up, and only after
        // it has tracked the key down.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Only static helpers, so there are no instances.
     */
    private TestSupport() {
    }
}

package backend;

import com.galtenor.kxqp.util.CommonData;
import com.melletro.muter.util.enc.AES;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

/**
 * STAND-IN for the app's own back-end server, which can't be had: one small HTTP server on this machine,
 * at the address of the app's one server setting ({@link CommonData#HOST}). It serves each path that the
 * built code calls from data it keeps, and speaks the app's AES protocol where the code uses it.
 * Tests and the start command start it.
 */
public class BackendServer {
    /** One path's answer to a request body (the body as sent, still encrypted where the app encrypts it). */
    public interface Route {
        String answer(String body) throws Exception;
    }

    /** The system property that holds the handler serving now: each test sandbox has its own copy of this class. */
    private static final String SERVING = "muter.backend.handler";
    private static BackendServer running;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /**
     * Starts the server once per JVM; each call makes this sandbox's routes and data the ones served, so that
     * the test that runs now is answered by its own sandbox, whichever sandbox bound the port.
     */
    public static synchronized BackendServer start() throws IOException {
        if (running == null) {
            running = new BackendServer();
            CloudRoutes.register(running);
            UserCenterRoutes.register(running);
            PayRoutes.register(running);
            AddGameRoutes.register(running);
            HomeRoutes.register(running);
        }
        BackendServer server = running;
        System.getProperties().put(SERVING, (HttpHandler) exchange -> {
            Route route = server.routes.get(exchange.getRequestURI().getPath().substring(1));
            byte[] out;
            int status = 200;
            try {
                out = route == null ? new byte[0] : route.answer(read(exchange.getRequestBody())).getBytes(StandardCharsets.UTF_8);
                if (route == null) status = 404;
            } catch (Exception e) {
                out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
                status = 500;
            }
            exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        URI uri = URI.create(CommonData.HOST);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            http.createContext("/", exchange -> ((HttpHandler) System.getProperties().get(SERVING)).handle(exchange));
            http.start();
        } catch (BindException alreadyRunning) {
            // this JVM (a sandbox before) started it
        }
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The app's AES protocol (the app's own cipher, {@link AES}), in Base64. */
    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(AES.cipher(Cipher.ENCRYPT_MODE, CommonData.AESKey).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        return new String(AES.cipher(Cipher.DECRYPT_MODE, CommonData.AESKey).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

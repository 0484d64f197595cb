package backend;

import com.galtenor.kxqp.util.CommonData;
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
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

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

    private static BackendServer running;
    private final Map<String, Route> routes = new ConcurrentHashMap<>();

    /** Starts the server once; later calls (or another test sandbox) find it running. */
    public static synchronized BackendServer start() throws IOException {
        if (running != null) return running;
        BackendServer server = new BackendServer();
        CloudRoutes.register(server);
        UserCenterRoutes.register(server);
        URI uri = URI.create(CommonData.HOST);
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
            http.createContext("/", exchange -> {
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
            http.start();
        } catch (BindException alreadyRunning) {
            // another test sandbox of this JVM started it
        }
        PayRoutes.register(server);
        AddGameRoutes.register(server);
        HomeRoutes.register(server);
        running = server;
        return server;
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    /** The app's AES protocol: AES/CBC/PKCS5Padding under the app's key, the key's bytes the IV, Base64. */
    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim())), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        byte[] key = CommonData.AESKey.getBytes(StandardCharsets.UTF_8);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(key, 0, 16));
        return cipher;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}

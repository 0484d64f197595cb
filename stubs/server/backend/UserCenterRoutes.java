package backend;

import com.galtenor.kxqp.util.CommonData;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN back-end, user-centre area: the newest version of the app (update.json beside it; its download
 * lies under this server's address) and the
 * message centre's messages (messages.json), read from those files on each request.
 */
public class UserCenterRoutes {
    public static void register(BackendServer s) {
        s.route("app/update", body -> {
            JsonObject update = JsonParser.parseString(read("update.json")).getAsJsonObject();
            update.addProperty("downloadUrl", CommonData.HOST + update.get("downloadPath").getAsString());
            return update.toString();
        });
        s.route("message/list", body -> {
            BackendServer.decrypt(body);
            return BackendServer.encrypt(read("messages.json"));
        });
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get("stubs/server/backend", name)), StandardCharsets.UTF_8);
    }
}

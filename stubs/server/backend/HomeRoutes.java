package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The back-end stand-in's paths for the main screen: the global config, from global_config.json beside
 * this file, and the recommendation switch, which it keeps.
 */
class HomeRoutes {
    static boolean recommendEnabled = true;

    static void register(BackendServer s) {
        s.route("config/global", body -> read("global_config.json"));
        s.route("config/recommend", body -> {
            recommendEnabled = JsonParser.parseString(body).getAsJsonObject().get("enabled").getAsBoolean();
            JsonObject answer = new JsonObject();
            answer.addProperty("code", 1);
            answer.addProperty("enabled", recommendEnabled);
            return answer.toString();
        });
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/backend", file)), StandardCharsets.UTF_8);
    }
}

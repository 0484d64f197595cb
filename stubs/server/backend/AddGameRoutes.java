package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The back-end stand-in's routes of the add screen: the start-up config of an app (its tip, from
 * start_app_config.json beside this file), the count of adds per app (kept in memory) and the upgrade of
 * a type that the apps asked about need (upgrades.json: the first of the type whose apps include one asked
 * about, or the type's first when none is asked about).
 */
public class AddGameRoutes {
    static final Map<String, Integer> ADDS = new ConcurrentHashMap<>();

    public static void register(BackendServer server) {
        server.route("config/start_app", body -> {
            String pkg = request(body).get("pkg").getAsString();
            JsonObject tips = JsonParser.parseString(read("start_app_config.json")).getAsJsonObject();
            JsonObject data = new JsonObject();
            if (tips.has(pkg)) data.add("tip", tips.get(pkg));
            JsonObject answer = new JsonObject();
            answer.add("data", data);
            return BackendServer.encrypt(answer.toString());
        });
        server.route("game/add", body -> {
            int adds = ADDS.merge(request(body).get("pkg").getAsString(), 1, Integer::sum);
            return BackendServer.encrypt(new Gson().toJson(Map.of("code", 0, "adds", adds)));
        });
        server.route("upgrade/info", body -> {
            JsonObject request = request(body);
            JsonObject answer = new JsonObject();
            for (JsonElement entry : JsonParser.parseString(read("upgrades.json")).getAsJsonArray()) {
                JsonObject upgrade = entry.getAsJsonObject();
                if (upgrade.get("type").getAsInt() != request.get("type").getAsInt()) continue;
                JsonArray asked = request.getAsJsonArray("pkgs");
                boolean wanted = asked.size() == 0;
                for (JsonElement pkg : asked) wanted |= upgrade.getAsJsonArray("pkgs").contains(pkg);
                if (wanted) {
                    answer.add("data", upgrade);
                    break;
                }
            }
            return BackendServer.encrypt(answer.toString());
        });
    }

    private static String read(String file) throws Exception {
        return new String(Files.readAllBytes(Paths.get("stubs/server/backend", file)), StandardCharsets.UTF_8);
    }

    private static JsonObject request(String body) throws Exception {
        return JsonParser.parseString(BackendServer.decrypt(body)).getAsJsonObject();
    }
}

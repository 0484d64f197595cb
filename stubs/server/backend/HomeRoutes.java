package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The back-end stand-in's paths for the main screen: the global config, from global_config.json beside this file. */
class HomeRoutes {
    static void register(BackendServer s) {
        s.route("config/global", body -> new String(Files.readAllBytes(Paths.get("stubs/server/backend/global_config.json")), StandardCharsets.UTF_8));
    }
}

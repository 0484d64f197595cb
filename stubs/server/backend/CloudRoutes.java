package backend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * STAND-IN routes of the app's back-end for the cloud phone: the price list of its membership
 * (CommonData.CLOUD_PRICE_LIST), {"code": 1, "data": [CloudOrderInfo]}, kept in cloud_price.json beside
 * this file; the setting muter.cloud.price names another such file.
 */
class CloudRoutes {
    static void register(BackendServer server) {
        server.route("cloud/price", body -> new String(Files.readAllBytes(Paths.get(
                System.getProperty("muter.cloud.price", "stubs/server/backend/cloud_price.json"))), StandardCharsets.UTF_8));
    }
}

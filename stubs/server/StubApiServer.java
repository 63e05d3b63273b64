// Stub of the app's API server, which can't be had here. It serves, from a data file
// (stubs/servers.json): GET /servers, the list without configs and credentials; GET /servers/{id},
// that server whole, or success false for an unknown id; an unreadable data file answers 500.
// GET /download gives the speed test DOWNLOAD_BYTES bytes.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StubApiServer {
    public static final int DOWNLOAD_BYTES = 1 << 20;

    public static HttpServer start(int port, Path dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/servers", exchange -> answerServers(exchange, dataFile));
        server.createContext("/download", exchange -> send(exchange, 200, new byte[DOWNLOAD_BYTES]));
        server.start();
        return server;
    }

    private static void answerServers(HttpExchange exchange, Path dataFile) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        JsonArray servers;
        try {
            servers = new JsonParser().parse(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonArray();
        } catch (IOException | RuntimeException e) {
            send(exchange, 500, "{\"success\":false}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject data = new JsonObject();
        if (path.length > 2) {
            for (JsonElement server : servers) {
                if (server.getAsJsonObject().get("id").getAsString().equals(path[2])) {
                    data.add("server", server);
                }
            }
        } else {
            for (JsonElement server : servers) {
                server.getAsJsonObject().remove("config");
                server.getAsJsonObject().remove("username");
                server.getAsJsonObject().remove("password");
            }
            data.add("servers", servers);
        }
        JsonObject body = new JsonObject();
        body.addProperty("success", path.length == 2 || data.has("server"));
        body.add("data", data);
        send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Arguments: the port and the data file. */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Paths.get(args[1]));
    }
}

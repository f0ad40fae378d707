/*
 * Stand-in for the KpopRocks server, which can't be had here. Serves the song list from a data file
 * (stubs/songs.json), keeps each device's rating of each song and gives it back in that device's list
 * as RatingValue, and answers 200 at its root (InternetTask's check). Listens on this machine only.
 */
package kpoprocks;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KpopRocksServer {

    private final HttpServer server;
    private final JsonArray songs;
    // rating by device + "/" + song id
    private final Map<String, Integer> ratings = new ConcurrentHashMap<>();

    public KpopRocksServer(int port, Path songsFile) throws IOException {
        songs = new JsonParser().parse(new String(Files.readAllBytes(songsFile), StandardCharsets.UTF_8)).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            Map<String, String> query = new HashMap<>();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
                String[] nameValue = pair.split("=", 2);
                query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
            String path = exchange.getRequestURI().getPath();
            String body = "{}";
            int status = 200;
            if (path.equals("/songs")) {
                JsonArray list = songs.deepCopy();
                for (JsonElement song : list) {
                    JsonObject fields = song.getAsJsonObject();
                    fields.addProperty("RatingValue", ratings.getOrDefault(query.get("device") + "/" + fields.get("Id").getAsInt(), 0));
                }
                body = list.toString();
            } else if (path.equals("/rate")) {
                ratings.put(query.get("device") + "/" + query.get("song"), Integer.parseInt(query.get("rating")));
            } else if (!path.equals("/")) {
                status = 404;
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

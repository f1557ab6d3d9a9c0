// Stand-in for the app server, on the JDK's HTTP server: GET /apps answers the JSON file it was
// started with; POST /first-launch records and prints each first-launch report.
// Start: java stubs/server/appserver/AppServer.java stubs/server/apps.json 8765
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppServer {
    /** The first-launch reports received, oldest first. */
    public static final List<String> reports = new CopyOnWriteArrayList<>();

    /** Starts the server on localhost at the port (0: a free one). */
    public static HttpServer start(Path appList, int port) throws IOException {
        byte[] apps = Files.readAllBytes(appList);
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/apps", exchange -> {
            if (!exchange.getRequestMethod().equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(200, apps.length);
                exchange.getResponseBody().write(apps);
            }
            exchange.close();
        });
        server.createContext("/first-launch", exchange -> {
            if (!exchange.getRequestMethod().equals("POST")) {
                exchange.sendResponseHeaders(405, -1);
            } else {
                String report = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                reports.add(report);
                System.out.println("first launch: " + report);
                exchange.sendResponseHeaders(204, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("app server on http://localhost:" + server.getAddress().getPort());
    }
}

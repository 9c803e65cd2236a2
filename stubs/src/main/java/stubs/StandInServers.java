package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Starts the stand-in servers on this machine (AppServerStub for the app's own server,
 * OoyalaApiStub for Ooyala's API) on one port of the loopback address, and points the app's
 * settings, the system properties baduktv.server.url and baduktv.ooyala.url, at them. They read
 * their data files from stubs/data, or from the folder the system property baduktv.stub.data names.
 */
public class StandInServers {

    private static HttpServer mServer;
    private static AppServerStub mApp;
    private static int mPort = 0;

    /**
     * Where each answer is logged; none when null.
     */
    public static PrintStream log;

    /**
     * Starts the servers unless they run; after stop() they come back on the same port.
     */
    public static synchronized String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        if (mServer == null) {
            Path data = Paths.get(System.getProperty("baduktv.stub.data", "stubs/data"));
            mApp = new AppServerStub(data);
            OoyalaApiStub ooyala = new OoyalaApiStub(data);

            mServer = HttpServer.create(new InetSocketAddress(loopback, mPort), 0);
            mServer.createContext("/app/", mApp);
            mServer.createContext("/v2/", ooyala);
            mServer.createContext("/thumbnails/", ooyala);
            mServer.setExecutor(Executors.newCachedThreadPool());
            mServer.start();
            mPort = mServer.getAddress().getPort();
        }

        String url = "http://" + loopback.getHostAddress() + ":" + mPort;
        System.setProperty("baduktv.server.url", url);
        System.setProperty("baduktv.ooyala.url", url);
        return url;
    }

    public static synchronized void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    public static synchronized AppServerStub app() {
        return mApp;
    }

    static Map<String, String> parseForm(String encoded) {
        Map<String, String> form = new HashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return form;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String name = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            form.put(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    static void send(HttpExchange exchange, int status, String contentType, byte[] body)
            throws IOException {
        if (log != null) {
            log.println("stand-in server: " + exchange.getRequestMethod() + " "
                    + exchange.getRequestURI().getPath() + " -> " + status);
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8",
                json.toString().getBytes(StandardCharsets.UTF_8));
    }
}

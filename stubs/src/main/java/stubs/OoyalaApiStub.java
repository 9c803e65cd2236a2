package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for Ooyala's v2 REST API, which can't be had here. It serves the videos of
 * catalogue.txt at GET /v2/assets and /v2/labels/{label id}/assets, filtered by label and by a
 * where clause name='text' (every word of the text found in the name, ignoring case), paged by
 * limit and page_token with next_page. A request needs the api_key of server.properties, an
 * expires time still to come and the signature its secret_key makes. The thumbnails,
 * GET /thumbnails/{embed code}.png, are plain placeholder images drawn here, one colour each.
 */
public class OoyalaApiStub implements HttpHandler {

    private static final Pattern LABEL_PATH = Pattern.compile("/v2/labels/([0-9a-f]+)/assets");
    private static final Pattern WHERE_NAME = Pattern.compile("name\\s*=\\s*'((?:[^'\\\\]|\\\\.)*)'");
    private static final int DEFAULT_LIMIT = 100;

    /** Each video: label id, name, player, date, duration, embed code. */
    private final List<String[]> mVideos = new ArrayList<String[]>();
    private final String mApiKey;
    private final String mSecretKey;

    OoyalaApiStub(Path dataDir) throws IOException {
        for (String line : Files.readAllLines(dataDir.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\\|");
            if (line.startsWith("#") || fields.length != 7) {
                continue;
            }
            int copies = Integer.parseInt(fields[6].trim());
            for (int i = 1; i <= copies; i++) {
                String suffix = (copies == 1) ? "" : " " + i;
                mVideos.add(new String[] { fields[0], fields[1] + suffix, fields[2], fields[3], fields[4],
                        fields[5] + suffix.replace(' ', '-') });
            }
        }
        Properties settings = new Properties();
        try (Reader reader = Files.newBufferedReader(dataDir.resolve("server.properties"))) {
            settings.load(reader);
        }
        mApiKey = settings.getProperty("api_key");
        mSecretKey = settings.getProperty("secret_key");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/thumbnails/")) {
                StandInServers.send(exchange, 200, "image/png", thumbnail(path));
                return;
            }

            Map<String, String> params = StandInServers.parseForm(exchange.getRequestURI().getRawQuery());
            String signature = params.remove("signature");
            if (!mApiKey.equals(params.get("api_key")) || signature == null
                    || Long.parseLong(params.get("expires")) < System.currentTimeMillis() / 1000
                    || !signature.equals(sign("GET", path, params))) {
                StandInServers.sendJson(exchange, 401, new JSONObject().put("message", "bad signature"));
                return;
            }

            Matcher label = LABEL_PATH.matcher(path);
            if (!label.matches() && !path.equals("/v2/assets")) {
                StandInServers.sendJson(exchange, 404, new JSONObject().put("message", "not found"));
                return;
            }
            String[] words = new String[0];
            String where = params.get("where");
            if (where != null) {
                Matcher name = WHERE_NAME.matcher(where);
                if (!name.matches()) {
                    StandInServers.sendJson(exchange, 400, new JSONObject().put("message", "bad where"));
                    return;
                }
                // This stub accepts only one name='...' condition and treats its text as a search
                // for words, ignoring case; the real API's where clause also takes other fields
                // and operators such as AND.
                words = name.group(1).replace("\\'", "'").toLowerCase(Locale.ROOT).split("\\s+");
            }

            List<String[]> found = new ArrayList<String[]>();
            for (String[] video : mVideos) {
                if ((!label.matches() || video[0].equals(label.group(1))) && contains(video[1], words)) {
                    found.add(video);
                }
            }
            int limit = params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : DEFAULT_LIMIT;
            int offset = params.containsKey("page_token") ? Integer.parseInt(params.get("page_token")) : 0;

            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            JSONArray items = new JSONArray();
            for (String[] video : found.subList(Math.min(offset, found.size()), Math.min(offset + limit, found.size()))) {
                items.put(new JSONObject().put("name", video[1]).put("duration", Long.parseLong(video[4]))
                        .put("preview_image_url", base + "/thumbnails/" + video[5] + ".png")
                        .put("embed_code", video[5])
                        .put("metadata", new JSONObject().put("player", video[2]).put("date", video[3])));
            }
            JSONObject answer = new JSONObject().put("items", items);
            if (offset + limit < found.size()) {
                answer.put("next_page", path + "?limit=" + limit + "&page_token=" + (offset + limit)
                        + (where == null ? "" : "&where=" + URLEncoder.encode(where, StandardCharsets.UTF_8)));
            }
            StandInServers.sendJson(exchange, 200, answer);
        } catch (Exception e) {
            StandInServers.sendJson(exchange, 400, "{\"message\":\"bad request\"}");
        }
    }

    private static boolean contains(String name, String[] words) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The secret, the method, the path and the parameters sorted by name as name=value, hashed
     * with SHA-256, in Base64 cut to 43 characters without trailing '='.
     */
    private String sign(String method, String path, Map<String, String> params) throws Exception {
        StringBuilder toSign = new StringBuilder(mSecretKey).append(method).append(path);
        for (Map.Entry<String, String> param : new TreeMap<String, String>(params).entrySet()) {
            toSign.append(param.getKey()).append('=').append(param.getValue());
        }
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(toSign.toString().getBytes(StandardCharsets.UTF_8));
        String signature = Base64.getEncoder().encodeToString(digest);
        return signature.substring(0, Math.min(43, signature.length())).replaceAll("=+$", "");
    }

    private static byte[] thumbnail(String path) throws IOException {
        BufferedImage image = new BufferedImage(80, 60, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.6f, 0.8f)));
        graphics.fillRect(0, 0, 80, 60);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}

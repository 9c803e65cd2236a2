package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Stand-in for the app's own server, which can't be had here: login, the notice, the player and
 * embed codes, the duplicate-login check and shop order ids, under /app/. It answers from its data
 * files: accounts.txt (email, password, blocked) and server.properties (notice, market version,
 * var_flag, alarm time, codes). Each login makes a new session, and the duplicate check answers 1
 * while one of the sessions it is given is the account's latest, 2 otherwise.
 * It stands for the sign-in and billing service too: every account's membership answers "0"
 * (unpaid) with no expiration; only a test's own call to setMembership sets another. It makes no
 * key.
 */
public class AppServerStub implements HttpHandler {

    private final Path mDataDir;
    private final Map<String, String[]> mAccounts = new ConcurrentHashMap<String, String[]>();
    private final Properties mSettings = new Properties();
    private final Map<String, String> mLatestSessions = new ConcurrentHashMap<String, String>();
    private final Map<String, String[]> mMemberships = new ConcurrentHashMap<String, String[]>();
    private final SecureRandom mRandom = new SecureRandom();
    private final AtomicInteger mOrderCount = new AtomicInteger();

    AppServerStub(Path dataDir) throws IOException {
        mDataDir = dataDir;
        reset();
    }

    /**
     * Reads the data files again and forgets every session and membership.
     */
    public synchronized void reset() throws IOException {
        mAccounts.clear();
        for (String line : Files.readAllLines(mDataDir.resolve("accounts.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !line.startsWith("#")) {
                mAccounts.put(fields[0], new String[] { fields[1], fields[2] });
            }
        }
        mSettings.clear();
        try (Reader reader = Files.newBufferedReader(mDataDir.resolve("server.properties"))) {
            mSettings.load(reader);
        }
        mLatestSessions.clear();
        mMemberships.clear();
    }

    /**
     * For a test's own use only: the membership status ("0" to "3") and expiration an account's
     * logins answer.
     */
    public void setMembership(String email, String status, String expiration) {
        mMemberships.put(email, new String[] { status, expiration });
    }

    /**
     * For a test's own use only: changes one setting of server.properties until reset(). The
     * setting "unavailable" names a path that then answers 503.
     */
    public void setSetting(String name, String value) {
        mSettings.setProperty(name, value);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Map<String, String> form = StandInServers.parseForm(body);
        if (exchange.getRequestURI().getPath().equals(mSettings.getProperty("unavailable"))) {
            StandInServers.sendJson(exchange, 503, "{}");
            return;
        }
        JSONObject answer = new JSONObject();

        try {
            switch (exchange.getRequestURI().getPath()) {
            case "/app/login":
                login(form.get("email"), form.get("password"), answer);
                break;
            case "/app/notice":
                answer.put("showMobileNoticeDialog", mSettings.getProperty("notice", ""));
                answer.put("android_version", mSettings.getProperty("android_version"));
                answer.put("var_flag", mSettings.getProperty("var_flag"));
                answer.put("alarm_time", Integer.parseInt(mSettings.getProperty("alarm_time")));
                break;
            case "/app/playerCodes":
                answer.put("secret_key", mSettings.getProperty("secret_key"));
                answer.put("pcode", mSettings.getProperty("pcode"));
                answer.put("api_key", mSettings.getProperty("api_key"));
                break;
            case "/app/embedCode":
                answer.put("embed_code", mSettings.getProperty("embed_code"));
                break;
            case "/app/duplicateCheck":
                String latest = mLatestSessions.get(String.valueOf(form.get("email")));
                boolean isLatest = latest != null && (latest.equals(form.get("session"))
                        || latest.equals(form.get("webSession")) || latest.equals(form.get("sessionPaypal")));
                answer.put("result", isLatest ? 1 : 2);
                break;
            case "/app/shopOrderId":
                answer.put("order_id", String.format("BTV%08d", mOrderCount.incrementAndGet()));
                break;
            default:
                StandInServers.sendJson(exchange, 404, new JSONObject().put("message", "not found"));
                return;
            }
        } catch (Exception e) {
            StandInServers.sendJson(exchange, 500, "{}");
            return;
        }
        StandInServers.sendJson(exchange, 200, answer);
    }

    /**
     * autoLoginFlag 1 logged in, 2 unknown email, 3 wrong password, 4 blocked account.
     */
    private void login(String email, String password, JSONObject answer) throws Exception {
        String[] account = (email == null) ? null : mAccounts.get(email);
        String[] membership = (email == null) ? null : mMemberships.get(email);
        int flag;
        String session = "";

        if (account == null) {
            flag = 2;
        } else if (!account[0].equals(password)) {
            flag = 3;
        } else if ("yes".equals(account[1])) {
            flag = 4;
        } else {
            flag = 1;
            byte[] bytes = new byte[16];
            mRandom.nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            session = hex.toString();
            mLatestSessions.put(email, session);
        }

        answer.put("autoLoginFlag", flag);
        answer.put("status", (flag == 1 && membership != null) ? membership[0] : "0");
        answer.put("expiration", (flag == 1 && membership != null) ? membership[1] : "");
        answer.put("session", session);
    }
}

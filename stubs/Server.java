// A stand-in for the app's server, for local runs only: it answers the contract the app's
// data/remote/ServerContractApi.kt calls, with the {ok, data, error} envelope, keeping everything
// in memory. Activation codes are never accepted: lookup and redemption always answer
// "invalid_activation_code", and every workspace is on the FREE plan.
// Run (Java 17, no libraries): java stubs/Server.java PORT   -> listens on http://127.0.0.1:PORT
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Server {
    /** The last payload pushed for a workspace and when it was stored (epoch millis). */
    record Stored(String payload, long storedAt) {}

    // The server's default executor handles one exchange at a time, so a plain map is enough.
    static final Map<String, Stored> STORE = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", Server::handle);
        http.start();
        System.out.println("Stand-in server on http://127.0.0.1:" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                body = error("method_not_allowed");
            } else {
                Map<?, ?> req = (Map<?, ?>) new Parser(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).parse();
                body = switch (ex.getRequestURI().getPath()) {
                    // The client maps a non-2xx envelope's error through ServerErrorMapper.
                    case "/server_lookup_code", "/server_redeem_code" -> { status = 400; yield error("invalid_activation_code"); }
                    case "/server_account_status" -> ok(obj("workspaceId", str(req, "workspace_id"), "planType", "FREE", "readingCredits", 100));
                    case "/server_list_workspaces" -> {
                        List<Object> list = new ArrayList<>();
                        STORE.forEach((id, s) -> list.add(obj("id", id, "name", nameOf(id, s.payload()), "role", "OWNER")));
                        yield ok(list);
                    }
                    case "/sync_push" -> {
                        String id = str(req, "workspace_id");
                        Stored s = new Stored(str(req, "payload"), System.currentTimeMillis());
                        STORE.put(id, s);
                        yield ok(obj("workspace_id", id, "stored_at", s.storedAt()));
                    }
                    case "/sync_pull" -> {
                        // Everything stored for the workspace after "since": its last payload, or nothing.
                        String id = str(req, "workspace_id");
                        long since = Long.parseLong(str(req, "since"));
                        Stored s = STORE.get(id);
                        List<Object> changes = new ArrayList<>();
                        if (s != null && s.storedAt() > since) changes.add(obj("workspace_id", id, "payload", s.payload(), "stored_at", s.storedAt()));
                        yield ok(changes);
                    }
                    default -> { status = 404; yield error("not_found"); }
                };
            }
        } catch (RuntimeException e) {
            // Unreadable JSON, a missing field or a bad number.
            status = 400;
            body = error("bad_request");
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    static String str(Map<?, ?> req, String key) {
        if (req.get(key) instanceof String s) return s;
        throw new IllegalArgumentException("missing " + key);
    }

    /** The payload's workspace.name, or the id when the payload has none. */
    static String nameOf(String id, String payload) {
        try {
            if (new Parser(payload).parse() instanceof Map<?, ?> m && m.get("workspace") instanceof Map<?, ?> w
                    && w.get("name") instanceof String name) return name;
        } catch (RuntimeException ignored) {
        }
        return id;
    }

    static String ok(Object data) { return json(obj("ok", true, "data", data)); }

    static String error(String code) { return json(obj("ok", false, "error", code)); }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String json(Object v) {
        if (v == null) return "null";
        if (v instanceof String s) return quote(s);
        if (v instanceof Map<?, ?> m) {
            List<String> parts = new ArrayList<>();
            m.forEach((k, x) -> parts.add(quote((String) k) + ":" + json(x)));
            return "{" + String.join(",", parts) + "}";
        }
        if (v instanceof List<?> l) {
            List<String> parts = new ArrayList<>();
            l.forEach(x -> parts.add(json(x)));
            return "[" + String.join(",", parts) + "]";
        }
        return v.toString(); // numbers and booleans
    }

    static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            switch (c) {
                case '"' -> b.append("\\\"");
                case '\\' -> b.append("\\\\");
                case '\n' -> b.append("\\n");
                case '\r' -> b.append("\\r");
                case '\t' -> b.append("\\t");
                default -> b.append(c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
            }
        }
        return b.append('"').toString();
    }

    /** A small JSON reader: objects as maps, arrays as lists, strings with their escapes decoded. */
    static final class Parser {
        final String s;
        int i;

        Parser(String s) { this.s = s; }

        Object parse() {
            Object v = value();
            skipSpace();
            if (i != s.length()) throw new IllegalArgumentException("trailing text at " + i);
            return v;
        }

        Object value() {
            skipSpace();
            char c = s.charAt(i);
            if (c == '{') {
                i++;
                Map<String, Object> m = new LinkedHashMap<>();
                if (skipSpace() == '}') { i++; return m; }
                do {
                    skipSpace();
                    String key = string();
                    expect(':');
                    m.put(key, value());
                } while (next(','));
                expect('}');
                return m;
            }
            if (c == '[') {
                i++;
                List<Object> l = new ArrayList<>();
                if (skipSpace() == ']') { i++; return l; }
                do l.add(value()); while (next(','));
                expect(']');
                return l;
            }
            if (c == '"') return string();
            for (String word : new String[] {"true", "false", "null"}) {
                if (s.startsWith(word, i)) { i += word.length(); return word.equals("null") ? null : Boolean.valueOf(word); }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
            return new BigDecimal(s.substring(start, i)); // throws on anything else
        }

        String string() {
            if (s.charAt(i++) != '"') throw new IllegalArgumentException("expected a string at " + (i - 1));
            StringBuilder b = new StringBuilder();
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') return b.toString();
                if (c != '\\') { b.append(c); continue; }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n' -> b.append('\n');
                    case 'r' -> b.append('\r');
                    case 't' -> b.append('\t');
                    case 'b' -> b.append('\b');
                    case 'f' -> b.append('\f');
                    case 'u' -> { b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; }
                    default -> b.append(e); // '"', '\\' and '/'
                }
            }
        }

        char skipSpace() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
            return i < s.length() ? s.charAt(i) : 0;
        }

        boolean next(char c) {
            if (skipSpace() != c) return false;
            i++;
            return true;
        }

        void expect(char c) {
            if (!next(c)) throw new IllegalArgumentException("expected '" + c + "' at " + i);
        }
    }
}

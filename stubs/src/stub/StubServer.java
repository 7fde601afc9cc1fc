package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the company backend that the app calls (it can't be had here): an HTTPS server on
 * 127.0.0.1:443 with its own certificate (stubs/stub.p12). stubs/hosts points every host name the
 * app uses at it. It routes by path only, ignoring the host, letter case and doubled slashes, and
 * keeps its data in memory, seeded from the plain data files in stubs/data.
 * Tests and the start command run it in-process; `main` runs it alone.
 */
public class StubServer {

    /** One endpoint: gets the request, returns a JSONArray, JSONObject, String, byte[] or Reply. */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** What the app sent: method, path, query and form parameters (any letter case), body. */
    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        public byte[] body = new byte[0];

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public int intParam(String name) {
            try {
                return Integer.parseInt(param(name).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** A reply with its own status and content type. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private static StubServer running;

    public final Store store = new Store();
    private final Map<String, Handler> routes = new HashMap<>();
    private Thread acceptor;

    private StubServer() {
        CoreRoutes.register(this);
        CallRoutes.register(this);
        AttendanceRoutes.register(this);
        TnERoutes.register(this);
        MyIssRoutes.register(this);
        KnowledgeRoutes.register(this);
    }

    /** Starts the server once for this JVM and returns it; later calls return the same one. */
    public static synchronized StubServer start() throws Exception {
        if (running == null) {
            StubServer s = new StubServer();
            s.listen();
            running = s;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        start().acceptor.join();
    }

    /** Adds an endpoint; the path is matched without host, case or doubled slashes. */
    public void route(String path, Handler handler) {
        routes.put(normalize(path), handler);
    }

    static String normalize(String path) {
        String p = path.replaceAll("/+", "/").toLowerCase();
        return p.endsWith("/") && p.length() > 1 ? p.substring(0, p.length() - 1) : p;
    }

    private void listen() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(Store.HOME + "/stub.p12")) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        // A plain HTTP/1.1 loop over TLS sockets: the app sends paths such as "//api/…", which the
        // JDK's HttpServer refuses as a bad request URI.
        ServerSocket socket = ssl.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName("127.0.0.1"));
        ExecutorService workers = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-backend");
            t.setDaemon(true);
            return t;
        });
        acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = socket.accept();
                    workers.execute(() -> serve(client));
                } catch (IOException e) {
                    return;
                }
            }
        }, "stub-backend-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    private void serve(Socket client) {
        try (Socket s = client) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            Request request = read(in);
            if (request == null) {
                return;
            }
            Reply reply;
            try {
                Handler handler = routes.get(normalize(request.path));
                if (handler == null) {
                    reply = new Reply(404, "text/plain", ("no endpoint " + request.path).getBytes(StandardCharsets.UTF_8));
                } else {
                    Object result;
                    synchronized (store) {
                        result = handler.handle(request);
                    }
                    reply = toReply(result);
                }
            } catch (Exception e) {
                e.printStackTrace();
                reply = new Reply(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
            OutputStream out = s.getOutputStream();
            out.write(("HTTP/1.1 " + reply.status + (reply.status == 200 ? " OK" : " Error") + "\r\n"
                    + "Content-Type: " + reply.type + "\r\nContent-Length: " + reply.body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(reply.body);
            out.flush();
        } catch (IOException e) {
            // the client went away
        }
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) {
            return (Reply) result;
        }
        if (result instanceof byte[]) {
            return new Reply(200, "application/octet-stream", (byte[]) result);
        }
        String type = result instanceof JSONArray || result instanceof JSONObject ? "application/json" : "text/plain";
        return new Reply(200, type + "; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
    }

    private static Request read(InputStream in) throws IOException {
        String line = line(in);
        if (line == null || line.isEmpty()) {
            return null;
        }
        String[] parts = line.split(" ");
        Request r = new Request();
        r.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        r.path = q < 0 ? target : target.substring(0, q);
        parse(q < 0 ? null : target.substring(q + 1), r.params);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                r.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(r.headers.getOrDefault("Transfer-Encoding", ""))) {
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                body.write(in.readNBytes(size));
                line(in);
            }
        } else {
            body.write(in.readNBytes(Integer.parseInt(r.headers.getOrDefault("Content-Length", "0").trim())));
        }
        r.body = body.toByteArray();
        if (r.headers.getOrDefault("Content-Type", "").startsWith("application/x-www-form-urlencoded")) {
            parse(r.text(), r.params);
        }
        return r;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
            }
            if (c != '\r') {
                b.write(c);
            }
        }
        return b.toString(StandardCharsets.ISO_8859_1);
    }

    private static void parse(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(key), decode(value));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
            return s; // the app sends some values unencoded
        }
    }
}

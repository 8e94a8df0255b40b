// Local replacement for the app's backend, Billplz, Google Places nearby search, ifcfg.me and the
// shop API: a stand-in that runs on this machine, not the real services. It listens for HTTPS on
// 127.0.0.1:443; a hosts file (stubs/server/hosts) points the app's host names here, and requests
// are routed by path whatever the Host header says.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.BufferedInputStream;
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
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts and stops the server. A small HTTP/1.1 reader and writer sit on a TLS server socket, so
 * header names go out exactly as spelled (X-Pagination-Page-Count) and raw brackets in query
 * strings are accepted (the JDK's HttpServer changes the first and refuses the second).
 */
public class ReplacementServer {

    private static ServerSocket serverSocket;
    private static ExecutorService pool;
    private static final Set<Socket> OPEN = ConcurrentHashMap.newKeySet();

    /** Starts the server and blocks until stop(). */
    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("[replacement-server] listening on https://127.0.0.1:443");
        synchronized (ReplacementServer.class) {
            while (serverSocket != null) ReplacementServer.class.wait();
        }
    }

    /** Starts the server once per JVM; later calls do nothing. Key store: -Dstub.keystore. */
    public static synchronized void start() {
        if (serverSocket != null) return;
        try {
            Store.get();
            char[] pass = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/tls/server.p12"))) {
                ks.load(in, pass);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pass);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            ServerSocket ss = ctx.getServerSocketFactory().createServerSocket(443, 50, InetAddress.getByName(System.getProperty("stub.address", "127.0.0.1")));
            pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "replacement-server");
                t.setDaemon(true);
                return t;
            });
            pool.execute(() -> {
                while (!ss.isClosed()) {
                    try {
                        Socket s = ss.accept();
                        OPEN.add(s);
                        pool.execute(() -> serve(s));
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            });
            serverSocket = ss;
        } catch (Exception e) {
            throw new IllegalStateException("replacement server could not start: " + e, e);
        }
    }

    public static synchronized void stop() {
        if (serverSocket == null) return;
        close(serverSocket);
        for (Socket s : OPEN.toArray(new Socket[0])) close(s);
        pool.shutdownNow();
        serverSocket = null;
        ReplacementServer.class.notifyAll();
    }

    private static void close(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException ignored) {
            // already closed
        }
    }

    /** Reloads the seed, so every test can start from the same state. */
    public static void reset() {
        Store.reset();
    }

    /** For tests only: marks a Billplz bill paid (the app itself can never pay one here). */
    public static void markBillPaid(String billId) {
        synchronized (Store.get()) {
            Outside.markBillPaid(billId);
        }
    }

    private static void serve(Socket s) {
        try (Socket sock = s) {
            sock.setSoTimeout(120000);
            InputStream in = new BufferedInputStream(sock.getInputStream());
            OutputStream out = sock.getOutputStream();
            for (Req r; (r = Req.read(in, out, sock.getInetAddress().getHostAddress())) != null; ) {
                Resp p;
                try {
                    synchronized (Store.get()) {
                        p = route(r);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    p = Resp.text(500, "Internal Server Error\n");
                }
                // The connection stays open unless the client sends Connection: close. HTTP/1.0
                // requests are kept open too, although HTTP/1.0 closes by default, because the
                // request line's version is never read.
                boolean close = "close".equalsIgnoreCase(r.header("Connection"));
                p.write(out, close);
                if (close) return;
            }
        } catch (IOException | RuntimeException e) {
            // connection dropped or unreadable request
        } finally {
            OPEN.remove(s);
        }
    }

    static Resp route(Req r) {
        String p = r.path;
        if (p.startsWith("/v1/")) return Backend.handle(r);
        if (p.startsWith("/api/v3/bills") || p.startsWith("/bills/")) return Outside.billplz(r);
        if (p.startsWith("/maps/api/place/")) return Outside.places(r);
        if (p.equals("/ip")) return Resp.text(200, r.remote + "\n");
        if (p.startsWith("/api/web")) return Outside.shop(r);
        return Resp.text(404, "Not Found\n");
    }

    /** One request. X-HTTP-Method-Override replaces the method; form and query parsing is lenient. */
    static class Req {
        String method, path, remote;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final Map<String, String> query = new LinkedHashMap<>(), form = new LinkedHashMap<>();
        JsonObject json;

        String header(String k) {
            return headers.getOrDefault(k, "");
        }

        String q(String k) {
            return query.getOrDefault(k, "");
        }

        String f(String k) {
            return form.getOrDefault(k, "").trim();
        }

        /** The token after "Bearer ", or "". */
        String bearer() {
            String a = header("Authorization").trim();
            return a.regionMatches(true, 0, "Bearer", 0, 6) ? a.substring(6).trim() : "";
        }

        static Req read(InputStream in, OutputStream out, String remote) throws IOException {
            String line = readLine(in);
            while (line != null && line.isEmpty()) line = readLine(in);
            String[] parts = line == null ? new String[0] : line.split(" ");
            if (parts.length < 2) return null;
            Req r = new Req();
            r.remote = remote;
            // A repeated header keeps only its last value, where HTTP allows repeats to be
            // combined.
            for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                if (c > 0) r.headers.put(h.substring(0, c).trim(), h.substring(c + 1).trim());
            }
            if (r.header("Expect").equalsIgnoreCase("100-continue")) {
                out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            }
            // Only a Content-Length body is read. A chunked request body is not decoded, so its
            // bytes are left on the stream.
            byte[] body = r.header("Content-Length").isEmpty() ? new byte[0] : in.readNBytes(Integer.parseInt(r.header("Content-Length")));
            r.method = (r.header("X-HTTP-Method-Override").isEmpty() ? parts[0] : r.header("X-HTTP-Method-Override")).toUpperCase();
            int qm = parts[1].indexOf('?');
            r.path = qm < 0 ? parts[1] : parts[1].substring(0, qm);
            if (qm >= 0) parsePairs(parts[1].substring(qm + 1), r.query);
            String text = new String(body, StandardCharsets.UTF_8);
            if (text.trim().startsWith("{")) {
                try {
                    r.json = Store.GSON.fromJson(text, JsonObject.class);
                } catch (RuntimeException e) {
                    // not JSON after all: no body fields
                }
            } else {
                parsePairs(text, r.form);
            }
            return r;
        }

        /** a=b&c=d, tolerating stray or doubled '&', raw brackets and bad escapes. */
        static void parsePairs(String s, Map<String, String> into) {
            for (String pair : s.split("&")) {
                int e = pair.indexOf('=');
                if (!pair.isEmpty()) into.put(decode(e < 0 ? pair : pair.substring(0, e)), e < 0 ? "" : decode(pair.substring(e + 1)));
            }
        }

        static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (IllegalArgumentException | IOException e) {
                return s;
            }
        }

        private static String readLine(InputStream in) throws IOException {
            StringBuilder b = new StringBuilder();
            int c;
            while ((c = in.read()) != -1 && c != '\n') {
                if (c != '\r') b.append((char) c);
            }
            return c == -1 && b.length() == 0 ? null : b.toString();
        }
    }

    /** One response; header names are written exactly as given. */
    static class Resp {
        int status;
        String type;
        byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        static Resp of(int status, String type, byte[] body) {
            Resp p = new Resp();
            p.status = status;
            p.type = type;
            p.body = body;
            return p;
        }

        static Resp json(int status, String json) {
            return of(status, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        static Resp json(JsonElement e) {
            return json(200, Store.GSON.toJson(e));
        }

        static Resp text(int status, String text) {
            return of(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
        }

        Resp header(String k, Object v) {
            headers.put(k, String.valueOf(v));
            return this;
        }

        void write(OutputStream out, boolean close) throws IOException {
            // Every status other than 200 goes out with the reason phrase "Error", not the
            // standard phrase such as "Not Found". Clients act on the numeric code.
            StringBuilder h = new StringBuilder("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\nContent-Type: " + type + "\r\n");
            headers.forEach((k, v) -> h.append(k).append(": ").append(v).append("\r\n"));
            h.append("Content-Length: ").append(body.length).append("\r\nConnection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
            out.write(h.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.flush();
        }
    }
}

// Stand-in for the print service's servers (the web app's host and its file and log API), on a
// loopback address, for the print SDK's tests and example run. The SDK's URLs stay as written:
// start() adds their host names to the JVM's hosts file (-Djdk.net.hosts.file) and a certificate,
// made at run time by keytool, to its trust store (-Djavax.net.ssl.trustStore); both are set in
// surefire's argLine. It serves a minimal page of the web app, stores each uploaded file (and each
// image fetched for a URL upload) and answers with its ResourceLocation, serves stored files back,
// and records the SDK's log posts. Port 443 on a loopback address picked at random, so runs and
// other stand-ins do not collide (binding 443 needs root, as CI has).
package printserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the print service over HTTPS, with behaviour chosen by its own code rather than
 * taken from the real service. prepare and start both call keyStore and address, which remember
 * their results in system properties, so every call in one JVM reuses one certificate and one
 * loopback address. start binds an HttpsServer with that key and sends every request to handle,
 * which routes by method and path. Page requests, log bodies and uploads are added to the public
 * synchronized lists for tests to read. While failingUploads is above zero, each file upload
 * lowers it by one and gets a 500 without being stored. Any exception in a route is answered 400
 * with the exception's text.
 */
public final class PrintServer implements AutoCloseable {

    /** The hosts of the URLs the SDK uses: the activity's web app and Files URLs, the log URL. */
    public static final String[] HOSTS = {
            "webservices.printkit.example", "stage.webservices.printkit.example", "preview.webservices.printkit.example",
            "webservices.example", "stage.webservices.example", "preview.webservices.example"};
    private static final String PASSWORD = "changeit";

    /** One stored upload: its id, its file, and the name and API-key header it came with. */
    public static final class Upload {
        public final String id;
        public final File file;
        public final String fileName;
        public final String authorization;

        Upload(String id, File file, String fileName, String authorization) {
            this.id = id;
            this.file = file;
            this.fileName = fileName;
            this.authorization = authorization;
        }
    }

    public final List<Upload> uploads = Collections.synchronizedList(new ArrayList<>());
    public final List<String> logs = Collections.synchronizedList(new ArrayList<>());
    public final List<String> pageRequests = Collections.synchronizedList(new ArrayList<>());
    /** The next this many file uploads are answered 500 (a failing service). */
    public final AtomicInteger failingUploads = new AtomicInteger();

    private final HttpsServer server;
    private final Path files;
    private final AtomicInteger nextId = new AtomicInteger(1);

    private PrintServer(HttpsServer server, Path files) {
        this.server = server;
        this.files = files;
    }

    /**
     * Makes the key store, trusts its certificate and maps the host names, without starting the
     * server: called before the first test, since the JVM's default TLS set-up reads the trust
     * store once.
     */
    public static void prepare(Path dir) throws Exception {
        keyStore(dir);
        address();
    }

    /** Starts the stand-in; dir (under target/) gets its key store and the stored files. */
    public static PrintServer start(Path dir) throws Exception {
        KeyStore keys = keyStore(dir);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        PrintServer printServer = new PrintServer(server, Files.createDirectories(dir.resolve("files")));
        server.createContext("/", printServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return printServer;
    }

    /**
     * The server's key and certificate, made by keytool once per JVM (a TLS client may keep the
     * trust it read first) and added to the JVM's trust store.
     */
    private static synchronized KeyStore keyStore(Path dir) throws Exception {
        if (System.getProperty("printserver.keystore") == null) {
            Path keyStore = Files.createDirectories(dir).resolve("print-server.p12");
            Files.deleteIfExists(keyStore);
            StringBuilder san = new StringBuilder();
            for (String host : HOSTS)
                san.append(san.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "print", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "2",
                    "-dname", "CN=print service stand-in", "-ext", san.toString(), "-storetype", "PKCS12",
                    "-keystore", keyStore.toString(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .redirectErrorStream(true).start();
            String output = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (keytool.waitFor() != 0)
                throw new IllegalStateException("keytool failed: " + output);
            System.setProperty("printserver.keystore", keyStore.toString());
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("printserver.keystore")))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        trust(keys.getCertificate("print"));
        return keys;
    }

    /**
     * The loopback address of this JVM's stand-ins, picked at random once (the JVM keeps name
     * lookups for 30 s, so every server it starts answers at the same address).
     */
    private static synchronized InetAddress address() throws IOException {
        if (System.getProperty("printserver.address") == null) {
            Random random = new Random();
            String address = "127." + (1 + random.nextInt(250)) + "." + random.nextInt(256) + "." + (1 + random.nextInt(250));
            addHosts(address);
            System.setProperty("printserver.address", address);
        }
        return InetAddress.getByName(System.getProperty("printserver.address"));
    }

    private static void trust(Certificate certificate) throws Exception {
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null)
            throw new IllegalStateException("-Djavax.net.ssl.trustStore is not set (surefire argLine)");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword", PASSWORD).toCharArray();
        KeyStore trusted = KeyStore.getInstance("PKCS12");
        File file = new File(path);
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                trusted.load(in, password);
            }
        } else {
            trusted.load(null, password);
            file.getParentFile().mkdirs();
        }
        trusted.setCertificateEntry("print-server", certificate);
        try (OutputStream out = new FileOutputStream(file)) {
            trusted.store(out, password);
        }
    }

    /** Points the SDK's host names at this server; "localhost" is written once too. */
    private static synchronized void addHosts(String address) throws IOException {
        String path = System.getProperty("jdk.net.hosts.file");
        if (path == null)
            throw new IllegalStateException("-Djdk.net.hosts.file is not set (surefire argLine)");
        Path hosts = Path.of(path);
        Files.createDirectories(hosts.getParent());
        List<String> lines = Files.isRegularFile(hosts) ? new ArrayList<>(Files.readAllLines(hosts)) : new ArrayList<>();
        if (lines.stream().noneMatch(line -> line.endsWith(" localhost")))
            lines.add("127.0.0.1 localhost");
        for (String host : HOSTS) {
            lines.removeIf(line -> line.endsWith(" " + host));
            lines.add(address + " " + host);
        }
        Files.write(hosts, lines, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            if (method.equals("GET") && path.matches("/spa/(sdk/v4|SDK)/?")) {
                pageRequests.add(path);
                answer(exchange, 200, "text/html; charset=utf-8", page());
            } else if (method.equals("POST") && path.matches("/spa/v3/+logs/log/?")) {
                logs.add(new String(body, StandardCharsets.UTF_8));
                answer(exchange, 200, "application/json", "{}");
            } else if (method.equals("POST") && path.equals("/spa/v3/Files/urls")) {
                answer(exchange, 200, "application/json", fetchUrls(exchange, new String(body, StandardCharsets.UTF_8)));
            } else if (method.equals("POST") && path.equals("/spa/v3/Files")) {
                if (failingUploads.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
                    answer(exchange, 500, "application/json", "{\"Message\":\"upload failed\"}");
                    return;
                }
                Upload upload = storeMultipart(exchange, body);
                answer(exchange, 201, "application/json",
                        new JSONObject().put("ResourceLocation", location(exchange, upload.id)).toString());
            } else if (method.equals("GET") && path.startsWith("/spa/v3/Files/")) {
                File file = files.resolve(path.substring("/spa/v3/Files/".length())).toFile();
                if (!file.isFile() || !file.getParentFile().equals(files.toFile())) {
                    answer(exchange, 404, "text/plain", "no such file");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                    exchange.sendResponseHeaders(200, file.length());
                    try (OutputStream out = exchange.getResponseBody()) {
                        Files.copy(file.toPath(), out);
                    }
                }
            } else {
                answer(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            answer(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private String location(HttpExchange exchange, String id) {
        return "https://" + exchange.getRequestHeaders().getFirst("Host") + "/spa/v3/Files/" + id;
    }

    private Upload storeMultipart(HttpExchange exchange, byte[] body) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=(\\S+)").matcher(type == null ? "" : type);
        if (!boundary.find())
            throw new IOException("not multipart/form-data");
        byte[] delimiter = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        int end = indexOf(body, ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), headersEnd);
        if (start < 0 || headersEnd < 0 || end < 0)
            throw new IOException("no file part");
        String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
        byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
        return store(content, name.find() ? name.group(1) : "", exchange.getRequestHeaders().getFirst("Authorization"));
    }

    private Upload store(byte[] content, String fileName, String authorization) throws IOException {
        String id = String.format("%06d", nextId.getAndIncrement());
        File file = files.resolve(id).toFile();
        Files.write(file.toPath(), content);
        Upload upload = new Upload(id, file, fileName, authorization);
        uploads.add(upload);
        return upload;
    }

    /** A URL upload: each image is fetched with its own authorization header and stored. */
    private String fetchUrls(HttpExchange exchange, String request) throws Exception {
        JSONArray sources = new JSONArray(request);
        JSONArray stored = new JSONArray();
        for (int i = 0; i < sources.length(); i++) {
            JSONObject source = sources.getJSONObject(i);
            HttpURLConnection connection = (HttpURLConnection) new URL(source.getString("Url")).openConnection();
            if (!source.isNull("AuthorizationHeader"))
                connection.setRequestProperty("Authorization", source.getString("AuthorizationHeader"));
            byte[] content;
            try (InputStream in = connection.getInputStream()) {
                content = in.readAllBytes();
            }
            java.awt.image.BufferedImage image = ImageIO.read(new java.io.ByteArrayInputStream(content));
            Upload upload = store(content, source.getString("Url"), exchange.getRequestHeaders().getFirst("Authorization"));
            stored.put(new JSONObject().put("ResourceLocation", location(exchange, upload.id))
                    .put("ImageWidth", image == null ? 0 : image.getWidth())
                    .put("ImageHeight", image == null ? 0 : image.getHeight()));
        }
        return stored.toString();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The web app's page, reduced to the calls it makes on the SDK's bridge ("Android"). */
    private static String page() {
        return "<!doctype html>\n<html><head><meta charset=\"utf-8\"><title>Prints</title></head>\n<body>\n"
                + "<h1>Prints</h1>\n<p id=\"status\">Loading...</p>\n<script>\n"
                + "function fromAppInit2(data) { Android.init(JSON.stringify({minLogLevel: 'Error'})); }\n"
                + "function fromAppGetUserImages(json) {\n"
                + "  var images = JSON.parse(json);\n"
                + "  Android.checkOutWithImagesInCart(images.map(function (image, i) { return i; }).join(','));\n}\n"
                + "function fromAppGetImagesInCart(json) {\n"
                + "  Android.updateCartItemCount(JSON.parse(json).length, 'prints');\n"
                + "  Android.getPaymentData(JSON.stringify({paymentMethod: 'paypalexpress', amount: '12.50', tkey: 'sandbox_tokenization_key'}));\n}\n"
                + "function fromAppGetPaymentData(json) { document.getElementById('status').textContent = json; }\n"
                + "</script>\n</body></html>\n";
    }
}

// Stand-in for the three servers the app names, on this machine only (stubs/hosts points their
// names at 127.0.0.1); run from the project's root with `java stubs/Stubs.java`:
// - catalog server: GET http://assorti.example/assorti.db, an SQLite file built at start from
//   stubs/catalog.sql with the sqlite3 command;
// - image server: GET http://shop.example/uploads/admin/<path>, the file stubs/images/<path>, else 404;
// - order server: POST https://orders.example/sync/order, each body appended to stubs/run/orders.txt
//   and printed, answered 200; an order with no products is refused with 400. Its certificate is
//   made with keytool at the first start; the tests trust it through stubs/run/truststore.p12.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Stubs {

    static final Path DIR = Paths.get("stubs");
    static final Path RUN = DIR.resolve("run");
    static final Path IMAGES = DIR.resolve("images").toAbsolutePath().normalize();
    static final char[] PASSWORD = "stubpass".toCharArray();

    public static void main(String[] args) throws Exception {
        Files.createDirectories(RUN);
        Path db = RUN.resolve("assorti.db");
        Files.deleteIfExists(db);
        run("sqlite3", db.toString(), ".read " + DIR.resolve("catalog.sql"));
        Path keys = RUN.resolve("keystore.p12");
        if (!Files.exists(keys)) makeCertificate(keys);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        http.createContext("/assorti.db", ex -> send(ex, 200, Files.readAllBytes(db)));
        http.createContext("/uploads/admin/", ex -> {
            Path file = IMAGES.resolve(ex.getRequestURI().getPath().substring("/uploads/admin/".length())).normalize();
            if (file.startsWith(IMAGES) && Files.isRegularFile(file)) send(ex, 200, Files.readAllBytes(file));
            else send(ex, 404, new byte[0]);
        });

        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keys)));
        https.createContext("/sync/order", ex -> {
            if (!"POST".equals(ex.getRequestMethod())) {
                send(ex, 405, new byte[0]);
                return;
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (body.contains("\"orderProducts\":\"\"")) {
                send(ex, 400, new byte[0]);
                return;
            }
            System.out.println("order: " + body);
            Files.write(RUN.resolve("orders.txt"), (body + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            send(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
        });

        http.start();
        https.start();
        System.out.println("stand-ins listening on 127.0.0.1:80 and 127.0.0.1:443");
    }

    static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    // A self-signed certificate for orders.example, and a trust store holding it for the tests.
    static void makeCertificate(Path keys) throws Exception {
        String pass = new String(PASSWORD);
        Path cert = RUN.resolve("orders.crt");
        run("keytool", "-genkeypair", "-alias", "orders", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=orders.example", "-ext", "SAN=dns:orders.example",
                "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", pass);
        run("keytool", "-exportcert", "-alias", "orders", "-keystore", keys.toString(), "-storepass", pass,
                "-file", cert.toString());
        Files.deleteIfExists(RUN.resolve("truststore.p12"));
        run("keytool", "-importcert", "-noprompt", "-alias", "orders", "-file", cert.toString(),
                "-storetype", "PKCS12", "-keystore", RUN.resolve("truststore.p12").toString(), "-storepass", pass);
    }

    static SSLContext sslContext(Path keys) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) throw new IllegalStateException("failed: " + String.join(" ", command));
    }
}

// Stand-in for Discord's webhook endpoint, which can't be reached from here: an HTTPS receiver on
// localhost with the self-signed certificate stubs/localhost.p12. It prints the title, description,
// colour and footer of each embed it receives and answers 204 (see README).
package standin;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class DiscordReceiver {

    private static final char[] PASSWORD = "changeit".toCharArray();

    private DiscordReceiver() {}

    /** java standin.DiscordReceiver [port]: listens on https://localhost:port/ (8443 by default). */
    public static void main(String[] args) throws Exception {
        HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443, System.out);
        System.out.println("Discord stand-in on https://localhost:" + server.getAddress().getPort() + "/webhook");
    }

    /** Starts the receiver on the loopback port (0 picks a free one). */
    public static HttpsServer start(int port, PrintStream out) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/localhost.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (JsonElement e : JsonParser.parseString(body).getAsJsonObject().getAsJsonArray("embeds")) {
                JsonObject embed = e.getAsJsonObject();
                out.println("[Discord] " + embed.get("title").getAsString()
                        + " | " + embed.get("description").getAsString()
                        + " | #" + String.format("%06X", embed.get("color").getAsInt())
                        + " | " + embed.getAsJsonObject("footer").get("text").getAsString());
            }
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        return server;
    }
}

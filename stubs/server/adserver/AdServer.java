// Stand-in for the ad network's config server (https://ads.example/handler/3/1/get):
// serves the banner config JSON from a local file, using only the JDK's HTTP server.
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/** Answers POST and GET on /handler/3/1/get with the content of the config file. */
public final class AdServer {
	public static final String PATH = "/handler/3/1/get";

	private AdServer() {}

	public static HttpServer start(int port, final Path configFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					String method = exchange.getRequestMethod();
					if (!"POST".equalsIgnoreCase(method) && !"GET".equalsIgnoreCase(method)) {
						exchange.sendResponseHeaders(405, -1);
						return;
					}
					// Drain the request body (the app posts form parameters).
					byte[] buf = new byte[4096];
					while (exchange.getRequestBody().read(buf) != -1) {
						// ignored
					}
					byte[] body;
					try {
						body = Files.readAllBytes(configFile);
					} catch (IOException e) {
						exchange.sendResponseHeaders(500, -1);
						return;
					}
					exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} finally {
					exchange.close();
				}
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		Path config = Paths.get(args.length > 1 ? args[1] : "stubs/server/adserver/config.json");
		start(port, config);
		System.out.println("AdServer listening on http://127.0.0.1:" + port + PATH + " serving " + config.toAbsolutePath());
	}
}

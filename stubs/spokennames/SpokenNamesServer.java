// Stands in for the server of spoken names, which cannot be had here: serves the files of a folder
// over HTTP on this machine, e.g. <folder>/de/l_cat.wav as http://localhost:8765/de/l_cat.wav.
package spokennames;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

public class SpokenNamesServer {

	/**
	 * Port 0 takes a free port (see getAddress()). Paths leading out of the folder get 404.
	 */
	public static HttpServer start(File folder, int port) throws IOException {
		final Path root = folder.toPath().toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] body = null;
			try {
				Path file = root.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if ("GET".equals(exchange.getRequestMethod()) && file.startsWith(root) && Files.isRegularFile(file))
					body = Files.readAllBytes(file);
			} catch (RuntimeException e) {
				body = null;
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 1) {
			System.err.println("usage: SpokenNamesServer <folder> [port, default 8765]");
			System.exit(2);
		}
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		start(new File(args[0]), port);
		System.out.println("Serving " + args[0] + " at http://localhost:" + port + "/");
	}
}

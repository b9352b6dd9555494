package com.syverio.host;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Serves the backend stand-in's documents (stubs/backend) on 127.0.0.1 at the port of the app's
 * backend setting, as a plain static file server. Another port (system property alarmrun.port,
 * so that test runs can go side by side) is set as the app's backend and in the documents' links.
 */
public final class Backend {
	public static final int PORT = Integer.getInteger("alarmrun.port", 8765);
	private static HttpServer server;

	public static synchronized void start() throws Exception {
		if (server != null) {
			return;
		}
		final File root = new File("stubs/backend");
		System.setProperty("alarmrun.backend", "http://127.0.0.1:" + PORT);
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		} catch (java.net.BindException running) {
			return; // started already in this JVM by another Robolectric sandbox's copy of this class
		}
		server.createContext("/", exchange -> {
			File file = new File(root, exchange.getRequestURI().getPath());
			boolean found = file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath());
			byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
			if (found && !file.getName().endsWith(".png")) {
				body = new String(body, "UTF-8").replace("127.0.0.1:8765", "127.0.0.1:" + PORT).getBytes("UTF-8");
			}
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}
}

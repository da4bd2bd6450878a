/*
 * Stand-in for the publisher's back end, which can't be had here. A small HTTP server on
 * 127.0.0.1: GET of a path answers the file at that path under the data folder (404 when there is
 * none); POST stores the body as the file at its path and answers 200.
 * Run: StubBackend <data folder> <port>
 */
package com.privotec.publishingsdk.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StubBackend {
	private HttpServer mServer;

	public StubBackend(final File dataDir, int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(dataDir, exchange.getRequestURI().getPath());
				if ("POST".equals(exchange.getRequestMethod())) {
					file.getParentFile().mkdirs();
					Files.copy(exchange.getRequestBody(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
					exchange.sendResponseHeaders(200, -1);
				} else if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream output = exchange.getResponseBody();
					output.write(body);
					output.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		mServer.start();
	}

	/** The domain to hand to the SDK, such as 127.0.0.1:8080. */
	public String getDomain() {
		return "127.0.0.1:" + mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		StubBackend backend = new StubBackend(new File(args[0]), Integer.parseInt(args[1]));
		System.out.println("back end on " + backend.getDomain());
	}
}

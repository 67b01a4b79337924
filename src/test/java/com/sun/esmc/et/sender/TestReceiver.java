package com.sun.esmc.et.sender;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * A station receiver for the tests: keeps the body of every POST to /ETMessage/ and answers code.
 */
public class TestReceiver {
	private HttpServer server;
	private Vector messages = new Vector();
	int code = 200;

	public TestReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), port), 0);
		server.createContext("/ETMessage/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				InputStream in = exchange.getRequestBody();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int n;
				while ((n = in.read(buf)) != -1) {
					body.write(buf, 0, n);
				}
				if (exchange.getRequestMethod().equals("POST")
						&& exchange.getRequestURI().getPath().equals("/ETMessage/")) {
					synchronized (messages) {
						messages.addElement(body.toString());
						messages.notifyAll();
					}
				}
				exchange.sendResponseHeaders(code, -1);
				exchange.close();
			}
		});
		server.start();
	}

	public static int freePort() throws IOException {
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		return port;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * Waits up to the given time for count messages and returns what came.
	 */
	public Vector waitFor(int count, long millis) throws InterruptedException {
		return waitFor("", count, millis);
	}

	/**
	 * Waits up to the given time for count messages that hold the given text and returns those.
	 */
	public Vector waitFor(String part, int count, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		synchronized (messages) {
			for (;;) {
				Vector found = new Vector();
				for (int i = 0; i < messages.size(); i++) {
					if (((String) messages.elementAt(i)).indexOf(part) >= 0) {
						found.addElement(messages.elementAt(i));
					}
				}
				long left = end - System.currentTimeMillis();
				if (found.size() >= count || left <= 0) {
					return found;
				}
				messages.wait(left);
			}
		}
	}

	public void stop() {
		server.stop(0);
	}
}

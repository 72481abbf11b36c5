/*
 * Tests SlackClient against a loopback HTTP server that records each request body and replies with
 * the status, content type and body held in the fields. The server gets a free port before each
 * test and stops after it. The send helper sets the reply fields, then opens and closes a client
 * around one message.
 */
package org.gardelin.slack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SlackClientTest {
	private HttpServer server;
	private String url;
	private int status;
	private String contentType;
	private String reply;
	/**
	 * The server's handler thread writes this field and the test thread reads it, so it is
	 * volatile; it stays null until a request arrives.
	 */
	private volatile String received;

	@Before
	public void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/hook", exchange -> {
			final ByteArrayOutputStream body = new ByteArrayOutputStream();
			final InputStream in = exchange.getRequestBody();
			for (int b; (b = in.read()) >= 0;) {
				body.write(b);
			}
			received = new String(body.toByteArray(), StandardCharsets.UTF_8);
			final byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			if (contentType != null) {
				exchange.getResponseHeaders().set("Content-Type", contentType);
			}
			// For the empty 404 reply a length of 0 makes HttpServer use chunked encoding, and
			// closing the stream ends the body.
			exchange.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/hook";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	private boolean send(int status, String contentType, String reply, String url) throws Exception {
		this.status = status;
		this.contentType = contentType;
		this.reply = reply;
		try (SlackClient client = new SlackClient(url)) {
			return client.sendMessage(MessagePayload.newInstance("hi"));
		}
	}

	@Test
	public void sendingPostsThePayloadAsJson() throws Exception {
		status = 200;
		contentType = "text/plain";
		reply = "ok";
		try (SlackClient client = new SlackClient(url)) {
			assertTrue(client.sendMessage(MessagePayload.newInstanceWithIconEmoji("bot", ":ghost:", "#dev", "hello")));
			// Unset fields are written as null rather than left out, in the fixed order username,
			// icon_url, icon_emoji, channel, text.
			assertEquals("{\"username\":\"bot\",\"icon_url\":null,\"icon_emoji\":\":ghost:\",\"channel\":\"#dev\",\"text\":\"hello\"}", received);
			assertTrue(client.sendMessage(MessagePayload.newInstanceWithIconUrl("bot", "http://x/i.png", null, "hey")));
			assertEquals("{\"username\":\"bot\",\"icon_url\":\"http://x/i.png\",\"icon_emoji\":null,\"channel\":null,\"text\":\"hey\"}", received);
		}
	}

	@Test
	public void rejectionsReturnFalse() throws Exception {
		assertFalse(send(401, "text/plain", "invalid_token", url));
		assertFalse(send(500, "text/plain", "ok", url));
		// A 200 status alone is not enough, because a plain-text body other than ok also counts as
		// a rejection.
		assertFalse(send(200, "text/plain", "no_text", url));
		assertFalse(send(404, null, "", url));
		// Nothing is expected to listen on port 1, so the failed connection must give false rather
		// than an exception.
		assertFalse(send(200, "text/plain", "ok", "http://127.0.0.1:1/hook"));
	}

	@Test
	public void jsonRepliesAreRead() throws Exception {
		assertTrue(send(200, "application/json", "{\"ok\":true,\"warning\":\"x\"}", url));
		// For a JSON reply the ok field decides even under status 200.
		assertFalse(send(200, "application/json", "{\"ok\":false,\"error\":\"channel_not_found\"}", url));
	}

	@Test
	public void closedClientSendsNothing() throws Exception {
		final SlackClient client = new SlackClient(url);
		client.close();
		assertFalse(client.sendMessage(MessagePayload.newInstance("hi")));
		assertNull(received);
	}
}

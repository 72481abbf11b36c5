// A stand-in for Slack's incoming-webhook server, for running the library here; not Slack itself.
// Run: java -cp CP stubs/SlackWebhookStub.java PORT HOOK_PATH [--json]
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SlackWebhookStub {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void main(String[] args) throws IOException {
		final String hookPath = args[1];
		final boolean json = args.length > 2 && "--json".equals(args[2]);
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			if (!exchange.getRequestURI().getPath().equals(hookPath)) {
				reply(exchange, 401, "text/plain", "invalid_token");
				return;
			}
			final String error = check(exchange.getRequestBody().readAllBytes());
			if (json) {
				reply(exchange, 200, "application/json", error == null ? "{\"ok\":true}" : "{\"ok\":false,\"error\":\"" + error + "\"}");
			} else {
				reply(exchange, error == null ? 200 : 400, "text/plain", error == null ? "ok" : error);
			}
		});
		server.start();
		System.out.println("Webhook stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + hookPath);
	}

	/** Returns the error word for a rejected message, or null after printing an accepted one. */
	private static String check(byte[] body) {
		final JsonNode message;
		try {
			message = MAPPER.readTree(body);
		} catch (IOException e) {
			return "invalid_payload";
		}
		if (message == null || !message.isObject()) {
			return "invalid_payload";
		}
		final JsonNode text = message.path("text");
		// Only a non-blank text field passes this check, while Slack also accepts messages that
		// carry blocks or attachments instead of text.
		if (!text.isTextual() || text.asText().trim().isEmpty()) {
			return "no_text";
		}
		final String icon = message.hasNonNull("icon_url") ? field(message, "icon_url") : field(message, "icon_emoji");
		System.out.println("channel=" + field(message, "channel") + " username=" + field(message, "username")
				+ " icon=" + icon + " text=" + text.asText());
		// Accepted messages are only printed to standard output, whereas Slack posts them to a
		// channel.
		return null;
	}

	private static String field(JsonNode message, String name) {
		return message.hasNonNull(name) ? message.get(name).asText() : "-";
	}

	private static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		final byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}

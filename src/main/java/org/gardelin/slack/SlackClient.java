/*
 * Posts message payloads to one fixed webhook URL and reports success as a boolean. The
 * constructor opens an AsyncHttpClient, which close releases. sendMessage serialises the payload
 * with the shared Jackson mapper and waits for the reply. It accepts either a JSON body whose ok
 * is true or a text or HTML body of exactly "ok".
 */
package org.gardelin.slack;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.gardelin.httpclient.AsyncHttpClient;

public class SlackClient implements Closeable {
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper(new JsonFactory());
	private final AsyncHttpClient client;
	private final String webhookUrl;
	
	public SlackClient(String webhookUrl) {
		try {
			this.client = AsyncHttpClient.newInstance();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		
		this.webhookUrl = webhookUrl;
	}
	
	public boolean sendMessage(MessagePayload payload) {
		try {
			final HttpPost request = new HttpPost(webhookUrl);
			request.setEntity(new StringEntity(OBJECT_MAPPER.writeValueAsString(payload), ContentType.APPLICATION_JSON));
			// No callback is given, and get blocks until the response arrives, so each send is
			// synchronous even though the client is asynchronous.
			final Future<HttpResponse> future = client.execute(request, null);
			final HttpResponse resp = future.get();
			
			final StatusLine status = resp.getStatusLine();
			final HttpEntity entity = resp.getEntity();
			// This is empty when the entity or its Content-Type header is missing, so neither
			// indexOf check below matches and the reply is rejected.
			final String contentType = (entity != null && entity.getContentType() != null) ? entity.getContentType().getValue() : "";
			if (status.getStatusCode() == 401) {
				throw new IOException("Unauthorized.");
			} else if (status.getStatusCode() != 200) {
				throw new IOException(String.format("%d response received from server", status.getStatusCode()));
			}
			
			final String content = EntityUtils.toString(entity);

			// Accept either a JSON response or a plain "ok" text response.
			
			if (contentType.indexOf("application/json") >= 0) {
				final MessageResponse msgResp = OBJECT_MAPPER.readValue(content, MessageResponse.class);
				if (msgResp.ok) {
					return true;
				} else {
					throw new IOException(
							(msgResp.error != null && !"".equals(msgResp.error.trim()))
							? msgResp.error
							: "UNKNOW_ERROR");
				}
			} else if ((contentType.indexOf("text/plain") >= 0 || contentType.indexOf("text/html") >= 0) && "ok".equalsIgnoreCase(content)) {
				// The body must equal ok apart from case, so "ok" followed by a newline falls
				// through to the error branch.
				return true;
			} else {
				throw new IOException(String.format("Expecting a text or json response, but actually got a %s reponse with content: %s",
						contentType,
						content));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag that was cleared when the exception was thrown, so
			// callers can still see it.
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		
		// Every status, body or transport failure ends here after its stack trace is printed.
		return false;
	}

	@Override
	public void close() throws IOException {
		this.client.close();
	}
}

/*
 * Wraps one Apache asynchronous HTTP client with default settings that is already started when
 * newInstance returns it, so callers can submit requests at once and close it when done. The
 * constructor is private, so newInstance is the only way to get one.
 */
package org.gardelin.httpclient;

import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.concurrent.FutureCallback;
import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;
import org.apache.http.impl.nio.client.HttpAsyncClients;

/**
 * The project's asynchronous HTTP client: a started httpasyncclient that sends requests until
 * it is closed.
 */
public class AsyncHttpClient implements Closeable {
	private final CloseableHttpAsyncClient client;
	
	private AsyncHttpClient(CloseableHttpAsyncClient client) {
		this.client = client;
	}
	
	public static AsyncHttpClient newInstance() throws IOException {
		final CloseableHttpAsyncClient client = HttpAsyncClients.createDefault();
		// Must run before any execute, because an async client that has not been started rejects
		// requests.
		client.start();
		return new AsyncHttpClient(client);
	}
	
	/**
	 * Returns without waiting; the response or failure reaches both the callback and the returned
	 * Future.
	 */
	public Future<HttpResponse> execute(HttpUriRequest request, FutureCallback<HttpResponse> callback) {
		return client.execute(request, callback);
	}

	@Override
	public void close() throws IOException {
		client.close();
	}
}

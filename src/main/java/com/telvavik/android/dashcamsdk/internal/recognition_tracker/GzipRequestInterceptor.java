/*
 * OkHttp interceptor that gzip-compresses outgoing request bodies while they are being sent.
 * Requests with no body, or with a Content-Encoding header already present, pass through
 * unchanged. Any other request gets "Content-Encoding: gzip" and a wrapping body whose writeTo
 * streams the original body through a GzipSink and logs the time taken.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.welrenix.Logger2;

import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

import java.io.IOException;

class GzipRequestInterceptor implements Interceptor {
	private static final String TAG = "GzipRequestInterceptor";

	private RequestBody createGzipBody(RequestBody body, String requestId) {
		return new RequestBody() {

			@Override
			public void writeTo(BufferedSink sink) throws IOException {
				Logger2.debug("GzipRequestBody", requestId + "Compressing request body");
				long startNanos = System.nanoTime();
				// Closing the gzip sink finishes compression and writes the gzip trailer; without
				// the close the server would receive an incomplete stream.
				BufferedSink gzipSink = Okio.buffer(new GzipSink(sink));
				body.writeTo(gzipSink);
				gzipSink.close();
				long diffNanos = System.nanoTime() - startNanos;
				Logger2.debug("GzipRequestBody", requestId + "Request body compressed in " + (diffNanos / 1000000) + " ms");
			}

			@Override
			public MediaType contentType() {
				return body.contentType();
			}

			@Override
			public long contentLength() {
				// -1 marks the length as unknown, because the compressed size is known only after
				// writing.
				return -1L;
			}
		};
	}

	@Override
	public Response intercept(Interceptor.Chain chain) throws IOException {
		Request originalRequest = chain.request();
		// A missing Request-ID header yields "requestId: null; " in the log prefix.
		String requestId = "requestId: " + originalRequest.header("Request-ID") + "; ";
		Logger2.debug(TAG, requestId + "intercept()");
		// Leaving already-encoded bodies alone keeps a body from being compressed twice or
		// mislabelled.
		if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
			if (originalRequest.body() == null) {
				Logger2.debug(TAG, requestId + "Request body is null, will not handle this");
			} else {
				Logger2.debug(TAG, requestId + "Content-Encoding is already set, will not handle this");
			}
			return chain.proceed(originalRequest);
		}
		Logger2.debug(TAG, requestId + "Wrapping request body");
		Request compressedRequest = originalRequest.newBuilder()
				.header("Content-Encoding", "gzip")
				.method(originalRequest.method(), createGzipBody(originalRequest.body(), requestId))
				.build();
		return chain.proceed(compressedRequest);
	}
}

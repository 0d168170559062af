/*
 * Splits recognition results from an iterator into batches and posts each batch to the upload URL
 * as a multipart form through OkHttp. It also counts how each batch ended and reports those counts
 * to a StatsListener. run() creates a Handler on its own thread, so that thread needs a Looper.
 * UploadCallback moves each OkHttp callback from the network thread back onto that handler, where
 * the counters and activeCalls are updated. activeCalls holds every call still in flight, and
 * stats are reported again once it becomes empty. cancel() and the loop in run() share a lock, so
 * no batch is submitted after the cancel flag has been set.
 */
package com.telvavik.android.dashcamsdk.internal.recognition_tracker;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import files.FileUtils;
import app.welrenix.Logger2;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

class ResultsUploader implements Runnable {

    /**
     * Content type of each result's metadata part, which is sent as a file body.
     */
    private static final MediaType XML_MEDIA_TYPE = MediaType.get("text/xml");

    /**
     * Receives the cumulative counters, not per-batch deltas; failed results also show up in
     * retryCount or rejectedCount, depending on how they failed.
     */
    public interface StatsListener {
        void onStats(int totalCount, int uploadResultCount, int errorCount, int retryCount, int rejectedCount);
    }

    /**
     * Written under lock by cancel() and read under the same lock in run() before each batch is
     * submitted.
     */
    private volatile boolean cancelled;
    private final TrackerParameters uploadConfig;
    /**
     * Consumed once, by run(), on the handler's thread.
     */
    private final Iterator<RecognitionResult> results;
    private final OkHttpClient httpClient;
    /**
     * Maps each enqueued call to the results it carries. An entry is removed when its callback is
     * handled, and an empty map means no upload is pending.
     */
    private final Map<Call, List<RecognitionResult>> activeCalls = new HashMap<>();
    private final StatsListener listener;
    private final Context context;
    private final Gson gson = new GsonBuilder().registerTypeAdapterFactory(CustomGsonTypeAdapterFactory.create()).create();
    private final Object lock = new Object();
    /**
     * Set at the start of run(); UploadCallback posts to it, so it must exist before any call is
     * enqueued.
     */
    Handler handler;

    /**
     * Grows by the batch size when a batch is submitted, whether or not the upload later succeeds.
     */
    private int totalCount;
    private int uploadedCount;  // successfully uploaded
    private int failedCount;    // failed to upload
    /**
     * Results worth sending again: empty, unparsable or non-zero-status replies and non-2xx
     * responses. Network failures add only to failedCount.
     */
    private int retryCount;
    private int rejectedCount; // rejected by the server

    ResultsUploader(Context context, OkHttpClient httpClient, TrackerParameters uploadConfig, Iterator<RecognitionResult> results, StatsListener listener) {
        // The application context is kept instead of the caller's, so a short-lived context is not
        // retained.
        this.context = context.getApplicationContext();
        this.httpClient = httpClient;
        this.uploadConfig = uploadConfig;
        this.results = results;
        this.listener = listener;
    }

    /**
     * Reports only once every in-flight call has been handled.
     */
    private void notifyIfIdle() {
        if(activeCalls.isEmpty()) {
            reportStats();
        }
    }

    /**
     * Parts are numbered from 1. For a batch of two results, the parts are id1, metadata1, file1,
     * id2, metadata2, file2, so the server pairs them by suffix.
     */
    private RequestBody buildRequestBody(List<RecognitionResult> batch) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for(int i = 0; i < batch.size(); i++) {
            String idx = String.valueOf(i + 1);

            RecognitionResult result = batch.get(i);

            builder.addFormDataPart("id" + idx, result.identifier());

            builder.addFormDataPart("metadata" + idx, null, RequestBody.create(result.metadata(), XML_MEDIA_TYPE));

            String extension = FileUtils.getExtension(result.image().getName());

            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

            // Extensions that Android does not map to a MIME type fall back to JPEG; for example,
            // "a.xyz" is sent as file1.xyz with type image/jpeg.
            if(mimeType == null)
                mimeType = "image/jpeg";

            String imageName = "file" + idx;

            builder.addFormDataPart(imageName, imageName + "." + extension, RequestBody.create(result.image(), MediaType.get(mimeType)));
        }

        return builder.build();
    }

    private Headers buildHeaders() {
        Headers.Builder requestHeadersBuilder = new Headers.Builder();
        requestHeadersBuilder.add("uid", uploadConfig.trackerId());
        requestHeadersBuilder.add("did", uploadConfig.deviceId());
        requestHeadersBuilder.add("Application-Id", context.getPackageName());
        requestHeadersBuilder.add("Application-Version", uploadConfig.applicationVersion());
        requestHeadersBuilder.add("Recognizer-Version", uploadConfig.recognizerVersion());
        // A fresh UUID per request lets UploadCallback and LoggingInterceptor match log lines to
        // one upload.
        requestHeadersBuilder.add("Request-ID", UUID.randomUUID().toString());

        return requestHeadersBuilder.build();
    }

    /**
     * Both files are removed only after the server accepts the result; a failed delete is logged
     * and nothing more.
     */
    private void deleteResultFiles(RecognitionResult result) {
        deleteFile(result.metadata());

        deleteFile(result.image());

    }

    private void deleteFile(File file) {
        boolean success = file.delete();

        if(!success) {
            Logger2.info("ResultsUploader", "Failed to delete " + file.getPath());
        }
    }

    /**
     * An empty body, a non-zero status or a parse error counts the whole batch as failed and
     * retryable. Otherwise each result is judged on its own: for a batch of 3 with one id in
     * failedIdentifiers, uploadedCount rises by 2, while failedCount and rejectedCount each rise
     * by 1.
     */
    private void handleResponse(Response response, List<RecognitionResult> batch) {
        try {
            ResponseBody body = response.body();

            // Gson returns null here when the body holds no JSON at all, which the next check
            // handles.
            UploadResultsResponse uploadResultsResponse = gson.fromJson(body.charStream(), UploadResultsResponse.class);

            if(uploadResultsResponse == null) {
                Logger2.info("ResultsUploader", "Response body is empty");

                failedCount += batch.size();

                retryCount += batch.size();

                reportStats();

                return;

            }

            if(uploadResultsResponse.status() != 0) {
                Logger2.info("ResultsUploader", "Received response with non-zero status: " + uploadResultsResponse.status());

                failedCount += batch.size();

                retryCount += batch.size();

                reportStats();

                return;
            }

            Set<String> failedIds = uploadResultsResponse.failedIdentifiers();

            for(RecognitionResult result : batch) {
                if(!failedIds.contains(result.identifier())) {
                    ++uploadedCount;

                    // Rejected results keep their files; only accepted ones are deleted from disk.
                    deleteResultFiles(result);
                } else {
                    ++failedCount;
                    ++rejectedCount;
                }
            }

            // Reports after every parsed response, even while other calls are still in flight.
            reportStats();

        } catch (JsonIOException | JsonSyntaxException e) {
            Logger2.info("ResultsUploader", "Failed to deserialize response: " + e);

            failedCount += batch.size();

            retryCount += batch.size();

            reportStats();
        }
    }

    /**
     * Runs on the handler thread. The batch is counted as failed but not as retryable, and an
     * unknown call changes no counter.
     */
    final void onUploadFailed(Call call, IOException e) {
        Logger2.error("ResultsUploader", "onUploadFailed", e);

        List<RecognitionResult> batch = activeCalls.remove(call);

        if(batch != null) {
            failedCount += batch.size();

        } else {
            Logger2.verbose("ResultsUploader", "[onUploadFailed] Couldn't find the call in the list of active calls");

        }

        notifyIfIdle();
    }

    /**
     * Called for any HTTP response, so non-2xx status codes are handled here too. In that case the
     * whole batch is marked failed and retryable, and the body text is logged.
     */
    final void onUploadSucceeded(Call call, Response response) {
        List<RecognitionResult> batch = activeCalls.remove(call);

        if(batch != null) {
            if (response.isSuccessful()) {
                handleResponse(response, batch);
            } else {
                failedCount += batch.size();

                retryCount += batch.size();

                String responseStr = null;

                if(response.body() != null) {
                    try {
                        responseStr = response.body().string();
                    } catch (IOException e) {
                        Logger2.error("ResultsUploader", "Failed to get response body", e);
                    }
                }

                Logger2.info("ResultsUploader", "response.isSuccessful() == false; response: " + responseStr);
            }
        } else {
            Logger2.verbose("ResultsUploader", "Got onUploadSucceeded callback for an unknown upload");

        }

        // The buffered response is closed on every path, including the one for an unknown call.
        response.close();

        notifyIfIdle();
    }

    private void reportStats() {
        listener.onStats(totalCount, uploadedCount, failedCount, retryCount, rejectedCount);
    }

    /**
     * Enqueues asynchronously and returns at once; the callback gets the request so it can log its
     * Request-ID.
     */
    private Call executeCall(Request request) {
        Call call = httpClient.newCall(request);

        call.enqueue(new UploadCallback(this, request));

        return call;
    }

    private void uploadBatch(List<RecognitionResult> batch) {
        Logger2.debug("ResultsUploader", String.format("Recognition Request. Creating upload request with %d results", batch.size()));

        totalCount += batch.size();

        Request request = new Request.Builder()
                .url(uploadConfig.uploadUrl())
                .headers(buildHeaders())
                .post(buildRequestBody(batch))
                .build();

        Logger2.debug("ResultsUploader", "Recognition Request. requestId: " + request.header("Request-ID"));

        Logger2.debug("ResultsUploader", "Recognition Request. mTotalCount: " + totalCount);

        final Call call = executeCall(request);

        // The call is registered only after it has been enqueued; its callback reaches
        // onUploadSucceeded or onUploadFailed through the handler.
        activeCalls.put(call, batch);
    }

    /**
     * Holding the lock means a batch in run() is either fully submitted before the flag is set or
     * skipped after it. cancelAll() cancels every queued and running call on the client's
     * dispatcher, not only this uploader's.
     */
    public void cancel() {
        synchronized (lock) {
            cancelled = true;

            // Cancel everything we can
            httpClient.dispatcher().cancelAll();
        }
    }

    @Override
    public void run() {
        // The no-argument Handler binds to the current thread's Looper and throws if that thread
        // has none.
        handler = new Handler();

        List<RecognitionResult> batch = new ArrayList<>();

        while(results.hasNext()) {

            RecognitionResult result = results.next();

            Logger2.debug("ResultsUploader", "Queueing recognition result " + result.identifier());

            batch.add(result);

            // A batch is sent when it is full or the iterator is exhausted; with a batch size of
            // 10 and 23 results, the batches are 10, 10 and 3.
            if(results.hasNext() && batch.size() < uploadConfig.uploadBatchSize()) {
                // The batch is not full yet and there are more results to upload
                continue;
            }

            // Once cancelled, the batch is neither sent nor replaced, and the loop keeps draining
            // the iterator without uploading.
            synchronized (lock) {
                if (!cancelled) {
                    uploadBatch(batch);

                    // Create a new batch
                    batch = new ArrayList<>();
                }
            }
            
            if(!results.hasNext())
                Logger2.warn("ResultsUploader", "No more recognition results to upload, exiting...");
        }

        // We get here once the results are depleted
        notifyIfIdle();
    }

    /**
     * Static and holding an explicit reference to its uploader, so each OkHttp callback can be
     * forwarded to that uploader's handler.
     */
    static class UploadCallback implements Callback {
        final ResultsUploader outer;
        final Request request;

        UploadCallback(ResultsUploader outer, Request request) {
            this.outer = outer;
            this.request = request;
        }

        // Called when a response is received; handled on the uploader's handler thread
        @Override
        public void onResponse(Call call, Response response) {
            Logger2.warn("ResultsUploader", "onResponse requestId: " + request.header("Request-ID") + ", " + response);

            // The body is read here and the network response released, so nothing stays open
            // if the handler's looper quits before the posted callback runs.
            final Response buffered;
            try {
                ResponseBody body = response.body();
                // The copy keeps the status and headers but holds the body in memory. A read error
                // goes through onFailure instead, so the batch is counted as failed.
                buffered = response.newBuilder().body(ResponseBody.create(body.bytes(), body.contentType())).build();
            } catch (IOException e) {
                onFailure(call, e);
                return;
            } finally {
                response.close();
            }

            // The buffered copy stays open until onUploadSucceeded closes it on the handler
            // thread.
            outer.handler.post(() -> outer.onUploadSucceeded(call, buffered));
        }

        // Called when the request fails; handled on the uploader's handler thread
        @Override
        public void onFailure(Call call, IOException e) {
            Logger2.error("ResultsUploader", "onFailure requestId: " + request.header("Request-ID"), e);

            // The exception is handed over unchanged and logged a second time by onUploadFailed.
            outer.handler.post(() -> outer.onUploadFailed(call, e));
        }
    }

    static class LoggingInterceptor implements Interceptor {

        // Logs each outgoing request and the code of its response
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();

            Logger2.debug("ResultsUploader", String.format("--> Sending request; requestId: %s; URL: %s", request.header("Request-ID"),
                    request.url()));

            // An IOException from proceed propagates to the caller, so a failed request gets no
            // "Received" log line.
            Response response = chain.proceed(request);

            Logger2.debug("ResultsUploader", String.format("<-- Received response; requestId: %s; code: %d", request.header("Request-ID"), response.code()));

            return response;
        }
    }

}

/*
 * Runs each request through BookingOperations on a background thread pool and delivers the outcome
 * on the main thread through the caller's callback. Each request gets one callback call: finished
 * on success, communication error for a BookingException, custom error for anything else. As a
 * singleton, it shares one pool and one main-thread handler among all callers.
 */
package com.valmelia.booking.lib.network.datadroid.requestmanager;

import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.valmelia.booking.lib.exception.BookingException;
import com.valmelia.booking.lib.network.datadroid.booking.BookingOperations;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs requests off the main thread and answers on it.
 */
@Singleton
public class RequestManager {

    /**
     * Hears how a request ended.
     */
    public interface RequestCallback {
        void onRequestFinished(Request request, Bundle resultData);

        /**
         * The service refused the request, or could not be reached.
         */
        void onRequestCommunicationError(Request request, BookingException ex);

        /**
         * Anything unexpected.
         */
        void onRequestCustomError(Request request, Throwable throwable);
    }

    /**
     * A cached pool starts threads as needed, so concurrent requests run in parallel and their
     * callbacks arrive in the order the requests finish.
     */
    private final Executor executor = Executors.newCachedThreadPool();
    /**
     * Bound to the main looper, so callbacks run on the main thread and may touch the UI.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Passed as the Context to BookingOperations, which needs it for the local broadcast.
     */
    @Inject
    private Application application;

    public void execute(final Request request, final RequestCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bundle result = null;
                Exception error = null;
                try {
                    result = BookingOperations.execute(application, request);
                } catch (Exception e) {
                    error = e;
                }
                final Bundle resultData = result;
                // Final copies let the main-thread runnable read the outcome.
                final Exception exception = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exception == null) {
                            callback.onRequestFinished(request, resultData);
                        } else if (exception instanceof BookingException) {
                            callback.onRequestCommunicationError(request, (BookingException) exception);
                        } else {
                            callback.onRequestCustomError(request, exception);
                        }
                    }
                });
            }
        });
    }
}

/*
 * Shares one lazily created Volley queue across the app. Each added request is remembered until
 * the main thread finishes its current message. cancelPendingRequests cancels every queued request
 * except those, so a screen can drop stale loads without losing the one it just started.
 */
package id.co.dravavel.myindomobilnissan.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's one Volley request queue.
 */
public class VolleySingleton {
    private static VolleySingleton instance;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Requests queued during the current main-thread pass; cancelPendingRequests spares them. */
    private final Set<Request<?>> justQueued = Collections.newSetFromMap(new IdentityHashMap<Request<?>, Boolean>());
    private RequestQueue requestQueue;

    private VolleySingleton(Context context) {
        // Keeps the application context rather than the caller's, so the singleton does not hold
        // on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingleton(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(final Request<T> request) {
        justQueued.add(request);
        // The posted task runs only after the code now on the main thread returns, and that marks
        // the end of the pass.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                justQueued.remove(request);
            }
        });
        getRequestQueue().add(request);
    }

    public <T> void add(Request<T> request) {
        addToRequestQueue(request);
    }

    /**
     * Cancels the requests that earlier loads left pending. A request queued in the same pass, just
     * before this call, still goes through.
     */
    public void cancelPendingRequests() {
        getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Membership is by identity, so a request is spared only if it is the very object
                // queued in this pass.
                return !justQueued.contains(request);
            }
        });
    }

    public void clearCache() {
        getRequestQueue().getCache().clear();
    }
}

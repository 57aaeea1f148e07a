/*
 * Stand-in for Volley's RequestQueue: add(request) runs the request on a worker thread; its reply or
 * error reaches the listeners on the main looper.
 */
package com.android.volley;

public class RequestQueue {

    public void add(Request<?> request) {
        Thread worker = new Thread(request::perform, "volley-worker");
        worker.setDaemon(true);
        worker.start();
    }
}

/*
 * Stand-in for Volley's RequestQueue: a(request) runs the request on a worker thread; its reply or
 * error reaches the listeners on the main looper.
 */
package j1;

import com.android.volley.Request;

public class o_2 {

    public void a(Request<?> request) {
        Thread worker = new Thread(request::perform, "volley-worker");
        worker.setDaemon(true);
        worker.start();
    }
}

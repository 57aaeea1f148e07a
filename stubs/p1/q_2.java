/*
 * Stand-in for Glide's GlideException: why an image load failed.
 */
package p1;

public class q_2 extends Exception {

    public q_2(String message) {
        super(message);
    }
}

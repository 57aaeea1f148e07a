/*
 * Stand-in for Glide's RequestListener: a(...) when the load failed, b(...) when the image is ready.
 * Returning true means the listener handled it and the view is left alone.
 */
package f2;

public interface f_2<R> {

    boolean a(p1.q_2 e, Object model, g2.h_2<R> target, boolean isFirstResource);

    boolean b(R resource, Object model, g2.h_2<R> target, n1.a_2 dataSource, boolean isFirstResource);
}

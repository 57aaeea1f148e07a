/*
 * Stand-in for Glide's Target: where an image goes (the code only passes it through).
 */
package g2;

public interface h_2<R> {
}

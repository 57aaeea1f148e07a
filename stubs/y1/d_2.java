/*
 * Stand-in for Glide's DrawableTransitionOptions; i() is the cross-fade (here the image is set directly).
 */
package y1;

public class d_2 {

    public static d_2 i() {
        return new d_2();
    }
}

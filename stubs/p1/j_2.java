/*
 * Stand-in for Glide's DiskCacheStrategy (b is the one the code picks; nothing is cached here).
 */
package p1;

public class j_2 {

    public static final j_2 b = new j_2();
}

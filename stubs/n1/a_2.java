/*
 * Stand-in for Glide's DataSource: where an image came from (always downloaded here).
 */
package n1;

public enum a_2 {
    REMOTE
}

/*
 * Stand-in support: the one setting that points the app at this machine. With the JVM system
 * property backend.url set (for example http://127.0.0.1:8080), a URL that the code addresses to
 * https://<any host>/<path> goes to <backend.url>/<path>; without it the URL stays as written.
 * The Volley and Glide stand-ins and ApiClient use it.
 */
package backend;

public final class BackendUrl {

    private BackendUrl() {
    }

    public static String resolve(String url) {
        String base = System.getProperty("backend.url");
        if (base == null || base.isEmpty() || url == null || !url.startsWith("https://")) {
            return url;
        }
        int slash = url.indexOf('/', "https://".length());
        String path = slash < 0 ? "/" : url.substring(slash);
        return (base.endsWith("/") ? base.substring(0, base.length() - 1) : base) + path;
    }
}

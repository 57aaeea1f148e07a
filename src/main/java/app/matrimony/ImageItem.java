/*
 * Holds one image URL for the slider, set once in the constructor.
 */
package app.matrimony;

public class ImageItem {
    private String url;

    public ImageItem(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}

package com.solberix.pojos;

/**
 * A chat wallpaper that can be picked: its title and its drawable.
 */
public class Wallpaper {
    private final String title;
    /**
     * A resource id, not loaded pixels; the caller resolves it against the app's resources.
     */
    private final int image;

    public Wallpaper(String title, int image) {
        this.title = title;
        this.image = image;
    }

    public String getTitle() {
        return title;
    }

    /** The drawable resource id. */
    public int getImage() {
        return image;
    }
}

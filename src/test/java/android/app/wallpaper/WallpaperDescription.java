package android.app.wallpaper;

/**
 * Android 16's class, which Robolectric 4.18.1's wallpaper shadow names in its methods: without
 * it the host's WallpaperManager does not load on SDK 35. An empty class is all that it needs.
 */
public final class WallpaperDescription {
}

package android.app.wallpaper;

/**
 * Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class, which SDK 35 lacks; without
 * it no WallpaperManager call runs under the tests. An empty stand-in, for the tests alone.
 */
public final class WallpaperDescription {
}

package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads banner size, which is not served here: only the height that
 * the placeholder banner takes.
 */
public class AdSize {
    /** Screen-wide; 50 dp is the banner height on phones. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    private final int heightDp;

    private AdSize(int heightDp) {
        this.heightDp = heightDp;
    }

    /**
     * Always 50 here, whereas real smart banners vary with screen height.
     */
    int getHeightDp() {
        return heightDp;
    }
}

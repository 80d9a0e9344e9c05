package mobi.oneway.sdk.model;

public enum AdType {
    /**
     * The ids are what the page receives; changing one changes which type the page sees.
     */
    rewarded(1), interstitial(2), interstitialimage(3);

    private final int id;

    AdType(int id) {
        this.id = id;
    }

    /**
     * The number the ad page knows this type by.
     */
    public int getId() {
        return id;
    }
}

/*
 * Holds a reference to the BannerOptions passed in by its creator.
 */
package banner.config;

public class ConfigWrapper {
    public BannerOptions config;

    public ConfigWrapper(BannerOptions config) {
        this.config = config;
    }
}

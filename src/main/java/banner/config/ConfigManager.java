/*
 * Owns one BannerOptions and a ConfigWrapper built around that same instance.
 */
package banner.config;

public class ConfigManager {
    public BannerOptions config;
    public ConfigWrapper wrapper;

    public ConfigManager() {
        this.config = new BannerOptions();
        wrapper = new ConfigWrapper(config);
    }

    public BannerOptions getConfig() {
        // If config was cleared, a fresh default instance is made here, but wrapper keeps the
        // earlier one.
        if (config == null) {
            config = new BannerOptions();
        }
        return config;
    }
}

// Stand-in for the Pangle ads SDK's TTAdConfig: written from this app's callers.
package com.bytedance.sdk.openadsdk;

/** The app's registration with the ad SDK; the stand-in serves no ads, so nothing reads it. */
public class TTAdConfig {
    public static class Builder {
        public Builder appId(String appId) {
            return this;
        }

        public Builder appName(String appName) {
            return this;
        }

        public TTAdConfig build() {
            return new TTAdConfig();
        }
    }
}

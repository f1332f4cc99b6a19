// Stand-in for the Pangle ads SDK's AdSlot: written from this app's callers.
package com.bytedance.sdk.openadsdk;

/**
 * What an ad request asks for: the ad code id, count and accepted sizes.
 */
public class AdSlot {
    private String mCodeId;
    private boolean mSupportDeepLink;
    private int mAdCount = 1;
    private float mExpressViewWidth;
    private float mExpressViewHeight;
    private int mImageWidth;
    private int mImageHeight;

    public String getCodeId() {
        return mCodeId;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            mSlot.mSupportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            mSlot.mAdCount = adCount;
            return this;
        }

        /** Width and height in dp. */
        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.mExpressViewWidth = width;
            mSlot.mExpressViewHeight = height;
            return this;
        }

        /** Width and height in px. */
        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImageWidth = width;
            mSlot.mImageHeight = height;
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}

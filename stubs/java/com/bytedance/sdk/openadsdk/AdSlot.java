// Stand-in for com.bytedance.sdk.openadsdk.AdSlot of the ad service, which the project cannot
// obtain. Only the builder calls AdManager makes; the stand-in loader reads the values it needs
// (code id, count, sizes, reward) in this package.
package com.bytedance.sdk.openadsdk;

/**
 * This stub keeps the builder's values in package-private fields with no public getters, unlike
 * the SDK's AdSlot, which exposes them through getters such as getCodeId.
 */
public class AdSlot {

    final String codeId;
    final boolean supportDeepLink;
    final int adCount;
    final int imageWidth;
    final int imageHeight;
    final String rewardName;
    final int rewardAmount;
    final int orientation;
    final String mediaExtra;
    final float expressWidthDp;
    final float expressHeightDp;

    private AdSlot(Builder builder) {
        codeId = builder.codeId;
        supportDeepLink = builder.supportDeepLink;
        adCount = builder.adCount;
        imageWidth = builder.imageWidth;
        imageHeight = builder.imageHeight;
        rewardName = builder.rewardName;
        rewardAmount = builder.rewardAmount;
        orientation = builder.orientation;
        mediaExtra = builder.mediaExtra;
        expressWidthDp = builder.expressWidthDp;
        expressHeightDp = builder.expressHeightDp;
    }

    public static class Builder {
        private String codeId;
        private boolean supportDeepLink;
        private int adCount = 1;
        private int imageWidth;
        private int imageHeight;
        private String rewardName;
        private int rewardAmount;
        private int orientation = TTAdConstant.VERTICAL;
        private String mediaExtra;
        private float expressWidthDp;
        private float expressHeightDp;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            this.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            this.imageWidth = width;
            this.imageHeight = height;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setMediaExtra(String mediaExtra) {
            this.mediaExtra = mediaExtra;
            return this;
        }

        /** The wished size of a template ad in dp; a height of 0 lets the ad choose it. */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            this.expressWidthDp = widthDp;
            this.expressHeightDp = heightDp;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}

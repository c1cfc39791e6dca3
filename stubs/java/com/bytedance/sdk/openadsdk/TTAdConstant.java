// Stand-in for com.bytedance.sdk.openadsdk.TTAdConstant of the ad service, which the project cannot
// obtain. Only the constants the app uses (AdManager).
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    /** Portrait orientation for an ad slot. */
    public static final int VERTICAL = 1;

    /** The scene a full-screen video is shown in. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}

package com.eltavex.scratch.ad.loader;

public class AdController {
    private static AdController instance;
    public static AdController getInstance(){
        if (instance == null) {
            instance = new AdController();
        }
        return instance;
    }

    public void destory(){
        AdManager.getInstance().destroyBannerAd();
    }
}

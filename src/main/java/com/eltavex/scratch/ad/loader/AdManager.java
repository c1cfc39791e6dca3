/*
 * Wraps the ad SDK's native loader in one shared object that loads and shows reward video, splash,
 * insert (interstitial express), full-screen video, banner and feed express ads. Each load method
 * checks the slot ID, builds an AdSlot and calls getAdNative(). It then passes the SDK's callbacks
 * on to a caller listener; for reward and full-screen ads that listener lives in a field, so it
 * can be swapped or cleared after the load. Loaded reward, splash, insert, full-screen and banner
 * ads are held in fields until a show or destroy method uses them. Buffer counters, raised by load
 * or cache callbacks and lowered by show methods, drive the hasXxxCached checks, so a show
 * normally follows a finished load.
 */
package com.eltavex.scratch.ad.loader;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.eltavex.scratch.R;
import com.eltavex.scratch.ScratchSDK;
import com.eltavex.scratch.ad.callback.ActivityAdCallback;
import com.eltavex.scratch.ad.callback.FullScreenVideoAdListener;
import com.eltavex.scratch.ad.callback.RewardVideoAdListener;
import com.eltavex.scratch.ad.callback.SimpleAdCallback;
import com.eltavex.scratch.ad.callback.SplashAdListener;
import com.eltavex.scratch.ad.view.AdDialog;
import com.eltavex.scratch.common.manager.StatisticsManager;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.base.utils.ScreenUtils;
import com.eltavex.scratch.utils.Logger;

import java.util.List;

/**
 * Holds at most one ad of each kind at a time: a newer load of the same kind overwrites the field
 * that keeps the earlier one.
 */
public class AdManager {

    /**
     * Static and created lazily, so every AdManager call shares one loader built from the
     * application context.
     */
    private static TTAdNative adNative;
    //激励视频
    private TTRewardVideoAd rewardVideoAd;
    /**
     * Read when each SDK event fires, not when the load starts, so replacing or clearing it
     * between load and show sends later reward events to the new value or to nobody.
     */
    private RewardVideoAdListener rewardCallback;
    //开屏广告
    private TTSplashAd splashAd;
    //插屏广告
    private TTNativeExpressAd insertAd;
    //全屏广告
    private TTFullScreenVideoAd fullScreenVideoAd;
    /**
     * Overwritten by every loadFullScreenAd call, even with null, and read at event time just as
     * rewardCallback is.
     */
    private FullScreenVideoAdListener fullScreenCallback;
    //原生模板广告
    private TTNativeExpressAd bannerAd;

    private boolean initialized = false;
    private int rewardBufferCount = 0;
    /**
     * Load timeout in milliseconds handed to the SDK's loadSplashAd; when it expires, onTimeout
     * reports error code 3 to the splash listener.
     */
    private int splashTimeout = 5000;
    /**
     * Raised once per successful insert load and lowered by both showInsertAd and getInsertAdView;
     * hasInsertCached looks only at this number, not at whether insertAd is still held.
     */
    private int insertBufferCount = 0;
    /**
     * Raised by each full-screen cache callback and lowered by each showFullScreenAd call that
     * actually shows, so it gates repeat shows of the held full-screen ad.
     */
    private int fullScreenBufferCount = 0;
    private boolean loadingBanner = false;

    private static volatile AdManager instance;

    /**
     * The lock is taken on every call and the null check sits inside it, so only the first caller
     * builds the instance and every later caller gets that same object.
     */
    public static AdManager getInstance() {
        synchronized (AdManager.class) {
            if (instance == null) {
                instance = new AdManager();
            }
        }
        return instance;
    }


    /**
     * Nothing is cached here; each call asks TTAdSdk for its manager, and getAdNative uses it only
     * once, when it creates adNative.
     */
    public TTAdManager getAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 构建广告槽对象
     * @param codeId 广告位id
     * @param rewardName  虚拟货币名称
     * @return AdSlot
     */
    private AdSlot buildRewardSlot(String codeId, String rewardName) {
        // Shared by reward and splash loads. It asks for one ad in portrait at a 1080x1920 image
        // size, with a fixed reward amount of 3 under the given reward name.
        return new AdSlot.Builder()
                // 广告位ID
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                // 虚拟货币名称
                .setRewardName(rewardName)
                // 奖励数量
                .setRewardAmount(3)
                // 竖屏
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediaExtra("media_extra")
                .build();
    }

    /**
     * 视频、banner、插屏广告，需要使用TTAdNative来加载广告。
     * @return TTAdNative
     */
    public TTAdNative getAdNative() {
        // Built on first use from the application context, so the static field never holds an
        // Activity; later calls return the same loader.
        if (adNative == null) {
            adNative = getAdManager().createAdNative(ScratchSDK.getInstance().getApplication().getApplicationContext());
        }
        return adNative;
    }

    public void setRewardCallback(RewardVideoAdListener listener) {
        this.rewardCallback = listener;
    }


    /**
     * Passes a null listener, so whatever rewardCallback is already registered stays in place for
     * this load.
     */
    public void loadReward(String codeId, String rewardName) {
        loadRewardVideo(codeId, rewardName, null);
    }
    /**
     * 加载激励视频广告
     * @param codeId 广告位id
     * @param rewardName 虚拟货币名
     */
    public void loadRewardVideo(String codeId, String rewardName, RewardVideoAdListener listener) {
        // A non-null listener replaces the stored one for all later reward events, including those
        // of earlier loads still in flight; a null listener keeps the old one.
        if (listener != null) {
            rewardCallback = listener;
        }
        // An empty or null slot ID never reaches the SDK; it is reported as error 4 to the current
        // callback, if any.
        if (TextUtils.isEmpty(codeId)) {
            if (rewardCallback != null) {
                rewardCallback.onError(4, "无效的广告位ID");
            }
            return;
        }
        // An empty or null reward name falls back to a fixed default before the slot is built.
        if (TextUtils.isEmpty(rewardName)) {
            rewardName = "领钱";
        }
        Logger.d("TTADManager", "startLoadRewardAD-->startLoadAD-->codeid:" + codeId + ",rewardName:" + rewardName + ",mBufferCount:"  + rewardBufferCount);
        // The SDK answers through this listener: onError or onRewardVideoAdLoad first, then
        // onRewardVideoCached once the video is ready to play.
        getAdNative().loadRewardVideoAd(buildRewardSlot(codeId, rewardName), new TTAdNative.RewardVideoAdListener() {

            @Override
            public void onError(int code, String message) {
                Logger.d("TTADManager", "startLoadRewardAD-->onError->code:" + code + ",message:" + message);
                if (rewardCallback != null) {
                    rewardCallback.onError(code, message);
                }
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.d("TTADManager", "startLoadRewardAD-->onRewardVideoAdLoad-->");
                // Replaces any reward ad already held, so an earlier ad that was never shown is no
                // longer reachable from here.
                rewardVideoAd = ad;
                // Turned on at load time; showRewardVideo sets it again to the caller's choice
                // just before playing.
                rewardVideoAd.setShowDownLoadBar(true);//显示下载栏
                //设置rewardAdInteractionListener
                rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    /**
                     * 激励视频广告页展示
                     */
                    @Override
                    public void onAdShow() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onAdShow-->");
                        if (rewardCallback != null) {
                            rewardCallback.onAdShow();
                        }
                    }

                    /**
                     * 激励视频广告下载栏点击
                     */
                    @Override
                    public void onAdVideoBarClick() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onAdVideoBarClick-->");
                    }

                    /**
                     * 激励视频广告关闭
                     */
                    @Override
                    public void onAdClose() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onAdClose-->");
                        if (rewardCallback != null) {
                            rewardCallback.onAdClose();
                        }
                    }

                    /**
                     * 激励视频播放完毕
                     */
                    @Override
                    public void onVideoComplete() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onVideoComplete-->");
                        if (rewardCallback != null) {
                            rewardCallback.onVideoComplete();
                        }
                    }

                    /**
                     * 播放错误
                     */
                    @Override
                    public void onVideoError() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onVideoError-->");
                        if (rewardCallback != null) {
                            // A playback error reaches the listener as onError with code 1, which
                            // sets it apart from load errors that carry the SDK's own codes.
                            rewardCallback.onError(1, "播放失败，正尝试重试中");
                        }
                    }

                    /**
                     * 奖励验证回调
                     * @param rewardVerify 激励是否有效
                     * @param rewardAmount 发放的激励
                     * @param rewardName 验证激励的名称
                     */
                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                        Logger.d("TTADManager", "startLoadRewardAD-->onRewardVerify-->rewardVerify:" + rewardVerify + ",rewardAmount:" + rewardAmount + ",rewardName:" + rewardName);
                        if (rewardCallback != null) {
                            // The SDK's verification result, amount and name are passed on
                            // unchanged; this class grants nothing itself.
                            rewardCallback.onRewardVerify(rewardVerify, rewardAmount, rewardName);
                        }
                    }

                    /**
                     * 视频被跳过
                     */
                    @Override
                    public void onSkippedVideo() {
                        Logger.d("TTADManager", "startLoadRewardAD-->onSkippedVideo-->");
                        if (rewardCallback != null) {
                            // Skipping is reported as onError with code 2, so a listener that
                            // handles only errors also sees a skipped video as a failure.
                            rewardCallback.onError(2, "播放视频被跳过");
                        }
                    }
                });
                //设置下载监听
                rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        Logger.d("TTADManager", "onIdle-->");
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.d("TTADManager", "onDownloadActive-->totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.d("TTADManager", "onDownloadPaused-->totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Logger.d("TTADManager", "onDownloadFailed-->totalBytes:" + totalBytes + ",currBytes:" + currBytes + ",fileName:" + fileName + ",appName:" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        Logger.d("TTADManager", "onDownloadFinished-->totalBytes:" + totalBytes + ",fileName:" + fileName + ",appName:" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Logger.d("TTADManager", "onDownloadActive-->fileName:" + fileName + ",appName:" + appName);
                    }
                });
                // The listener hears of the ad once it is set up, so it may show it from onAdLoaded.
                if (rewardCallback != null) {
                    rewardCallback.onAdLoaded(ad);
                }
            }

            @Override
            public void onRewardVideoCached() {
                Logger.d("TTADManager", "onRewardVideoCached-->");
                // rewardBufferCount goes up only here and down only in showRewardVideo.
                // hasRewardCached is true while an ad is held and cache callbacks outnumber shows.
                // Nothing has played yet, so the listener is not told.
                rewardBufferCount++;
            }
        });

    }

    /**
     * 是否有缓存
     * @return
     */
    public boolean hasRewardCached() {
        // Worked case: after onRewardVideoAdLoad the ad is held but the count is 0, so this is
        // false; onRewardVideoCached makes it 1, so true; showRewardVideo clears the ad and
        // returns the count to 0, so false again.
        return rewardVideoAd != null && rewardBufferCount > 0;
    }

    /**
     * 展示激励视频广告
     * @param activity
     * @param isShowDownLoadBar
     */
    public void showRewardVideo(Activity activity, boolean isShowDownLoadBar) {
        // A missing ad, a missing Activity or one that is finishing returns before the count
        // changes, so a failed show uses nothing up.
        if (rewardVideoAd == null || activity == null || activity.isFinishing()) {
            return;
        }
        // Lowered before the SDK call so the count already reflects the show when hasRewardCached
        // is next read.
        rewardBufferCount--;
        rewardVideoAd.setShowDownLoadBar(isShowDownLoadBar);
        rewardVideoAd.showRewardVideoAd(activity);
        // A shown ad is used up; the next show needs a new load.
        rewardVideoAd = null;
    }

    /**
     * 清空激励，避免内存泄漏
     */
    public void clearRewardCallback() {
        // Events that arrive later still fire, but each handler checks for null, so they go
        // nowhere.
        this.rewardCallback = null;
    }

    /**
     * 显示开屏广告
     * @param codeId
     * @param container
     * @param listener
     */
    public void loadSplashAd(String codeId, ViewGroup container, SplashAdListener listener) {
        // As with reward loads, an empty slot ID is reported as error 4 and the SDK is not called.
        if (TextUtils.isEmpty(codeId)) {
            if (listener != null) {
                listener.onError(4, "无效的广告位ID");
            }
            return;
        }
        // An already-held splash is shown again without a new request only when a container and
        // listener are given and the listener reports isAdReady() as false; every other case
        // starts a new load.
        if(splashAd!=null&&container!=null&&listener!=null&&!listener.isAdReady()){
            showSplashAd(container,listener);
        }else {
            // Reuses the reward slot builder with a fixed name and passes splashTimeout as the SDK
            // load timeout.
            getAdNative().loadSplashAd(buildRewardSlot(codeId,"开屏广告"), new TTAdNative.SplashAdListener() {

                /**
                 * 广告加载失败时回调
                 * @param code  错误码
                 * @param message 错误信息
                 */
                @Override
                public void onError(int code, String message) {
                    Logger.d("TTADManager", "startLoadSplashAD-->onError-->code:" + code + ",message:" + message);
                    if (listener != null) {
                        listener.onError(code, message);
                    }
                }

                /**
                 * 加载超时回调
                 */
                @Override
                public void onTimeout() {
                    Logger.d("TTADManager", "startLoadSplashAD-->onTimeout");
                    if (listener != null) {
                        listener.onError(3, "加载超时");
                    }
                }

                @Override
                public void onSplashAdLoad(TTSplashAd ad) {
                    Logger.d("TTADManager", "startLoadSplashAD-->onSplashAdLoad");
                    // A null ad on success is reported as error 7, so showSplashAd is never called
                    // without an ad to show.
                    if (ad == null) {
                        if (listener != null) {
                            listener.onError(7, "广告无效,为空");
                        }
                        return;
                    }
                    // The container and listener captured by loadSplashAd are used for the show,
                    // so the ad appears where the load call asked.
                    splashAd = ad;
                    showSplashAd(container,listener);
                }

            }, splashTimeout);
        }
    }
    /**
     * 显示开屏广告
     * @param container
     * @param listener
     */
    public void showSplashAd(ViewGroup container, SplashAdListener listener) {
        // Returns silently when no splash is held, no listener is given or the listener already
        // reports ready; only a null container is reported, as error 5.
        if (splashAd == null || listener == null || listener.isAdReady()) {
            return;
        }
        if (container == null) {
            listener.onError(5, "无效的广告父容器");
            return;
        }
        // Clears the container first so the splash view is its only child and a second show does
        // not stack views.
        container.removeAllViews();
        //设置SplashView
        View splashView = splashAd.getSplashView();
        container.addView(splashView);
        //设置SplashView的交互监听器
        splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, int type) {
                Logger.d("TTADManager", "startLoadSplashAD-->onAdClicked");
                if (listener != null) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdShow(View view, int type) {
                Logger.d("TTADManager", "startLoadSplashAD-->onAdShow");
                if (listener != null) {
                    listener.onAdShow();
                }
            }

            @Override
            public void onAdSkip() {
                Logger.d("TTADManager", "startLoadSplashAD-->onAdSkip");
                if (listener != null) {
                    listener.onAdSkip();
                }
            }

            @Override
            public void onAdTimeOver() {
                Logger.d("TTADManager", "startLoadSplashAD-->onAdTimeOver");
                if (listener != null) {
                    listener.onAdTimeOver();
                }
            }

        });
        // splashAd is cleared once its view is attached, so each loaded splash is shown at most
        // once. The next loadSplashAd call therefore always fetches a new ad.
        splashAd = null;
    }

    /**
     * 加载插屏广告
     * @param codeId
     * @param sizeType
     * @param callback
     */
    public void loadInsertAd(String codeId, String sizeType, ActivityAdCallback callback) {
        // An empty slot ID is reported as error 4 and nothing is requested.
        if (TextUtils.isEmpty(codeId)) {
            if (callback != null) {
                callback.onError(4, "无效的广告位ID");
            }
            return;
        }
        // The slot comes from buildInsertSlot, so the requested size follows the screen width and
        // the sizeType code.
        getAdNative().loadInteractionExpressAd(buildInsertSlot(codeId, sizeType), new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d("TTADManager", "startLoadInsertAd-->onError-->code:" + code + ",message:" + message);
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {

                Logger.d("TTADManager", "onNativeExpressAdLoad-->onNativeExpressAdLoad-->");
                // An empty or null result is reported as error code 0, as the other loaders do.
                if (list == null || list.size() <= 0) {
                    if (callback != null) {
                        callback.onError(0, "没有广告");
                    }
                    return;
                }
                // Only the first ad of the list is kept, and it replaces any insert ad already
                // held.
                insertAd = list.get(0);
                // The view is tagged with the slot ID it was loaded for; showInsertAd reads it
                // back to report the cached slot next to the slot being shown.
                insertAd.getExpressAdView().setTag(R.id.tag_insert_adcode, codeId);
                insertBufferCount++;
                //设置广告交互监听
                insertAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    //广告关闭
                    @Override
                    public void onAdDismiss() {
                        Logger.d("TTADManager", "onNativeExpressAdLoad-->onAdDismiss-->");
                        if (callback != null) {
                            callback.onAdDismiss();
                        }
                    }

                    //广告点击
                    @Override
                    public void onAdClicked(View view, int type) {
                        Logger.d("TTADManager", "onNativeExpressAdLoad-->onAdClicked-->");
                    }

                    //广告显示
                    @Override
                    public void onAdShow(View view, int type) {
                        Logger.d("TTADManager", "onNativeExpressAdLoad-->onAdShow--> listener: " + callback);
                        if (callback != null) {
                            callback.onBannerLoaded(view);
                        }
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        Logger.d("TTADManager", "onNativeExpressAdLoad-->onRenderFail-->");
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        Logger.d("TTADManager", "onNativeExpressAdLoad-->onRenderSuccess-->");
                    }
                });
                //渲染
                insertAd.render();
                if (callback != null) {
                    callback.onFeedLoaded(list);
                }
            }
        });
    }

    private AdSlot buildInsertSlot(String codeId, String sizeType) {
        // The width is the screen width in dp minus 108. Example: on a 360dp screen the width is
        // 252; sizeType "1" makes the height 252, "2" makes it 378, and any other value, null
        // included, leaves it at 460.
        float width = ScreenUtils.getScreenWidthDp() - 108;
        float height = 460;
        if ("1".equals(sizeType)) { //-- 1:1
            height = width;
        } else if ("2".equals(sizeType)) { //-- 2:3
            height = 3 * width / 2;
        }
        //AdSlot对象封装广告代码位参数
        return new AdSlot.Builder()
                //广告位ID
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                //期望view的宽、高（单位dp）
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(600, 600)
                .setAdCount(1)
                .build();
    }

    /**
     * 展示插屏广告
     * @param activity
     * @param adCode
     * @param callback
     */
    public void showInsertAd(Activity activity, String adCode, ActivityAdCallback callback) {
        // With no held insert ad nothing is counted or reported.
        if (insertAd == null) {
            return;
        }
        // The count is lowered and the report sent before the Activity check, so a finishing
        // Activity still uses up one buffered show while insertAd itself stays held.
        insertBufferCount--;
        //上报缓存的广告位与当前广告位
        String cacheCode = (String) insertAd.getExpressAdView().getTag(R.id.tag_insert_adcode);
        StatisticsManager.getInstance().reportAd("1", "2", cacheCode, adCode);
        if (activity == null || activity.isFinishing()) {
            return;
        }
        //设置广告交互监听
        insertAd.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
            //广告关闭
            @Override
            public void onAdDismiss() {
                if (callback != null) {
                    callback.onAdDismiss();
                }
            }

            //广告点击
            @Override
            public void onAdClicked(View view, int type) {

            }

            //广告显示
            @Override
            public void onAdShow(View view, int type) {
                if (callback != null) {
                    callback.onBannerLoaded(view);
                }
            }

            @Override
            public void onRenderFail(View view, String msg, int code) {

            }

            @Override
            public void onRenderSuccess(View view, float width, float height) {

            }
        });

        // The express view is placed in a dialog, which the SDK ad does not do itself.
        AdDialog dialog = new AdDialog(activity);
        dialog.setAdView(insertAd.getExpressAdView());
        // Dismissing the dialog destroys and drops the shown ad and then tells the callback.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (insertAd != null) {
                    insertAd.destroy();
                    insertAd = null;
                }
                if (callback != null) {
                    callback.onAdDismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * Each call lowers the insert count and hands out the view but keeps insertAd, so showInsertAd
     * can still use the same ad afterwards.
     */
    public View getInsertAdView() {
        if (insertAd != null) {
            insertBufferCount--;
            return insertAd.getExpressAdView();
        }
        return null;
    }

    /**
     * Example: two insert loads make this 2; one showInsertAd and one getInsertAdView bring it to
     * 0, so it returns false even though insertAd may still be held.
     */
    public boolean hasInsertCached() {
        return insertBufferCount > 0;
    }

    /**********************************************全屏广告*****************************************************/

    /**
     * 全屏广告广告位的属性设置
     * @param codeId
     * @return AdSlot
     */
    private AdSlot buildFullScreenSlot(String codeId) {
        // The image size follows the device screen size, and the orientation is fixed to portrait.
        return new AdSlot.Builder()
                // 广告位ID
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(AppUtils.getScreenWidth(), AppUtils.getScreenHeight())
                // 竖屏
                .setOrientation(TTAdConstant.VERTICAL)
                .build();
    }

    /**
     * 加载插全屏广告
     * @param codeId
     * @param callback
     */
    public void loadInteractionAd(String codeId, int adCount, float width, SimpleAdCallback callback) {
        // An empty slot ID is reported as error 4; otherwise a new InteractionLoader is made for
        // this request only.
        if (TextUtils.isEmpty(codeId)) {
            if (callback != null) {
                callback.onError(4, "无效的广告位ID");
            }
            return;
        }
        // Each call gets its own loader holding this callback, so overlapping requests report to
        // their own callbacks and do not share a listener field.
        new InteractionLoader(callback).load(buildInteractionSlot(codeId, adCount, width));
    }

    /**
     * 加载全屏广告
     * @param adCode
     * @param listener
     */
    public void loadFullScreenAd(String adCode, FullScreenVideoAdListener listener) {
        // No empty-ID check is made here; the listener is stored first so the anonymous SDK
        // listener below can reach it through the field.
        fullScreenCallback = listener;
        getAdNative().loadFullScreenVideoAd(
                buildFullScreenSlot(adCode), new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String message) {
                        Logger.v("TTADManager", "FullVideoAd codeId:" + adCode + " onError code:" + code + " messege:" + message);
                        if (fullScreenCallback != null) {
                            fullScreenCallback.onError(code, message);
                        }
                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ttFullScreenVideoAd) {
                        Logger.v("TTADManager", "FullVideoAd loaded");
                        // Holds the newest full-screen ad; the count stays the same until the
                        // cache callback fires.
                        fullScreenVideoAd = ttFullScreenVideoAd;
                        fullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                            @Override
                            public void onAdShow() {
                                Logger.v("TTADManager", "FullVideoAd onAdShow");
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onAdShow();
                                }
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                Logger.v("TTADManager", "FullVideoAd bar click");
                            }

                            @Override
                            public void onAdClose() {
                                Logger.v("TTADManager", "FullVideoAd close");
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onAdClose();
                                }
                            }

                            @Override
                            public void onVideoComplete() {
                                Logger.v("TTADManager", "FullVideoAd complete");
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onVideoComplete();
                                }
                            }

                            @Override
                            public void onSkippedVideo() {
                                Logger.v("TTADManager", "FullVideoAd skipped");
                                if (fullScreenCallback != null) {
                                    fullScreenCallback.onSkippedVideo();
                                }
                            }
                        });
                    }

                    @Override
                    public void onFullScreenVideoCached() {
                        Logger.v("TTADManager", "FullVideoAd video cached");
                        // The count rises before the listener hears of it, so a listener that
                        // calls showFullScreenAd from onFullScreenVideoCached finds the ad ready.
                        fullScreenBufferCount++;
                        if (fullScreenCallback != null) {
                            fullScreenCallback.onFullScreenVideoCached();
                        }
                    }
                });
    }

    public void showFullScreenAd(Activity activity) {
        // Needs both a held ad and a positive count. Example: load plus cache makes the count 1,
        // one show makes it 0, and a second call does nothing until another cache callback; the ad
        // field is not cleared here.
        if (fullScreenVideoAd != null && fullScreenBufferCount > 0) {
            fullScreenBufferCount--;
            // Plays with the SDK's game gift bonus scene constant and no extra scene name.
            fullScreenVideoAd.showFullScreenVideoAd(activity, TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
        }
    }

    public boolean hasFullScreenCached() {
        // Uses the same test as showFullScreenAd, so a true result means the next show call will
        // play.
        return fullScreenVideoAd != null && fullScreenBufferCount > 0;
    }

    public void clearFullScreenCallback() {
        this.fullScreenCallback = null;
    }

    public void setFullScreenCallback(FullScreenVideoAdListener listener) {
        this.fullScreenCallback = listener;
    }

    /**
     * Banner广告
     *
     * @param codeId
     * @return AdSlot
     */
    private AdSlot buildBannerSlot(String codeId, float width, float height) {
        // Asks for one banner at the caller's dp size with a fixed 640x320 image size.
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                //期望模板广告的大小,单位dp
                .setExpressViewAcceptedSize(width, height)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    /**
     * An empty slot ID is reported as error 4; otherwise a new BannerLoader handles this request.
     */
    public void loadBannerAd(String codeId, float width, float height, SimpleAdCallback callback) {
        if (TextUtils.isEmpty(codeId)) {
            if (callback != null) {
                callback.onError(4, "无效的广告位ID");
            }
            return;
        }
        new BannerLoader(callback).load(buildBannerSlot(codeId, width, height));
    }

    /**
     * Non-null only after a feed, banner or interaction load that was started without a callback,
     * since the loaders store an ad only in that case.
     */
    public TTNativeExpressAd getBannerAd() {
        return bannerAd;
    }

    /**
     * 销毁banner广告
     */
    public void destroyBannerAd() {
        // Recycles the view before destroying the ad, then clears the field so a second call does
        // nothing.
        if (bannerAd != null) {
            View view = bannerAd.getExpressAdView();
            AppUtils.recycleView(view);
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    /***
     * 加载广告
     * @param adType
     * @param codeId
     * @param callback
     */
    public void loadAdByType(String adType, String codeId, int adCount, float width, float height, SimpleAdCallback callback) {
        // An empty or null type falls back to "1". Example: "1" loads a feed ad, "2" an
        // interaction ad, "3" a banner, and any other value such as "4" loads nothing and never
        // calls the callback.
        if (TextUtils.isEmpty(adType)) {
            adType = "1";
        }
        if ("1".equals(adType)) {
            loadDrawTextAd(codeId, adCount, width, callback);
        } else if ("2".equals(adType)) {
            loadInteractionAd(codeId, adCount, width, callback);
        } else if ("3".equals(adType)) {
            loadBannerAd(codeId, width, height, callback);
        }
    }
    /***
     * 加载图文广告
     * @param codeId
     * @param callback
     */
    public void loadDrawTextAd(String codeId, int adCount, float width, SimpleAdCallback callback) {
        if (TextUtils.isEmpty(codeId)) {
            if (callback != null) {
                callback.onError(4, "无效的广告位ID");
            }
            return;
        }
        // Uses the same slot builder as loadInteractionAd; the two differ only in which SDK load
        // method their loader calls.
        new NativeExpressLoader(callback).load(buildInteractionSlot(codeId, adCount, width));
    }

    /**
     * 构建图文广告的AdSlot
     * @param adCode
     * @return
     */
    private AdSlot buildInteractionSlot(String adCode, int adCount, float width) {
        // The height is passed as 0 so the SDK sets it from the content, and adCount goes into the
        // slot without any check.
        return new AdSlot.Builder()
                .setCodeId(adCode)
                .setSupportDeepLink(true)
                .setAdCount(adCount)
                //期望模板广告的大小,单位dp,高传0
                .setExpressViewAcceptedSize(width, 0)
                .setImageAcceptedSize(640, 320)
                .build();
    }

    /**
     * 加载图文模板广告
     */
    private class NativeExpressLoader {

        /**
         * Fixed for the life of one request; a null callback makes the loader keep the first ad in
         * bannerAd instead of handing it out.
         */
        private final SimpleAdCallback callback;

        public NativeExpressLoader(SimpleAdCallback callback) {
            this.callback = callback;
        }

        public void load(AdSlot adSlot) {
            // Unlike loadInsertAd, nothing is rendered here; rendering and showing are left to
            // whoever receives the list.
            getAdNative().loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger.d("TTADManager", "DrawTextAD-->onError-->code:" + code + ",message:" + message);
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list is reported as error 0, the same code the other express
                    // loaders use.
                    if (list == null || list.size() == 0) {
                        if (callback != null) {
                            callback.onError(0, "没有广告");
                        }
                        return;
                    }
                    Logger.d("TTADManager", "DrawTextAD-->onNativeExpressAdLoad-->");
                    // With a callback the whole list goes to it and nothing is stored; without one
                    // the first ad replaces the reference in bannerAd for getBannerAd and
                    // destroyBannerAd.
                    if (callback != null) {
                        callback.onFeedLoaded(list);
                    } else {
                        bannerAd = list.get(0);
                    }
                }
            });
        }
    }

    /**
     * Has the same shape as NativeExpressLoader but requests through the SDK's banner express
     * method.
     */
    private class BannerLoader {

        private SimpleAdCallback callback;

        public BannerLoader(SimpleAdCallback callback) {
            this.callback = callback;
        }

        public void load(AdSlot adSlot) {
            getAdNative().loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger.d("TTADManager", "loadBannerExpressAd-->onError-->code:" + code + ",message:" + message);
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // A null or empty list is reported as error 0 before anything is stored.
                    if (list == null || list.size() == 0 ) {
                        if (callback != null) {
                            callback.onError(0, "没有广告");
                        }
                        return;
                    }
                    Logger.d("TTADManager", "loadBannerExpressAd-->onNativeExpressAdLoad-->");
                    // With no callback the first banner becomes bannerAd, which destroyBannerAd
                    // later recycles and destroys.
                    if (callback != null) {
                        callback.onFeedLoaded(list);
                    } else {
                        bannerAd = list.get(0);
                    }

                }
            });
        }
    }

    /**
     * 加载插全屏广告
     */
    private class InteractionLoader {

        private final SimpleAdCallback callback;

        public InteractionLoader(SimpleAdCallback callback) {
            this.callback = callback;
        }

        /**
         * Requests interaction express ads with the slot from buildInteractionSlot, sized to the
         * given width with height 0.
         */
        public void load(AdSlot adSlot) {

            getAdNative().loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
                @Override
                public void onError(int code, String message) {
                    Logger.d("TTADManager", "ItemInsertADAD-->onError-->code:" + code + ",message:" + message);
                    if (callback != null) {
                        callback.onError(code, message);
                    }
                }

                @Override
                public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                    // Logs before the empty check, so this line also appears for loads that then
                    // fail with error 0.
                    Logger.d("TTADManager", "ItemInsertADAD-->onNativeExpressAdLoad-->");
                    if (list == null || list.size() == 0) {
                        if (callback != null) {
                            callback.onError(0, "没有广告");
                        }
                        return;
                    }

                    // Hands the whole list to the callback when one exists; otherwise the first ad
                    // is kept in bannerAd, replacing any earlier reference.
                    if (callback != null) {
                        callback.onFeedLoaded(list);
                    } else {
                        bannerAd = list.get(0);
                    }
                }
            });
        }
    }

}

/*
 * Shows a web page in an X5WebView, turns messages from the page's script into native actions, and
 * calls back into the page with JavaScript. The page reaches the app through the JsBridge object
 * registered as "injectedObject", whose callbacks land in setJsContent. That method opens screens,
 * shows ads, copies text or restyles the title bar, and replies to the page through callJs. A
 * simulated progress bar is driven by startLoading and finishLoading from the web client. The
 * login sync waits for the page's "homeLoaded" event, and then runs once per AppManager flag.
 */
package com.eltavex.pick.webview.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.eltavex.base.R;
import com.eltavex.base.base.BaseFragment;
import com.eltavex.base.common.UrlRouter;
import com.eltavex.base.manager.AppManager;
import com.eltavex.base.utils.AppUtils;
import com.eltavex.scratch.utils.Logger;
import com.eltavex.scratch.utils.ToastUtils;
import com.eltavex.base.utils.SnackBarUtils;
import com.eltavex.pick.settlement.bean.SettlementTemplateBean;
import com.eltavex.pick.settlement.ui.GoldSettlementActivity;
import com.eltavex.pick.start.ui.MainActivity;
import com.eltavex.pick.user.account.UserManager;
import com.eltavex.pick.webview.WebViewListener;
import com.eltavex.pick.webview.client.ChromeClientImpl;
import com.eltavex.pick.webview.client.CpaWebViewClient;
import com.eltavex.pick.webview.client.JsBridge;
import com.eltavex.pick.webview.view.X5WebView;
import com.eltavex.scratch.ad.loader.AdSettings;
import com.eltavex.scratch.ad.loader.FlowAdManager;
import com.eltavex.scratch.ad.loader.InsertAdLoader;
import com.eltavex.scratch.ad.loader.RewardVideoManager;
import com.eltavex.scratch.ad.view.PollStreamAdView;
import com.umeng.analytics.MobclickAgent;

import rx.functions.Action1;

public class X5WebFragment extends BaseFragment implements JsBridge.JsContentCallback, WebViewListener {

    private String url;

    /**
     * Stores the address for onBackPressed and loads it at once if the web view exists; before
     * initViews has run, only the stored value takes effect, and onViewCreated loads it later.
     */
    public void setUrl(String url) {
        this.url = url;
        loadUrl(url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The "url" argument is optional; if it is missing or empty, onViewCreated loads
            // nothing and onBackPressed closes the activity straight away.
            url = getArguments().getString("url");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_x5_web_view;
    }

    private MainActivity activity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast means this fragment only works inside MainActivity; setJsContent, syncUserToWeb
        // and onBackPressed all use this reference for finish and runOnUiThread.
        activity = (MainActivity) getActivity();
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // initWebView uses the webView found by initViews, so that lookup must already have
        // happened or the client setup fails.
        initWebView();
        if (!TextUtils.isEmpty(url)) {
            // Starts the fake progress towards 90; finishLoading later jumps it to 100 and hides
            // it.
            startProgressToMax(90);
            webView.loadUrl(url);
        }

    }

    public void onReady() {
        syncUserToWeb();
    }

    private ProgressBar progressBar;
    private SwipeRefreshLayout refreshLayout;
    private X5WebView webView;
    /**
     * mProgress is the value shown, targetProgress is where the ticking stops, and maxProgress
     * (100) is the value that counts as finished and hides the bar.
     */
    private int mProgress = 0;
    private int targetProgress = 0;
    private int maxProgress = 100;
    private ChromeClientImpl chromeClient;

    @Override
    protected void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.app_style));
        // Pulling reloads the page; without a web view the spinner is stopped at once so it does
        // not spin forever.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                if (null != webView) {
                    webView.reload();
                } else {
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        // 设置不可以下拉刷新
        refreshLayout.setEnabled(false);

        webView = (X5WebView) findViewById(R.id.webview_detail);

        //底部banen
        PollStreamAdView bannerView = (PollStreamAdView) findViewById(R.id.banner_view);
        bannerView.setAdType("3");
        bannerView.setAdCodeID("YOUR_BANNER_AD_CODE_ID");
        bannerView.setAdWidth(AppUtils.getScreenWidth());
        // The banner takes one sixty-fourth of ten of the screen height, e.g. 1920 px gives 1920 *
        // 10 / 64 = 300 px.
        bannerView.setAdHeight(AppUtils.getScreenHeight() * 10 / 64);
        bannerView.setPollTime(30);
        bannerView.setCanClose(true);
        bannerView.setAd_position("2");
        bannerView.startPoll();
    }


    @SuppressLint("AddJavascriptInterface")
    private void initWebView() {
        if (null != progressBar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        chromeClient = new ChromeClientImpl(getActivity());
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(new CpaWebViewClient(this));

        JsBridge jsBridge = new JsBridge();
        jsBridge.setJsCallback(this);
        // The page calls the bridge under the name "injectedObject"; renaming it breaks every
        // script event handled in setJsContent.
        webView.addJavascriptInterface(jsBridge, "injectedObject");

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Logger.d("X5WebFragment", "onDownloadStart-->url" + url);
                try {
                    // Downloads are not saved in the app; the file address is handed to any
                    // activity that can browse it. If none exists, the RuntimeException is caught
                    // so the page keeps running.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void startLoading() {
        startProgressToMax(90);
    }

    @Override
    public void finishLoading() {
        startProgressToMax(100);
        // Also ends a pull-to-refresh spinner started in initViews.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void setTitle(String title) {
    }

    @Override
    public void loadUrl(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Each tick, 90 ms apart, adds 5. For a target of 90, the ticks go 5, 10 … 90, and
            // then stop without rescheduling, so the bar stays visible at 90. A target of 97 would
            // reach 100, which meets maxProgress and hides the bar.
            if (progressBar != null) {
                mProgress = mProgress + 5;
                progressBar.setProgress(mProgress);
                if (mProgress >= maxProgress) {
                    progressBar.setProgress(100);
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.removeCallbacks(progressRunnable);
                } else if (mProgress < targetProgress) {
                    progressBar.postDelayed(progressRunnable, 90);
                }
            }
        }
    };

    public void startProgressToMax(int maxProgress) {
        if (progressBar != null) {
            // A target of 100 or more skips the animation: pending ticks are cancelled and the bar
            // is set and hidden at once.
            if (maxProgress >= this.maxProgress) {
                progressBar.removeCallbacks(progressRunnable);
                progressBar.setProgress(maxProgress);
                progressBar.setVisibility(View.INVISIBLE);
                targetProgress = maxProgress;
                return;
            }
            progressBar.setVisibility(View.VISIBLE);
            // Restarting from 0 on every call means a second startLoading replays the animation
            // from the start.
            mProgress = 0;
            targetProgress = maxProgress;
            progressBar.postDelayed(progressRunnable, 90);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (chromeClient != null) {
            // Passes results on to the chrome client, which handles the activity results its file
            // chooser asks for.
            chromeClient.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getContext());
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(getContext());
        webView.onResume();
        webView.resumeTimers();

        // needBackGame is set by "jump_native"; coming back from that native screen tells the page
        // to resume with back_game() exactly once.
        if (needBackGame) {
            needBackGame = false;
            callJs("back_game()");
        }
    }

    private boolean needBackGame;

    @Override
    public void setJsContent(String eventName, final String data) {
        // View changes below are posted with runOnUiThread, because these bridge callbacks are not
        // assumed to run on the UI thread.
        Logger.v("X5WebFragment", "setJsContent eventname : " + eventName + " | data : " + data);
        if ("closeWebview".equals(eventName)) {
            activity.finish();
        } else if (eventName.equals("refresh")) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any value other than "1", including null, turns pull-to-refresh off.
                    refreshLayout.setEnabled("1".equals(data));
                }
            });
        } else if ("copy".equals(eventName)) {//复制
            if (!TextUtils.isEmpty(data)) {
                AppUtils.copyToClipboard(getContext(), data);
                SnackBarUtils.showMessage("已复制到粘贴板");
            }

        } else if ("qqservice".equals(eventName)) {//企业QQ
            // If the chat app with this package is installed, its deep link opens a chat with the
            // id the page sent. Otherwise a web page is opened in the browser instead.
            if (AppUtils.isAppInstalled(getContext(), "com.tencent.mobileqq", true)) {
                String url = "mqqwpa://im/chat?chat_type=crm&uin=" + data;
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    SnackBarUtils.showMessage("未安装QQ或跳转失败");
                }
            } else {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://q.url.cn/CDjpFS?_type=wpa&qidian=true")));
            }

        } else if ("title_bg_color".equals(eventName)) {
            if (!TextUtils.isEmpty(data)) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                //修改标题栏背景颜色
                try {
                View statusLayout = findViewById(R.id.status_bar_layout);
                statusLayout.setBackgroundColor(Color.parseColor(data));
                findViewById(R.id.title_layout).setBackgroundColor(Color.parseColor(data));
                } catch (IllegalArgumentException e) {
                    // A colour the page wrote wrong leaves the title bar as it is.
                    e.printStackTrace();
                }
                    }
                });
            }
        } else if ("show_settlement_template".equals(eventName)) {
            if (!TextUtils.isEmpty(data)) {
                Gson gson = new Gson();
                // A null result from Gson is skipped, so no settlement screen opens.
                SettlementTemplateBean bean = gson.fromJson(data, new TypeToken<SettlementTemplateBean>() {
                }.getType());
                if (bean != null) {
                    GoldSettlementActivity.start(bean);
                }
            }
        } else if ("show_reward_video".equals(eventName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // AdSettings picks the ad kind each time: 1 is a reward video, 2 an
                    // interstitial, and 4 and 5 a game reward ad of that type. Any other value
                    // shows nothing and never calls continue_game().
                    int adType = AdSettings.getInstance().nextAdType();
                    switch (adType) {
                        case 1:
                            showRewardVideo();
                            break;
                        case 2:
                            showInterstitialAd();
                            break;
                        case 4:
                            showGameRewardAd("4");
                            break;
                        case 5:
                            showGameRewardAd("5");
                            break;
                        default:
                            break;
                    }
                }
            });

        } else if ("show_insert_ad".equals(eventName)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitialAd();
                }
            });
        } else if ("jump_native".equals(eventName)) {
            UrlRouter.open(data);
            // Marks that onResume must send back_game() when the user comes back.
            needBackGame = true;
        } else if ("homeLoaded".equals(eventName)) {
            // The flag must be set before syncUserToWeb, which will not send login data until the
            // page reports that its home has loaded.
            homeLoaded = true;
            syncUserToWeb();
        } else if ("openAgreement".equals(eventName)) {

            // "1" opens the user agreement; any other value, including null, opens the privacy
            // policy.
            if ("1".equals(data)) {//用户协议
                WebViewActivity.loadUrl(getContext(), "http://game.example/user_agreement.html", "用户协议");
            } else {//隐私政策
                WebViewActivity.loadUrl(getContext(), "http://game.example/privacy_policy.html", "隐私政策");
            }
        }
    }

    private boolean homeLoaded;

    private void showRewardVideo() {
        // The page is told to continue_game() each time the ad stream emits; the value emitted is
        // ignored.
        FlowAdManager.getInstance().showFlowAd("YOUR_VIDEO_AD_CODE_ID").subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                callJs("continue_game()");
            }
        });
    }

    private void showInterstitialAd() {
        InsertAdLoader.getInstance().showInsertAd("YOUR_INSERT_AD_CODE_ID", "2", "1").subscribe(new Action1<String>() {
            @Override
            public void call(String s) {
                callJs("continue_game()");
            }
        });
    }

    private void showGameRewardAd(String adType) {
        RewardVideoManager.getInstance().showRewardVideo("1", adType, "游戏", "1", "1", "0")
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String s) {
                        callJs("continue_game()");
                    }
                });
    }

    private void callJs(final String js) {
        Logger.v("X5WebFragment", "loadjs : " + js);
        // The "javascript:" prefix is added here, so callers pass bare calls such as
        // "back_game()".
        webView.evaluateJavascript("javascript:" + js, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.v("X5WebFragment", "loadJs " + js + " callback: " + value);
                // Only the reply to back_home() matters here. A "1" means the page is already at
                // its home, so the first press, or one more than 2000 ms after the last, shows the
                // leave hint and records the time that onBackPressed checks next.
                if ("back_home()".equals(js) && !TextUtils.isEmpty(value) && "1".equals(value)) {
                    Logger.d("X5WebFragment", "loadJs-->返回APP");
                    long currentTimeMillis = System.currentTimeMillis();
                    if (0 == lastBackPressTime || (currentTimeMillis - lastBackPressTime) > 2000) {
                        ToastUtils.showToast("再按一次离开");
                        lastBackPressTime = currentTimeMillis;
                    }
                }
            }
        });
    }

    private void syncUserToWeb() {
        // The synced flag lives in AppManager, so the user is sent at most once until that flag is
        // reset elsewhere. It is set before the posted script runs, so a second call made in
        // between cannot send the data twice.
        if (!AppManager.getInstance().isWebLoginSynced()) {
            //用户已登录，同步到h5页面
            if (UserManager.getInstance().isLoggedIn() && homeLoaded) {
                AppManager.getInstance().setWebLoginSynced(true);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The id and balance are joined into the script text as they are, without
                        // quotes, so the page receives them as literal arguments.
                        callJs("onAndroidUserLogin(" + UserManager.getInstance().getUserId() + ")");
                        callJs("user_acount(" + UserManager.getInstance().getMoney() + ")");
                    }
                });

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Uses refreshLayout without a null check, so it relies on initViews having run.
        refreshLayout.setRefreshing(false);
        if (webView != null) {
            // The view is detached from its parent and its clients are cleared before destroy, so
            // no client is called on a destroyed view.
            ViewGroup vg = (ViewGroup) webView.getParent();
            if (vg != null) {
                vg.removeView(webView);
            }
            webView.removeAllViews();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
        }
        chromeClient = null;
        progressBar = null;
        // Clearing these makes the null-checked paths (loadUrl, the progress methods,
        // onActivityResult) do nothing after destruction.
        webView = null;
    }

    private long lastBackPressTime = 0L;

    //后退处理
    public void onBackPressed() {
        // A fragment opened without an address has no page history to go back in, so back simply
        // closes the activity.
        if (TextUtils.isEmpty(url)) {
            activity.finish();
            return;
        }
        long currentTimeMillis = System.currentTimeMillis();
        // Example: a first press at t=0 sends back_home(). If the page answers "1",
        // lastBackPressTime becomes 0 and the hint shows. A press at t=1500 is within 2000 ms, so
        // the app exits. If the page never answers "1", the time stays 0 and every press goes to
        // the page.
        if (0 == lastBackPressTime || (currentTimeMillis - lastBackPressTime) > 2000) {
            //回到APP
            callJs("back_home()");
        } else {
            lastBackPressTime = currentTimeMillis;
            AppManager.getInstance().exit();
            // Clearing the cache with true also deletes cached files on disk, not only in memory.
            webView.clearCache(true);
            activity.finish();
        }
    }
}

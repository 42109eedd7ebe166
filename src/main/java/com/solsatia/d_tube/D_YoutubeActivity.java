/*
 * Hosts the YouTube site in a WebView with a toolbar search box and a download button. Each load
 * shows a progress dialog, which a finished page or any load error dismisses. As resources load,
 * the client watches the current URL. Each time it moves to a new watch page, it shows an ad and,
 * until the guide has once been removed, a guide that highlights the download button. The button
 * takes the video id from the watch URL and starts D_DownloadActivity with the link and the id.
 * Back steps through the WebView history before it closes the screen.
 */
package com.solsatia.d_tube;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.solsatia.d_downloader.D_DownloadActivity;
import com.solsatia.d_tube.util.Constants;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;

import org.schabi.newpipe.extractor.ServiceList;

public class D_YoutubeActivity extends AppCompatActivity {


    /**
     * Shared by show() and dismiss(). onCreate creates it, and show() creates it again if it is
     * null.
     */
    private ProgressDialog dialog;

    // 主界面
    private WebView mainView;
    private String searchKey;
    // 自定义工具栏
    Toolbar toolbar;

    public static final String EXTRA = "YTExtra";
    // 下载按钮
    private ImageButton download;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.d_activity_youtube);

        toolbar = findViewById(R.id.toolbar);
        mainView = findViewById(R.id.webView);
        download = findViewById(R.id.btn_download);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Tube Downloader");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCancelable(true);
        download.setOnClickListener(view -> onDownloadBtnClick());
        initWebView();
    }

    /**
     * Any exception thrown while showing the dialog is ignored, so a failed show never interrupts
     * a page load or a search.
     */
    private  void show(){
        try {
            if (dialog == null){
                dialog = new ProgressDialog(this);
                dialog.setMessage(getString(R.string.loading));
                dialog.setCancelable(true);
            }
            dialog.show();
        }catch (Exception e){

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An ad is requested each time this screen is destroyed.
        Constants.showAd();
    }

    private void dismiss(){
        try {
            // The dialog is dismissed only while it is showing.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }catch (Exception e){

        }
    }
    private void initWebView() {
        mainView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view,String url){
                super.onPageFinished(view, url);
                dismiss();
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                // This runs for subresource errors too, so a single failing resource also hides
                // the dialog while the page keeps loading.
                dismiss();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            // Last watch URL seen, in lower case, stored per client instance. One watch page loads
            // many resources. The first call for "…watch?v=abc" stores it, and the later calls
            // match it and skip, so the ad and the guide fire once per new video. The initial ""
            // never matches a URL.
            String currentUrl ="";
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // No page has committed yet, so there is no watch page to check.
                if (view.getUrl() == null) return;
                String currentUrlNow = view.getUrl().toLowerCase();
                // The && pairs group first, so either host counts when "watch?v=" is present, and
                // only then is the URL compared with the last one seen.
                if((currentUrlNow.contains("youtu.be") && currentUrlNow.contains("watch?v=") ||
                        currentUrlNow.contains("youtube.com") && currentUrlNow.contains("watch?v="))
                        && !currentUrl.equals(currentUrlNow)){
                    currentUrl = currentUrlNow;
                    Constants.showAd();
                    try{
                        // The guide is shown only while the stored flag is true. onRemoved then
                        // calls guideShown, so after the first removal it is not shown again on
                        // later watch pages or launches.
                        if (isShowGuide()){
                            NewbieGuide.with(D_YoutubeActivity.this)
                                    .setLabel("guide1")//设置引导层标示
                                    .setShowCounts(1)
                                    .alwaysShow(true)
                                    .setOnGuideChangedListener(new OnGuideChangedListener() {
                                        @Override
                                        public void onShowed(Controller controller) {

                                        }
                                        @Override
                                        public void onRemoved(Controller controller) {
                                            guideShown();
                                        }
                                    })//设置引导层监听
                                    .addGuidePage(GuidePage.newInstance()
                                            .addHighLight(download, HighLight.Shape.CIRCLE)
                                            .setLayoutRes(R.layout.view_guide)//自定义的提示页
                                    )
                                    .show();
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        });
        // The empty onReceivedTitle keeps page titles out of the toolbar, so "Tube Downloader"
        // stays.
        mainView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        WebSettings webSettings = mainView.getSettings();
        // The site's pages rely on scripts, so JavaScript is turned on; the wide viewport and
        // overview mode fit the page to the screen width.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDisplayZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        mainView.loadUrl("https://www.youtube.com");
        // The dialog opens right after the first load starts, and onPageFinished or an error
        // callback closes it.
        show();
    }

    /**
     * Handles requests to open a new window. It builds a fresh WebView that loads every link
     * itself, returns it to the caller through the WebViewTransport in resultMsg, and sends the
     * message to finish the handshake.
     */
    private class MyWebViewChromeClient extends WebChromeClient {

        @Override
        public void onCloseWindow(WebView window) {
            super.onCloseWindow(window);
        }
        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture,
                                      Message resultMsg) {
            WebView newWebView = new WebView(view.getContext());
            newWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    newWebView.loadUrl(url);//在现在的webview中跳转
                    return true;
                }
            });
            newWebView.getUrl();
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newWebView);
            resultMsg.sendToTarget();
            // Returning true tells the WebView that a new window was supplied.
            return true;
        }
    }

    /**
     * apply() writes the flag in the background. The key must match the one isShowGuide reads, or
     * the guide would keep appearing.
     */
    public void guideShown(){
        SharedPreferences settings = getSharedPreferences("customSetting", MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("isShowGuid18", false);
        editor.apply();
    }
    /**
     * The default is true, so the guide shows until guideShown() has run.
     */
    public boolean isShowGuide(){
        SharedPreferences settings = getSharedPreferences("customSetting", MODE_PRIVATE);
        return settings.getBoolean("isShowGuid18", true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            // The toolbar's up arrow closes this screen instead of going back in the page history.
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 添加搜索按钮
        getMenuInflater().inflate(R.menu.d_menu_activity_main, menu);
        // 初始化SearchView，设置相关参数
        final SearchView mSearchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        mSearchView.setQueryHint("Search Video");
        // Expands the search box as soon as the menu is built, so the user can type at once.
        mSearchView.onActionViewExpanded();
        // 输入内容之后的提交按钮回调函数
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            // 按下提交按钮之后回调
            @Override
            public boolean onQueryTextSubmit(String s) {
                // An empty query loads nothing, but the focus is still cleared below, which hides
                // the keyboard.
                if (!s.equals("")){
                    try {
                        show();
                        // The query is URL-encoded as UTF-8, so "cat video" becomes "cat+video".
                        mainView.loadUrl("https:www.youtube.com/results?search_query=" +
                                URLEncoder.encode(s,"UTF-8"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                mSearchView.clearFocus();
                return false;
            }
            // 修改搜索内容的回调
            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    // 下载按钮
    private void onDownloadBtnClick() {

        // Download works only on a watch page with a "v=" id; on any other page, or before one has
        // loaded, a warning is shown.
        if (mainView.getUrl() != null && mainView.getUrl().contains("watch?") && mainView.getUrl().contains("v=")){
            // The URL is read several times here and could change between reads while the page is
            // navigating.
            Intent intent = new Intent(D_YoutubeActivity.this,D_DownloadActivity.class);
            String text = mainView.getUrl();
            String url = "";
            String id = "";
            // Playlist link: the id is the text between the first "v=" and the next "&". For example
            // ".../watch?v=abc&index=2&list=PL1" gives "abc".
            if (mainView.getUrl().contains("&list=")) {
                url =
                        "https://www.youtube.com/watch?v=" + text.split("v=")[1].split("&")[0];
                id = text.split("v=")[1].split("&")[0];
            }else{
                url =
                        "https://www.youtube.com/watch?v=" + text.split("v=")[1];
                try {
                    id = ServiceList.YouTube.getStreamLHFactory().getId(url);
                }catch (Exception e){
                    // If the link handler rejects the URL, the raw text after "v=" is used as the
                    // id, extra parameters included.
                    id = text.split("v=")[1];
                }
            }

            // D_DownloadActivity receives the rebuilt link as EXTRA_TEXT and the id under its own
            // EXTRA_ID key.
            intent.putExtra(Intent.EXTRA_TEXT,url);
            intent.putExtra(D_DownloadActivity.EXTRA_ID,id);
            startActivity(intent);
        }else{
            // The toast is shown on a non-watch page, and when no page has loaded yet.
            Toast.makeText(this,R.string.search_warning,Toast.LENGTH_LONG).show();
        }
    }

    // 软件后退按钮
    @Override
    public void onBackPressed() {
        //判断当前wenview是否可以后退
        if(mainView.canGoBack()){
            //后退
            mainView.goBack();
        }else {
            this.finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume for the analytics SDK's time-on-screen tracking, as on the welcome
        // screen.
        MobclickAgent.onPause(this);
    }
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}

/*
 * Shows a URL, passed in the launching intent's extras, in an in-app WebView with an optional
 * toolbar for back, forward, refresh and opening the page in another app. BrowserWebViewClient
 * intercepts mailto links, which sendMailto turns into a send-mail intent, and a bind-phone
 * callback URL whose trailing phone number is saved to UserInfo. It also swaps host-lookup and
 * connect failures for a bundled error page, and after each finished page it updates the title,
 * button states and currentUrl. BrowserChromeClient shows JavaScript alerts and confirms through
 * DialogHelper and drives the progress bar, while downloads are handed to another app via
 * ACTION_VIEW.
 */
package com.melvolix.poppy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvolix.poppy.manager.DialogHelper;
import com.melvolix.poppy.manager.UserManager;
import com.melvolix.poppy.lib.BaseActivity;
import com.melvolix.poppy.lib.LogUtils;
import com.melvolix.poppy.model.UserInfo;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrowserActivity extends BaseActivity {

    private WebView webView;
    private ProgressBar progressBar;
    private ViewGroup toolbar;
    private ImageButton backButton;
    private ImageButton forwardButton;
    private TextView titleView;

    /**
     * 当前打开页面引用的URI地址
     */
    private String currentUrl;


    /**
     * 小弹窗
     */
    private DialogHelper dialogHelper;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extras must carry "url"; "toolbar_hidden" is optional.
        Bundle args = this.getIntent().getExtras();

        String url = args.getString("url");

        this.dialogHelper = new DialogHelper(this);

        this.setContentView(R.layout.activity_app_browser_layout);

        this.titleView = (TextView) this.findViewById(R.id.topbar_title);

        this.backButton = (ImageButton) this.findViewById(R.id.toolbar_back);
        this.forwardButton = (ImageButton) this.findViewById(R.id.toolbar_forward);
        this.toolbar = (ViewGroup) this.findViewById(R.id.toolbar);
        this.progressBar = (ProgressBar) this.findViewById(R.id.webview_progress);

        if (url != null && url.startsWith("file://") || args.getBoolean("toolbar_hidden", true)) {
            this.toolbar.setVisibility(View.GONE);
        } else {
            this.toolbar.setVisibility(View.VISIBLE);
        }

        this.backButton.setEnabled(false);
        this.backButton.setEnabled(false);


        this.webView = (WebView) this.findViewById(R.id.minibrowser);
        // With JavaScript on, page scripts run and their alert and confirm calls reach
        // BrowserChromeClient.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setSupportZoom(true);

        this.webView.getSettings().setBuiltInZoomControls(true);
        this.webView.getSettings().setBuiltInZoomControls(true);

        this.webView.getSettings().setUseWideViewPort(true);

        // LOAD_NO_CACHE makes every load go to the network instead of the WebView cache.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        this.webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        this.webView.requestFocus();

        // These three handlers carry all the page behavior: link interception and errors, dialogs
        // and progress, and downloads.
        this.webView.setWebViewClient(new BrowserWebViewClient());
        this.webView.setWebChromeClient(new BrowserChromeClient());
        this.webView.setDownloadListener(new DownloadHandler());

        this.webView.loadUrl(url);
    }

    /**
     * The WebView never saves downloads itself. The URL is handed to whatever app handles
     * ACTION_VIEW for it, and the user agent, disposition, MIME type and length are ignored.
     */
    private class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri downloadFileUrl = Uri.parse(url);
            Intent openIntent = new Intent(Intent.ACTION_VIEW, downloadFileUrl);
            startActivity(openIntent);
        }
    }

    private class BrowserWebViewClient extends WebViewClient {

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true stops the WebView from loading the URL itself. A mailto link returns
            // whether sendMailto launched its intent, the bind-phone callback is always consumed,
            // and any other URL gets the default handling.
            boolean consumed;

            if (url.startsWith("mailto:")) {
                consumed = sendMailto(url);

            } else if (url.startsWith("http://www.service.example/api/appsecure/bind_phone:")) {
                // 绑定手机号成功后，地址末尾带回手机号
                String str = url.substring(url.lastIndexOf(":") + 1);
                // The phone number is the text after the last colon, so a callback ending in
                // ":123" stores "123". An empty suffix saves nothing, but the URL is still
                // consumed.
                LogUtils.logDebug(className, "str:" + str);
                if (!TextUtils.isEmpty(str)) {
                    UserInfo user = UserInfo.getInstance(BrowserActivity.this);
                    user.phoneNumber = str;
                    // The number is saved to UserInfo before notifyProfileUpdated is called, so
                    // the notification follows the stored change.
                    user.save();
                    new UserManager(BrowserActivity.this).notifyProfileUpdated();
                }
                consumed = true;
            } else {
                consumed = super.shouldOverrideUrlLoading(view, url);
            }

            return consumed;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            LogUtils.logDebug(className, "error:" + errorCode);
            LogUtils.logDebug(className, "error:" + description);
            // Only ERROR_HOST_LOOKUP and ERROR_CONNECT count as handled and load the bundled error
            // page; every other code keeps the default behavior.
            boolean handled = false;
            switch (errorCode) {
                case ERROR_HOST_LOOKUP:
                    handled = true;
                    break;
                case ERROR_CONNECT:
                    handled = true;
                    break;
            }
            if (handled) {
                //加载错误的网页
                view.loadUrl("file:///android_asset/webview/error.html");
            } else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Every SSL error cancels the load, so a page with a certificate problem is not shown.
            handler.cancel();
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each new page resets the bar to visible at 0; onProgressChanged then advances it and
            // onPageFinished hides it.
            super.onPageStarted(view, url, favicon);
            BrowserActivity.this.progressBar.setVisibility(View.VISIBLE);
            BrowserActivity.this.progressBar.setProgress(0);

        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // A page without a title gets a fixed fallback title.
            String title = view.getTitle();
            if (TextUtils.isEmpty(title)) {
                title = "咔嗒浏览";
            }

            BrowserActivity.this.titleView.setText(title);
            // Button states and currentUrl change only when a page finishes, so the
            // open-in-other-app button uses the last finished page.
            BrowserActivity.this.backButton.setEnabled(view.canGoBack());
            BrowserActivity.this.forwardButton.setEnabled(view.canGoForward());
            BrowserActivity.this.currentUrl = url;


            BrowserActivity.this.progressBar.setVisibility(View.GONE);
        }

        @Override
        public void doUpdateVisitedHistory(WebView boundWebView, String url, boolean isReload) {
            super.doUpdateVisitedHistory(boundWebView, url, isReload);
        }

        @Override
        public void onLoadResource(WebView boundWebView, String url) {
            super.onLoadResource(boundWebView, url);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    class BrowserChromeClient extends WebChromeClient {

        private BrowserChromeClient() {
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String title, final JsResult result) {

            // Returning true tells the WebView the alert is handled here. The pending JsResult
            // goes to the OK listener so the dialog can answer the script.
            BrowserActivity.this.dialogHelper.showOkDialog(view.getTitle(), title, new BrowserJsConfirmListener(this, result));

            return true;
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String title, final JsResult result) {

            // OK and Cancel each get their own listener holding the same JsResult. Returning true
            // keeps the WebView from showing its own confirm dialog.
            BrowserActivity.this.dialogHelper.showOkCancelDialog("提醒", title, new BrowserJsConfirmListenerAlt(this, result), new BrowserJsCancelListener(this, result));
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // newProgress runs from 0 to 100 and is written straight to the bar.
            BrowserActivity.this.progressBar.setProgress(newProgress);
        }
    }

    /**
     * Takes the text after "mailto:" and splits it on '?' and '&'. The first piece is the
     * comma-separated recipient list, and the later name=value pairs fill cc, bcc, subject and
     * body after UTF-8 URL decoding. For "mailto:a,b?subject=Hi&cc=c", the recipients are [a, b],
     * the subject is "Hi" and cc is [c].
     */
    private boolean sendMailto(String mailtoUrl) {
        boolean result;
        try {
            List<String> to = new ArrayList<String>();
            List<String> cc = new ArrayList<String>();
            List<String> bcc = new ArrayList<String>();
            String subject = null;
            String body = null;

            String content = mailtoUrl.replaceFirst("mailto:", "");
            String[] params = content.split("[?&]");

            // With no query part, the whole content is treated as the recipient list.
            if (params.length >= 2) {
                to.addAll(Arrays.asList(params[0].split(",")));

                for (int i = 1; i < params.length; i++) {
                    String[] subparams = params[i].split("=");
                    // Pieces that do not split into exactly two parts around '=' are skipped, as
                    // are unknown names.
                    if (subparams.length == 2) {
                        String par = subparams[0];
                        String val = URLDecoder.decode(subparams[1], "UTF-8");
                        if (par.equals("cc")) {
                            cc.addAll(Arrays.asList(val.split(",")));
                        } else if (par.equals("bcc")) {
                            bcc.addAll(Arrays.asList(val.split(",")));
                        } else if (par.equals("subject")) {
                            subject = val;
                        } else if (par.equals("body")) {
                            body = val;
                        }
                    }
                }
            } else {
                to.addAll(Arrays.asList(content.split(",")));
            }

            Intent i = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type asks for apps that send email.
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL, to.toArray(new String[0]));

            if (cc.size() > 0) {
                i.putExtra(Intent.EXTRA_CC, cc.toArray(new String[0]));
            }
            if (bcc.size() > 0) {
                i.putExtra(Intent.EXTRA_BCC, bcc.toArray(new String[0]));
            }
            if (subject != null) {
                i.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (body != null) {
                i.putExtra(Intent.EXTRA_TEXT, body);
            }

            startActivity(i);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Back, forward and refresh act on the WebView's own history.
     */
    public void onClickToolBarBackButton(View v) {
        this.webView.goBack();
    }

    public void onClickToolBarForwardButton(View v) {
        this.webView.goForward();
    }

    public void onClickToolBarRefreshButton(View v) {
        this.webView.reload();
    }

    public void onClickToolBarOpenSystemButton(View v) {
        // Nothing opens until a page has finished and set currentUrl.
        if (this.currentUrl == null) {
            return;
        }
        Intent it = new Intent();
        it.setAction(Intent.ACTION_VIEW);
        it.setData(Uri.parse(this.currentUrl));
        this.startActivity(it);

    }
}

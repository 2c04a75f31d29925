package com.zalvovan.uiview.notice;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.UIView;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.uiview.NoticeViewConfiguration;
import com.zalvovan.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The notice list in a web view, with a "do not show today" check and a close button. show()
 * reports onOpened; every dismissal (close(), the back key, a "/close" deep link) reports onClosed
 * once per show, and first saves today's date when the check is on. Dismiss listeners are left to
 * the caller.
 */
public class NoticeDialog extends Dialog
{
    private static final String TAG = NoticeDialog.class.getName();

    private final Activity activity;

    private final String url;

    private final String gameInfoUrl;

    private final UIView.UIViewListener listener;

    private final WebView webView;

    private final CheckBox notTodayCheckBox;

    /**
     * True from show() until the dismissal has been reported.
     */
    private boolean isOpened = false;

    public NoticeDialog(Activity activity, int theme, String url, String gameInfoUrl,
                        NoticeViewConfiguration configuration, UIView.UIViewListener listener)
    {
        super(activity, theme);

        this.activity = activity;
        this.url = url;
        this.gameInfoUrl = gameInfoUrl;
        this.listener = listener;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);

        webView = new WebView(activity);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new NoticeWebViewClient());
        content.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout bottom = new LinearLayout(activity);
        bottom.setOrientation(LinearLayout.HORIZONTAL);
        bottom.setGravity(Gravity.CENTER_VERTICAL);

        notTodayCheckBox = new CheckBox(activity);
        notTodayCheckBox.setText(Utils.getStringId(activity, "nm_notice_not_today"));
        bottom.addView(notTodayCheckBox, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

        Button closeButton = new Button(activity);
        closeButton.setText(Utils.getStringId(activity, "nm_notice_close"));
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                close();
            }
        });
        bottom.addView(closeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        content.addView(bottom, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(content);

        Log.v(TAG, "url : " + url + ", " + configuration);
    }

    /**
     * Shows the dialog full screen. On opening it loads the list URL, so the page is requested
     * after the caller has set its cookies, and reports onOpened.
     */
    @Override
    public void show()
    {
        super.show();
        layoutWindow();

        if (!isOpened)
        {
            isOpened = true;
            webView.loadUrl(url);

            if (listener != null)
            {
                listener.onOpened();
            }
        }
    }

    /**
     * Dismisses the dialog; does nothing when it is not showing.
     */
    public void close()
    {
        if (isShowing())
        {
            dismiss();
        }
    }

    /**
     * Every way of closing ends here. Saves "do not show today" when checked, then reports
     * onClosed once per show.
     */
    @Override
    public void dismiss()
    {
        super.dismiss();

        if (isOpened)
        {
            isOpened = false;

            if (notTodayCheckBox.isChecked())
            {
                saveNotToday();
            }

            if (listener != null)
            {
                listener.onClosed();
            }
        }
    }

    /**
     * Lays the window out again, e.g. after a rotation.
     */
    public void onConfigurationChanged()
    {
        layoutWindow();
    }

    private void layoutWindow()
    {
        Window window = getWindow();
        if (window != null)
        {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Saved under the session's notice URL, which Notice reads before an INTRO show; this dialog
     * only receives the list URL.
     */
    private void saveNotToday()
    {
        String noticeUrl = SessionImpl.getInstance().getUrl("noticeUrl");
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        NoticeDataManager.saveTransactions(getContext().getApplicationContext(), noticeUrl, today);
        Log.i(TAG, "Not Show Today : " + today);
    }

    private class NoticeWebViewClient extends WebViewClient
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Deep links go to their kit (a "…/rewarded" link reports onRewarded), links under
         * gameInfoUrl open in the browser, and any other link loads here.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link)
        {
            Log.v(TAG, "shouldOverrideUrlLoading : " + link);

            Uri uri = Uri.parse(link);

            if (NoticeDeepLinkManager.SCHEME.equalsIgnoreCase(uri.getScheme()))
            {
                if (NoticeDeepLinkManager.PATH_REWARDED.equals(uri.getPath()))
                {
                    if (listener != null)
                    {
                        listener.onRewarded();
                    }
                }
                else
                {
                    NoticeDeepLinkManager.startDeepLink(uri);
                }
            }
            else if (!TextUtils.isEmpty(gameInfoUrl) && link.startsWith(gameInfoUrl))
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            else
            {
                view.loadUrl(link);
            }

            return true;
        }
    }
}

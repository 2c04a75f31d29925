package com.zalvovan.uiview.notice;

import android.net.Uri;
import android.text.TextUtils;

import com.zalvovan.Log;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.plugin.IDeepLink;
import com.zalvovan.plugin.ITransfer;
import com.zalvovan.uiview.Notice;

/**
 * Builds the kits' deep links, &lt;scheme&gt;://&lt;kit&gt;/&lt;path&gt;, and hands them to the
 * kit that the host names.
 */
public class NoticeDeepLinkManager
{
    private static final String TAG = NoticeDeepLinkManager.class.getName();

    /**
     * The scheme of the SDK's deep links, e.g. "zalvovan://notice/show?location=101".
     */
    public static final String SCHEME = "zalvovan";

    public static final String PATH_CLOSE = "/close";

    public static final String PATH_CALLBACK = "/callback";

    public static final String PATH_REWARDED = "/rewarded";

    public static Uri getCloseUri(String kit)
    {
        return buildUri(kit, PATH_CLOSE);
    }

    public static Uri getCallbackUri(String kit)
    {
        return buildUri(kit, PATH_CALLBACK);
    }

    /**
     * To the kit named by the pending deep-link show's callback, or null when none is named.
     */
    public static Uri getRewardedUri()
    {
        return buildUri(Notice.getInstance().getCallback(), PATH_REWARDED);
    }

    private static Uri buildUri(String kit, String path)
    {
        if (TextUtils.isEmpty(kit))
        {
            return null;
        }

        return Uri.parse(SCHEME + "://" + kit + path);
    }

    /**
     * Hands uri to the running kit named by its host. A null uri or an unknown kit is only
     * logged.
     */
    public static void startDeepLink(Uri uri)
    {
        Log.d(TAG, "startDeepLink : " + uri);

        if (uri == null)
        {
            Log.w(TAG, "uri is null");
            return;
        }

        String host = uri.getHost();
        if (TextUtils.isEmpty(host))
        {
            Log.w(TAG, "host is null or empty : " + uri);
            return;
        }

        ITransfer kit = SessionImpl.getInstance().findKit(host);
        if (kit instanceof IDeepLink)
        {
            ((IDeepLink) kit).onDeepLink(uri);
        }
        else
        {
            Log.w(TAG, "no deep link kit : " + host);
        }
    }
}

package com.zalvovan.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Static helper that writes and expires WebView cookies. All state is static; isStartSync and
 * isStart are separate flags for start() and startSync().
 */
public class CookieHelper {

    private static final String TAG = "CookieHelper";

    /**
     * Set only by start() and never reset in this class. stop() checks isStart, not this flag.
     */
    private static boolean isStartSync = false;

    /**
     * CookieSyncManager를 생성하고 동기화를 시작한다.
     * @param context activity 혹은 application environment를 받는다.
     */
    public static void start(Context context) {
        // Only the first call creates and starts the sync manager; later calls do nothing.
        if (true != isStartSync) {
            CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(context);
            cookieSyncMgr.startSync();

            isStartSync = true;
        }
    }
    
    /**
     * Tracks startSync()/stop(). Every set and clear method calls startSync() first, so it turns
     * true on the first cookie operation.
     */
    private static boolean isStart = false;
    public static void startSync(Context context) {
        if (true != isStart) {
            // The manager is created only below API 21. The flag is still set on newer versions,
            // so stop() stays paired with this call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager cookieSyncMgr = CookieSyncManager.createInstance(context);
                cookieSyncMgr.startSync();
            }

            isStart = true;
        }
    }

    /**
     * CookieSyncManager를 종료시킨다.
     * @see #startSync(Context)
     */
    public static void stop() {
        // CookieSyncManager.getInstance() throws if createInstance() never ran, so stopSync is
        // reached only after startSync() created it.
        if (isStart) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                CookieSyncManager cookieSyncMgr = CookieSyncManager.getInstance();
                cookieSyncMgr.stopSync();
            }

            isStart = false;
        }
    }

    /**
     * <pre>
     *    domain에 cookie(key, value)를 추가한다.
     * 
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param domain cookie를 set 할 domain 주소를 입력받는다.
     * @param key 추가될 cookie의 이름을 입력받는다. (e.g. "NS_UserKey")
     * @param value 추가될 cookie의 value를 입력받는다.
     */
    @SuppressWarnings("deprecation")
    public static void setCookie(Context context, String domain, String key, String value) {
        if (null == context) {
           Log.e(TAG, "context is null");
           return;
        }

        // Below API 21, the sync() call at the end needs the manager startSync() creates.
        if (!isStart) {
            startSync(context); // to do sync cookies
        }

        try {
           CookieManager cookieManager = CookieManager.getInstance();
            // The value is URL-encoded, e.g. "a b&c" gives "NS_UserKey=a+b%26c; path=/;
            // domain=<domain>; sessionOnly=TRUE;". A null value throws here; the catch below
            // absorbs it.
            String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, URLEncoder.encode(value, "UTF-8"), domain);
            cookieManager.setCookie(domain, cookieString);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when setCookie failed above, so pending changes are still pushed to storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * <pre>
     *    모든 기본 domain 에 cookie 들을 추가한다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param cookieMap map 형태로 key(cookie name)와 value(cookie value)를 입력받는다.
     * @see #clearZalvovanCookies(Context)
     * @see #clearZalvovanCookie(Context, String)
     */
    public static void setZalvovanCookies(Context context, Map<String, String> cookieMap) {
        // Each host is set twice, bare and with a leading dot. The two clear methods use the same
        // list and must be kept in step with it.
        setCookies(context, "sdkportal.example", cookieMap);
        setCookies(context, ".sdkportal.example", cookieMap);

        setCookies(context, "gameportal.example", cookieMap);
        setCookies(context, ".gameportal.example", cookieMap);

        setCookies(context, "gameportal-cn.example", cookieMap);
        setCookies(context, ".gameportal-cn.example", cookieMap);

        // meta-data 에 지정된 추가 domain 들
        int array_resource_id = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        // A meta-data value of 0 means no extra domains. Any other value is used as a string-array
        // resource id, and every entry gets the same cookies.
        if (0 != array_resource_id) {
            String[] custom_domain_array = context.getResources().getStringArray(array_resource_id);
            for (String domain : custom_domain_array) {
                setCookies(context, domain, cookieMap);
            }
        }
    }

    /**
     * <pre>
     *    {@link #setZalvovanCookies(Context, Map) CookieHelper.setZalvovanCookies()} 로 세팅된
     *    cookie 들을 삭제한다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @see #setZalvovanCookies(Context, Map)
     */
    public static void clearZalvovanCookies(Context context) {
        // Expires every cookie visible to each listed domain, not only the ones this class set.
        clearCookiesForDomain(context, "sdkportal.example");
        clearCookiesForDomain(context, ".sdkportal.example");

        clearCookiesForDomain(context, "gameportal.example");
        clearCookiesForDomain(context, ".gameportal.example");

        clearCookiesForDomain(context, "gameportal-cn.example");
        clearCookiesForDomain(context, ".gameportal-cn.example");

        // meta-data 에 지정된 추가 domain 들
        int array_resource_id = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        if (0 != array_resource_id) {
            String[] custom_domain_array = context.getResources().getStringArray(array_resource_id);
            for (String domain : custom_domain_array) {
                clearCookiesForDomain(context, domain);
            }
        }
    }

    /**
     * <pre>
     *    {@link #setZalvovanCookies(Context, Map) CookieHelper.setZalvovanCookies()} 로 세팅된
     *    cookie 하나를 삭제한다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param key delete 하고자 하는 cookie 이름을 설정한다.
     * @see #setZalvovanCookies(Context, Map)
     */
    public static void clearZalvovanCookie(Context context, String key) {
        // Same domain list as setZalvovanCookies(); only the cookie named key is expired.
        clearCookieForDomain(context, "sdkportal.example", key);
        clearCookieForDomain(context, ".sdkportal.example", key);

        clearCookieForDomain(context, "gameportal.example", key);
        clearCookieForDomain(context, ".gameportal.example", key);

        clearCookieForDomain(context, "gameportal-cn.example", key);
        clearCookieForDomain(context, ".gameportal-cn.example", key);

        // meta-data 에 지정된 추가 domain 들
        int array_resource_id = Utils.getMetaDataInteger(context, "zalvovan.custom.domain");
        if (0 != array_resource_id) {
            String[] custom_domain_array = context.getResources().getStringArray(array_resource_id);
            for (String domain : custom_domain_array) {
                clearCookieForDomain(context, domain, key);
            }
        }
    }

    /**
     * <pre>
     *    domain에 cookie들을 추가한다.
     *    "NS_Lang" cookie 는 현재 Locale 값으로 함께 설정된다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param domain cookie를 set 할 domain 주소를 입력받는다.
     * @param cookieMap map 형태로 key(cookie name)와 value(cookie value)를 입력받는다. (e.g. "NS_Lang", "ko_KR")
     * @see #clearCookiesForDomain(Context, String)
     * @see #setCookie(Context, String, String, String)
     * @see #clearCookieForDomain(Context, String, String)
     */
    @SuppressWarnings("deprecation")
    public static void setCookies(Context context, String domain, Map<String, String> cookieMap) {
        if (null == context) {
           Log.e(TAG, "context is null");
           return;
        }

        if (!isStart) {
            startSync(context); // to do sync cookies
        }

        // A null map still gets NS_Lang, so one cookie is always written.
        if (null == cookieMap) {
           cookieMap = new HashMap<String, String>();
        }
        // Writes into the caller's map, so the map must be mutable. Repeated calls with the same
        // map overwrite this entry, e.g. "ko_KR".
        cookieMap.put("NS_Lang", Locale.getDefault().toString());

        CookieManager cookieManager = CookieManager.getInstance();
        // Turns cookie acceptance on for the whole app's WebViews.
        cookieManager.setAcceptCookie(true);

        Set<String> keySet = cookieMap.keySet();
        for (String key : keySet) {
            String value = cookieMap.get(key);
            // Null or empty values become "", giving "key=; path=/; ...".
            if (TextUtils.isEmpty(value)) {
                value = new String();
            }

            // A failure in one entry does not stop the remaining keys.
            try {
                value = URLEncoder.encode(value, "UTF-8");
                String cookieString = String.format("%s=%s; path=/; domain=%s; sessionOnly=TRUE;", key, value, domain);
                cookieManager.setCookie(domain, cookieString);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * <pre>
     *    domain에 있는 모든 cookie들을 삭제한다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param domain 삭제할 cookie가 있는 도메인명을 입력한다.
     * @see #setCookies(Context, String, Map)
     * @see #clearCookieForDomain(Context, String, String)
     */
    @SuppressWarnings("deprecation")
    public static void clearCookiesForDomain(Context context, String domain) {
        if (null == context) {
           Log.e(TAG, "context is null");
           return;
        }

        if (!isStart) {
            startSync(context); // to do sync cookies
        }

        CookieManager cookieManager = CookieManager.getInstance();

        // Returns "name=value" pairs joined by "; ", or null when the domain has none.
        String cookies = cookieManager.getCookie(domain);
        if (null == cookies) {
            return;
        }

        // Clear all cookies
        String array[] = cookies.split(";");
        for (int i = 0; i < array.length; i++) {
            // Only the name is used, so values containing '=' do no harm. e.g. "a=1; b=2" expires
            // "a" and "b" by re-setting each with an empty value and a past expiry date, under the
            // path and domain that setCookies gives them.
            String cookie_array[] = array[i].split("=");
            // A segment of only "=" splits to an empty array and is skipped.
            if (cookie_array.length > 0) {
                String cookie_string = cookie_array[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=" + domain + ";";
                cookieManager.setCookie(domain, cookie_string);
            }
        }

        // Below API 21 the expired entries are purged explicitly.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeExpiredCookie();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

    /**
     * <pre>
     *    domain에 있는 cookie 1개를 삭제한다.
     *
     * </pre>
     * @param context activity 혹은 application environment context를 받는다.
     * @param domain 삭제할 cookie가 있는 도메인명을 입력한다.
     * @param key delete 하고자 하는 cookie 이름을 설정한다.
     * @see #setCookies(Context, String, Map)
     * @see #clearCookiesForDomain(Context, String)
     */
    @SuppressWarnings("deprecation")
    public static void clearCookieForDomain(Context context, String domain, String key) {
        if (null == context) {
           Log.e(TAG, "context is null");
           return;
        }

        if (!isStart) {
            startSync(context); // to do sync cookies
        }

        CookieManager cookieManager = CookieManager.getInstance();

        String cookies = cookieManager.getCookie(domain);
        if (null == cookies) {
            return;
        }

        // Expire only the first cookie whose name matches key
        String array[] = cookies.split(";");
        for (int i = 0; i < array.length; i++) {
            String cookie_array[] = array[i].split("=");
            // Names are trimmed and compared exactly, case-sensitive. A null key never matches.
            if (cookie_array.length > 0 && cookie_array[0].trim().equals(key)) {
                String cookie_string = cookie_array[0].trim() + "=;expires=Sat, 1 Jan 2000 00:00:01 UTC; path=/; domain=" + domain + ";";
                cookieManager.setCookie(domain, cookie_string);
                // Only the first matching entry is expired.
                break;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeExpiredCookie();
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.getInstance().sync();
        } else {
            CookieManager.getInstance().flush();
        }
    }

}

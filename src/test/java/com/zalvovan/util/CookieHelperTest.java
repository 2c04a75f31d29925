/*
 * Exercises CookieHelper against the CookieManager: cookies are written for a domain and read back
 * from the header that getCookie returns. The tests cover value encoding, the language cookie that
 * setCookies adds, expiring one or all cookies of a domain, and the same set and clear calls
 * spread over a fixed list of domains.
 */
package com.zalvovan.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CookieHelperTest {
    /**
     * Every domain that setZalvovanCookies and the clear calls are expected to reach, with and
     * without a leading dot.
     */
    private static final String[] DOMAINS = {"sdkportal.example", ".sdkportal.example", "gameportal.example",
            ".gameportal.example", "gameportal-cn.example", ".gameportal-cn.example", "custom.example"};

    private final Context context = RuntimeEnvironment.getApplication();

    /** Name to value; an expired cookie reads "" here, as the host keeps it. */
    private static Map<String, String> cookies(String domain) {
        Map<String, String> cookies = new TreeMap<String, String>();
        String header = CookieManager.getInstance().getCookie(domain);
        // A null header, as for a domain with nothing set, gives an empty map. Splitting each pair
        // at the first '=' keeps any '=' inside a value, and the TreeMap makes toString list names
        // in order.
        for (String cookie : header == null ? new String[0] : header.split("; ")) {
            String[] pair = cookie.split("=", 2);
            cookies.put(pair[0], pair[1]);
        }
        return cookies;
    }

    @Test
    public void setCookieEncodesItsValue() {
        CookieHelper.setCookie(context, "a.example", "NS_UserKey", "a b&c");
        // The value is stored form-encoded: the space becomes + and & becomes %26.
        assertEquals("{NS_UserKey=a+b%26c}", cookies("a.example").toString());
    }

    @Test
    public void setCookiesAddsTheLanguageAndEmptyValues() {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("k", "");
        CookieHelper.setCookies(context, "b.example", cookies);

        // setCookies puts NS_Lang, set to the default locale, into the caller's own map, and
        // stores the empty value of k as well.
        assertEquals(Locale.getDefault().toString(), cookies.get("NS_Lang"));
        assertEquals(cookies, cookies("b.example"));
    }

    @Test
    public void clearingForADomainExpiresAllOrTheFirstMatch() {
        CookieHelper.setCookie(context, "c.example", "one", "1");
        CookieHelper.setCookie(context, "c.example", "two", "2");
        // Expiring one name leaves the other cookie's value intact. Expiring all leaves both names
        // with empty values, and a domain that never had cookies still returns null.
        CookieHelper.clearCookieForDomain(context, "c.example", "one");
        assertEquals("{one=, two=2}", cookies("c.example").toString());

        CookieHelper.clearCookiesForDomain(context, "c.example");
        assertEquals("{one=, two=}", cookies("c.example").toString());
        CookieHelper.clearCookiesForDomain(context, "none.example");
        assertNull(CookieManager.getInstance().getCookie("none.example"));
    }

    @Test
    public void zalvovanCookiesCoverTheDefaultAndManifestDomains() {
        Map<String, String> cookies = new HashMap<String, String>();
        cookies.put("NS_GameCode", "full2016");
        cookies.put("NS_Market", "google");
        // The map passed in ends up equal to what each domain holds, so the language cookie added
        // along the way is part of both.
        CookieHelper.setZalvovanCookies(context, cookies);
        for (String domain : DOMAINS) {
            assertEquals(domain, cookies, cookies(domain));
        }

        CookieHelper.clearZalvovanCookie(context, "NS_Market");
        cookies.put("NS_Market", "");
        for (String domain : DOMAINS) {
            assertEquals(domain, cookies, cookies(domain));
        }

        CookieHelper.clearZalvovanCookies(context);
        for (String domain : DOMAINS) {
            // Clearing all expires every cookie on every domain, including NS_Lang, which the test
            // never put in itself.
            assertEquals(domain, "{NS_GameCode=, NS_Lang=, NS_Market=}", cookies(domain).toString());
        }
    }

    @Test
    public void startCreatesTheSyncManager() {
        // start leaves a CookieSyncManager instance; startSync and stop are run only to show that
        // they don't throw.
        CookieHelper.start(context);
        assertNotNull(CookieSyncManager.getInstance());
        CookieHelper.startSync(context);
        CookieHelper.stop();
    }
}

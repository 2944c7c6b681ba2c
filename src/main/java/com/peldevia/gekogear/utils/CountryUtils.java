/*
 * Reads the default Locale to report the system language and country as trimmed lower-case codes.
 * US_TIME_ZONES has no anchors, so a whole ID has to be tested with String.matches:
 * America/Chicago and America/Indiana/Knox match, Europe/London does not, and the .* parts accept
 * any sub-zone under Kentucky, Indiana and North_Dakota.
 */
package com.peldevia.gekogear.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 国家，语言
 */

public class CountryUtils {
    /** Time zone IDs of the United States in the Americas, where speeds are shown in miles. */
    public static final String US_TIME_ZONES = "America/(New_York|Detroit|Kentucky/.*|Indiana/.*|Chicago|Menominee"
            + "|North_Dakota/.*|Denver|Boise|Phoenix|Los_Angeles|Anchorage|Juneau|Sitka|Metlakatla|Yakutat|Nome|Adak)";

    /**
     * 获取系统语言
     */
    public static String getlanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language)) {
            return "";
        } else {
            language = language.toLowerCase().trim();
            // Chinese locales of any region, such as zh_CN or zh_TW, come out as cn.
            if (TextUtils.equals("zh", language)) {
                language = "cn";
            }
        }
        return language;
    }

    /**
     * 获取本地国家代号
     */
    public static String getCountryCode() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        return country.toLowerCase().trim();
    }
}

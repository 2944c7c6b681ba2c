package com.peldevia.gekogear.utils;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 国家，语言
 */

public class CountryUtils {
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
            // Chinese maps to "cn" rather than "zh". Other codes pass through lowercased.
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
        // Empty when the locale has no country.
        return country.toLowerCase().trim();
    }
}

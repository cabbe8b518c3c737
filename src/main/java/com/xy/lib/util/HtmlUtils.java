package com.xy.lib.util;

import android.os.Build;
import android.text.Html;
import android.text.Spanned;

import com.xy.lib.app.ResourceUtil;

public class HtmlUtils {
    /**
     * Wraps text in a font tag: ("#FF0000", "5") gives "&lt;font color='#FF0000'&gt;5&lt;/font&gt;".
     */
    public static String colorText(String hexColor, String text) {
        return "<font color='" + hexColor + "'>" + text + "</font>";
    }

    public static String colorText(int colorRes, String text) {
        return colorText(ResourceUtil.getHexColor(colorRes), text);
    }

    public static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        }
        return Html.fromHtml(html);
    }

    /**
     * Plain text of the markup: tags dropped, entities decoded. Null gives "".
     */
    public static String htmlToText(String html) {
        if (html == null) {
            return "";
        }
        return fromHtml(html).toString();
    }
}

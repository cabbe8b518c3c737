package com.xy.lib.util;

import com.xy.lib.Charsets;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringUtils {
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * True for null, "" and text made only of whitespace.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    // Null-safe: two nulls are equal.
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Null gives "".
     */
    public static String toString(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * Null gives "null", as String.valueOf.
     */
    public static String valueOf(Object o) {
        return String.valueOf(o);
    }

    public static String codePointToString(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    /**
     * True when the text holds an emoji or other character outside the Basic Multilingual Plane,
     * a dingbat/misc symbol (U+2600-U+27BF), a variation selector or a zero-width joiner.
     */
    public static boolean containsInvalidChar(String s) {
        if (s == null) {
            return false;
        }
        for (int i = 0; i < s.length(); ) {
            int cp = s.codePointAt(i);
            if (Character.isSupplementaryCodePoint(cp) || (cp >= 0x2600 && cp <= 0x27BF)
                    || cp == 0xFE0F || cp == 0x200D) {
                return true;
            }
            i += Character.charCount(cp);
        }
        return false;
    }

    /**
     * Decodes numeric entities (decimal and hex) and lt, gt, quot, apos, nbsp, amp. Unknown
     * entities stay as they are.
     */
    public static String unescapeHtml(String s) {
        if (s == null || s.indexOf('&') < 0) {
            return s;
        }
        StringBuilder sb = new StringBuilder(s.length());
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            int end = c == '&' ? s.indexOf(';', i) : -1;
            if (end > i + 1 && end - i <= 10) {
                String entity = s.substring(i + 1, end);
                String rep = null;
                if (entity.startsWith("#x") || entity.startsWith("#X")) {
                    try {
                        rep = codePointToString(Integer.parseInt(entity.substring(2), 16));
                    } catch (IllegalArgumentException e) {
                    }
                } else if (entity.startsWith("#")) {
                    try {
                        rep = codePointToString(Integer.parseInt(entity.substring(1)));
                    } catch (IllegalArgumentException e) {
                    }
                } else if (entity.equals("lt")) {
                    rep = "<";
                } else if (entity.equals("gt")) {
                    rep = ">";
                } else if (entity.equals("quot")) {
                    rep = "\"";
                } else if (entity.equals("apos")) {
                    rep = "'";
                } else if (entity.equals("nbsp")) {
                    rep = "\u00A0";
                } else if (entity.equals("amp")) {
                    rep = "&";
                }
                if (rep != null) {
                    sb.append(rep);
                    i = end + 1;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    /**
     * URL-encodes with Charsets.charset; a space becomes "+".
     */
    public static String urlEncode(String s) {
        try {
            return URLEncoder.encode(s, Charsets.charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return s;
        }
    }
}

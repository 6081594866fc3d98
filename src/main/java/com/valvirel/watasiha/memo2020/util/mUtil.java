package com.valvirel.watasiha.memo2020.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class mUtil {
    /**
     * Half-width and full-width (U+3000) spaces and other whitespace.
     */
    private static final String WHITESPACE = "[\\s\u3000]";

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * An empty clipboard gives "", so the result can be inserted as is.
     */
    public static String getClipboardData(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null) return "";
        // Only the first item is used; coerceToText also turns a URI or intent item into text.
        return clip.getItemAt(0).coerceToText(context).toString();
    }

    /**
     * Opens the share sheet with the text as plain text.
     */
    public static void share(Context context, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The inverse of TextView.setTextSize(sp); from API 34 font scaling is not linear, so the
     * framework's conversion is used there.
     */
    public static float convertPxToSp(Context context, float px) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return TypedValue.deriveDimension(TypedValue.COMPLEX_UNIT_SP, px, metrics);
        }
        // For example, 42px at scaledDensity 3.0 gives 14sp.
        return px / metrics.scaledDensity;
    }

    /**
     * Names are joined with "/" into full names and become file names on export, so a "/" is
     * replaced by a full-width slash and line breaks by spaces.
     */
    public static String sanitizeName(String name) {
        // For example, "a/b\nc" becomes "a／b c", and "\r\n" gives two spaces.
        return name.replace("/", "\uFF0F").replaceAll("[\r\n]", " ");
    }

    /**
     * Splits on runs of whitespace, full-width spaces included; a blank string gives {""}.
     */
    public static String[] splitBySpace(String str) {
        // Trimmed first, so there is no empty first or last element. For example, " a", U+3000, "
        // b " gives {"a", "b"}.
        return trimWhitespace(str).split(WHITESPACE + "+");
    }

    /**
     * Unlike String.trim(), this also removes full-width spaces.
     */
    public static String trimWhitespace(String str) {
        // Without MULTILINE, ^ and $ anchor the whole string, so inner whitespace stays.
        return str.replaceAll("^" + WHITESPACE + "+|" + WHITESPACE + "+$", "");
    }

    /**
     * Adds a foreground and a background colour span over every match of the word; both spans
     * cover the same range, so each match gives one span start for Search to step to. An empty
     * word adds nothing.
     */
    public static void highlightMatchedWords(boolean caseInsensitive, SpannableString text, String word, int textColor, int bgColor) {
        if (word.isEmpty()) return;
        int flags = Pattern.LITERAL;
        if (caseInsensitive) flags |= Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
        // LITERAL takes the word as written, regex signs included.
        Matcher matcher = Pattern.compile(word, flags).matcher(text);
        while (matcher.find()) {
            text.setSpan(new ForegroundColorSpan(textColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            text.setSpan(new BackgroundColorSpan(bgColor), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * Start indexes of the non-overlapping matches of search in target, as String.replace finds
     * them. An empty search gives an empty list.
     */
    public static ArrayList<Integer> getIndexes(String search, String target) {
        ArrayList<Integer> indexes = new ArrayList<>();
        if (search.isEmpty()) return indexes;
        int index = target.indexOf(search);
        while (index != -1) {
            indexes.add(index);
            // The next search starts after the match, so "aa" in "aaaa" gives 0 and 2, not 0, 1,
            // 2.
            index = target.indexOf(search, index + search.length());
        }
        return indexes;
    }

    /**
     * Moves one element; the ones in between shift by one, as in a drag.
     */
    public static <T> void move(List<T> list, int from, int to) {
        // to counts in the list after removal: move([a, b, c, d], 0, 2) gives [b, c, a, d]. Both
        // indexes must be in range.
        list.add(to, list.remove(from));
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network gives false.
        return info != null && info.isConnected();
    }

    /**
     * Writes every char as "\\uXXXX", so the result holds none of the ',', ';' and '=' that
     * separate the undo records.
     */
    public static String convertToUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(String.format("\\u%04x", (int) str.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * The inverse of convertToUnicode.
     */
    public static String convertToOriginal(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i + 6 <= str.length(); i += 6) {
            sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
        }
        return sb.toString();
    }
}

/*
 * Finds each token with one regex and replaces it with the value valueOf picks for the token name.
 * Text between tokens is copied unchanged, and dates use the context's date format. A null content
 * element makes every token empty.
 */
package com.adobe.symposium2017.browseview.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.adobe.symposium2017.model.ContentElement;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves the {@code {{token}}} placeholders of card template texts against a content element,
 * e.g. "{{title}} by {{author}}". Unknown tokens and missing values become empty text.
 */
public final class ReplacementTokenParser {
    /**
     * Token names are letters only, with optional spaces inside the braces: "{{ title }}" matches,
     * but "{{title2}}" stays as literal text.
     */
    private static final Pattern TOKEN = Pattern.compile("\\{\\{\\s*([A-Za-z]+)\\s*\\}\\}");

    private ReplacementTokenParser() {
    }

    public static String parseTokenString(String text, ContentElement<?> content, Context context) {
        if (text == null) {
            return "";
        }
        final Matcher matcher = TOKEN.matcher(text);
        // appendReplacement and appendTail are used here with a StringBuffer.
        final StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            final String value = content == null ? null : valueOf(matcher.group(1), content, context);
            // quoteReplacement stops a "$" or "\" in a value from being read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(value == null ? "" : value));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String valueOf(String token, ContentElement<?> content, Context context) {
        // Names match case-sensitively, so "Title" falls through to the default and becomes empty.
        switch (token) {
            case "title": return content.getTitle();
            case "shortTitle": return content.getShortTitle();
            case "abstract": return content.getAbstract();
            case "shortAbstract": return content.getShortAbstract();
            case "author": return content.getAuthor();
            case "department": return content.getDepartment();
            case "category": return content.getCategory();
            case "advertiser": return content.getAdvertiser();
            case "importance": return content.getImportance();
            case "name": return content.getName();
            case "version": return content.getVersion();
            case "published": return formatDate(content.getPublished(), context);
            case "modified": return formatDate(content.getModified(), context);
            default: return null;
        }
    }

    private static String formatDate(Date date, Context context) {
        // A null date gives null, which parseTokenString turns into empty text.
        return date == null ? null : DateFormat.getDateFormat(context).format(date);
    }
}

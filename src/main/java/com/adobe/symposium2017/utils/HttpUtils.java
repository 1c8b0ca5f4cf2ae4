package com.adobe.symposium2017.utils;

import com.adobe.symposium2017.MainApplication;
import com.adobe.symposium2017.debug.log.DpsLog;
import com.adobe.symposium2017.debug.log.DpsLogCategory;
import com.adobe.symposium2017.model.Publication;
import com.adobe.symposium2017.model.enums.EntityType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.inject.Inject;
import javax.inject.Singleton;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's HTTP plumbing and the delivery-service URL rules:
 * <ul>
 * <li>one shared OkHttp client, and request builders with the app's User-Agent;</li>
 * <li>metadata requests send the versioned mime type as Accept, and a response is valid only if
 * its Content-Type names the same type and version;</li>
 * <li>entity, product-id and search hrefs are the current publication's link templates
 * (getEntity, getArticleProductIds, search) expanded with {entityType}, {entityName},
 * {deviceSegment} and {q}; a template without a {deviceSegment} or {q} slot gets the value as a
 * query parameter.</li>
 * </ul>
 * Templates are expanded as RFC 6570 level 3: {var}, {+var}, {?a,b} and {&amp;a,b}.
 */
@Singleton
public class HttpUtils {
    /** Query parameter asking the delivery service to embed a view's elements and layout. */
    static final String EMBED_ALL_PARAM = "embedAll";
    private static final Pattern TEMPLATE_EXPRESSION = Pattern.compile("\\{([+?&]?)([^}]*)\\}");

    private final OkHttpClient _httpClient;
    private volatile boolean _isPreview = false;

    @Inject
    public HttpUtils() {
        _httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public OkHttpClient getHttpClient() {
        return _httpClient;
    }

    /**
     * A preview app must see content changes at once, so its requests bypass HTTP caches.
     */
    public void setIsPreview(boolean isPreview) {
        _isPreview = isPreview;
    }

    /**
     * @return a builder with the app's User-Agent (and no-cache in a preview app); the caller sets
     *         the URL
     */
    public Request.Builder createRequestBuilder() {
        Request.Builder builder = new Request.Builder()
                .header("User-Agent", "DPSViewer-Android/" + MainApplication.getViewerVersion());
        if (_isPreview) {
            builder.header("Cache-Control", "no-cache");
        }
        return builder;
    }

    /**
     * Sets Accept to the versioned mime type the request expects.
     */
    public void addMimeType(Request.Builder builder, String mimeType) {
        builder.header("Accept", mimeType);
    }

    public void setHeaders(Request.Builder builder, List<NameValuePair> headers) {
        for (NameValuePair header : headers) {
            builder.header(header.getName(), header.getValue());
        }
    }

    /**
     * @return true if the response's Content-Type is the given mime type with the same
     *         parameters, ignoring case, spaces and a charset
     */
    public boolean isContentTypeValid(Response response, String mimeType) {
        String contentType = response.header("Content-Type");
        boolean valid = contentType != null && normalizeMimeType(contentType).equals(normalizeMimeType(mimeType));
        if (!valid) {
            DpsLog.w(DpsLogCategory.DELIVERY, "Content-Type \"%s\" does not match \"%s\"", contentType, mimeType);
        }
        return valid;
    }

    private static String normalizeMimeType(String mimeType) {
        return mimeType.toLowerCase().replaceAll("\\s", "").replaceAll(";charset=[^;]*", "");
    }

    /**
     * @return the response's Date header in milliseconds, or -1 if it is missing or unreadable
     */
    public long getMillisecondsFromDateHeader(Response response) {
        Date date = response.headers().getDate("Date");
        return date == null ? -1 : date.getTime();
    }

    /**
     * @return "name=value&amp;..." with both parts URL-encoded
     */
    public String encodeUrlParameters(List<NameValuePair> parameters) {
        StringBuilder result = new StringBuilder();
        for (NameValuePair parameter : parameters) {
            if (result.length() > 0) {
                result.append('&');
            }
            result.append(encode(parameter.getName())).append('=').append(encode(parameter.getValue()));
        }
        return result.toString();
    }

    /**
     * @return the href with the embed-all parameter added
     */
    public String includeEmbedAllParam(String href) {
        return appendParameter(href, EMBED_ALL_PARAM, "true");
    }

    /**
     * @return the href of the named entity from the publication's getEntity link, or null when
     *         there is no publication or link
     */
    public String createGetEntityHref(EntityType type, String entityName, String deviceSegment) {
        Map<String, String> vars = new HashMap<>();
        vars.put("entityType", type.toEdsIdString().toLowerCase());
        vars.put("entityName", entityName);
        vars.put("deviceSegment", deviceSegment);
        return expandLink(getPublication() == null ? null : getPublication().getGetEntityHref(), vars, "deviceSegment");
    }

    /**
     * @return the href of an article's product ids from the publication's getArticleProductIds
     *         link, or null when there is none
     */
    public String createGetArticleProductIdsHref(String articleName) {
        Map<String, String> vars = new HashMap<>();
        vars.put("entityName", articleName);
        return expandLink(getPublication() == null ? null : getPublication().getGetArticleProductIdsHref(), vars, null);
    }

    /**
     * @return the search href for the query from the publication's search link, or null when
     *         there is none
     */
    public String createSearchHref(String query) {
        Map<String, String> vars = new HashMap<>();
        vars.put("q", query);
        return expandLink(getPublication() == null ? null : getPublication().getSearchHref(), vars, "q");
    }

    /**
     * Expands the URI template; variables missing from vars expand to nothing.
     */
    public String expandTemplates(String template, Map<String, String> vars) {
        if (template == null) {
            return null;
        }
        Matcher matcher = TEMPLATE_EXPRESSION.matcher(template);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String operator = matcher.group(1);
            StringBuilder expansion = new StringBuilder();
            for (String name : matcher.group(2).split(",")) {
                String value = vars.get(name.trim());
                if (value == null) {
                    continue;
                }
                if (operator.equals("?") || operator.equals("&")) {
                    expansion.append(expansion.length() == 0 ? operator : "&").append(name.trim()).append('=').append(encode(value));
                } else {
                    expansion.append(expansion.length() == 0 ? "" : ",").append(operator.equals("+") ? value : encode(value));
                }
            }
            matcher.appendReplacement(result, Matcher.quoteReplacement(expansion.toString()));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private String expandLink(String template, Map<String, String> vars, String paramIfNoSlot) {
        if (template == null) {
            return null;
        }
        String href = expandTemplates(template, vars);
        if (paramIfNoSlot != null && !template.matches(".*\\{[^}]*\\b" + paramIfNoSlot + "\\b[^}]*\\}.*")) {
            href = appendParameter(href, paramIfNoSlot, vars.get(paramIfNoSlot));
        }
        return href;
    }

    private static String appendParameter(String href, String name, String value) {
        return href + (href.indexOf('?') < 0 ? "?" : "&") + encode(name) + "=" + encode(value);
    }

    private static Publication getPublication() {
        return MainApplication.getPublication() == null ? null : MainApplication.getPublication().getCurrent();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

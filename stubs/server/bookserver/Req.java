// Stand-in for the book server (test source): one request as the endpoint handlers see it.
package bookserver;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The request: its path name, the merged query and form parameters, the request headers, and the
 * response headers a handler may set (channel_login sets "token").
 */
public final class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final byte[] body;
    public final String contentType;
    private final Map<String, List<String>> headers;
    final Map<String, String> responseHeaders = new LinkedHashMap<>();
    private final String baseUrl;

    Req(String method, String path, Map<String, String> params, Map<String, List<String>> headers,
        byte[] body, String contentType, String baseUrl) {
        this.method = method;
        this.path = path;
        this.params = Collections.unmodifiableMap(params);
        this.headers = headers;
        this.body = body;
        this.contentType = contentType;
        this.baseUrl = baseUrl;
    }

    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    public int intParam(String name, int def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** First non-empty value of a request header (the app's interceptors may send one twice). */
    public String header(String name) {
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null && e.getKey().equalsIgnoreCase(name)) {
                for (String v : e.getValue()) {
                    if (v != null && !v.isEmpty()) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    public void setResponseHeader(String name, String value) {
        responseHeaders.put(name, value);
    }

    /** An absolute URL on this server for a relative path ("img/splash.png"); absolute ones pass. */
    public String url(String pathOrUrl) {
        if (pathOrUrl == null || pathOrUrl.isEmpty()) {
            return "";
        }
        if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
            return pathOrUrl;
        }
        return baseUrl + (pathOrUrl.startsWith("/") ? pathOrUrl.substring(1) : pathOrUrl);
    }
}

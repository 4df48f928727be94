/*
 * Builds an Apache HttpGet from a scheme, a host and path, and an optional query and fragment. The
 * constructors store serverPath and urlParams in the inherited fields, run the query and fragment
 * through escape, and parse the joined text with URI.create.
 */
package kl.toolkit.net;

import org.apache.http.client.methods.HttpGet;

import java.io.UnsupportedEncodingException;
import java.net.URI;

import kl.toolkit.util.Tiffany;

/**
 * GET of scheme://hostAndPath?query#fragment. Characters not allowed in an address are
 * percent-encoded (UTF-8); escapes already in the query are kept.
 */
public class HttpRequestGet extends HttpRequestKL {

    public HttpRequestGet(String scheme, String hostAndPath) {
        this(scheme, hostAndPath, "", null);
    }

    public HttpRequestGet(String scheme, String hostAndPath, String query) {
        this(scheme, hostAndPath, query, null);
    }

    public HttpRequestGet(String scheme, String hostAndPath, String query, String fragment) {
        serverPath = scheme + "://" + hostAndPath;
        // null becomes "" so urlParams is never null.
        urlParams = query == null ? "" : query;
        StringBuilder url = new StringBuilder(serverPath);
        if (!Tiffany.isStringEmpty(urlParams)) {
            url.append('?').append(escape(urlParams));
        }
        if (!Tiffany.isStringEmpty(fragment)) {
            url.append('#').append(escape(fragment));
        }
        request = new HttpGet(URI.create(url.toString()));
    }

    static String escape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // ASCII letters, digits and URI punctuation pass through unchanged; '#' is not in the
            // list, so it becomes %23. '%' passes so that sequences already escaped are kept, but
            // a '%' not followed by two hex digits makes URI.create throw.
            if (c < 128 && (Character.isLetterOrDigit(c) || "-_.!~*'();/?:@&=+$,%".indexOf(c) >= 0)) {
                sb.append(c);
                continue;
            }
            // A surrogate pair is encoded together as one code point. For example, "é" gives
            // %C3%A9 and a space gives %20.
            int end = Character.isHighSurrogate(c) && i + 1 < s.length() ? i + 2 : i + 1;
            try {
                for (byte b : s.substring(i, end).getBytes("UTF-8")) {
                    // b & 0xff turns the signed byte into a value from 0 to 255, so %02X prints
                    // two hex digits.
                    sb.append('%').append(String.format("%02X", b & 0xff));
                }
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            // Skips past the low surrogate; the loop's i++ takes the last step.
            i = end - 1;
        }
        return sb.toString();
    }
}

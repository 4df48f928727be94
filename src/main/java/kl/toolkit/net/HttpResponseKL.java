/*
 * Hands a reply body to an IResponseParser. When a cacheable task allows it, the parsed data is
 * stored in HttpResponseCache under the request's key before the parser sees the result.
 * Subclasses may instead override onResponseInString, onResponse or onExceptionThrow directly;
 * without a parser the body is ignored.
 */
package kl.toolkit.net;

import android.content.Context;

import java.sql.SQLException;

import kl.toolkit.cache.HttpResponseCache;
import kl.toolkit.util.Out;

/**
 * Receives a reply. By default the body goes through the parser: parse, then onParserFinished.
 */
public abstract class HttpResponseKL {

    public interface IResponseParser {
        ParseResult parse(String data);

        void onParserFinished(ParseResult result);

        void onParserException(Exception ex);
    }

    /**
     * msg is the parsed message, content the text of its data part (what the cache keeps).
     */
    public static class ParseResult {
        public Object msg;
        public String content;

        public ParseResult(Object msg, String content) {
            this.msg = msg;
            this.content = content;
        }
    }

    IResponseParser parser;

    // Set by CacheableNetWorkTask: where the data of a reply that cacheable accepts is kept.
    Context cacheContext;
    long cacheKey;
    CacheableNetWorkTask.ICacheable cacheable;

    public void setParser(IResponseParser parser) {
        this.parser = parser;
    }

    public void onResponseInString(String response) {
        if (parser == null) {
            return;
        }
        ParseResult result;
        try {
            result = parser.parse(response);
        } catch (Exception e) {
            // A parse failure ends here: nothing is cached and onParserFinished is not called.
            parser.onParserException(e);
            return;
        }
        // A null result or null content skips the cache but still reaches onParserFinished, which
        // must therefore accept null.
        if (cacheable != null && result != null && result.content != null
                && cacheable.shouldSaveCache()) {
            try {
                // Writing before onParserFinished means the cache already holds the data when the
                // parser's callback runs. A failed write is only logged.
                new HttpResponseCache(cacheContext).put(cacheKey, result.content);
            } catch (SQLException e) {
                Out.print(e);
            }
        }
        parser.onParserFinished(result);
    }

    public void onResponse(ResponseJsonMessage msg) {
    }

    public void onExceptionThrow(Throwable t) {
        Out.print(t);
    }
}

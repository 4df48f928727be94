/*
 * Builds a POST whose key covers the body as well as the address, so two posts to the same URI
 * with different bodies are cached and joined separately. The constructor makes the URI, the byte
 * entity and its content type in one pass. Reassigning body afterwards changes the key but not the
 * entity already attached.
 */
package kl.toolkit.net;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import java.net.URI;

/**
 * POST of body to hostAndPath ("http://" is added when it has no scheme). A null contentType
 * leaves the sender's default.
 */
public class HttpRequestPost extends HttpRequestKL {
    public byte[] body;
    public String contentType;

    public HttpRequestPost(String hostAndPath, byte[] body) {
        this(hostAndPath, body, null);
    }

    public HttpRequestPost(String hostAndPath, byte[] body, String contentType) {
        this.body = body;
        this.contentType = contentType;
        serverPath = hostAndPath.startsWith("http") ? hostAndPath : "http://" + hostAndPath;
        // URI.create throws IllegalArgumentException for a path that is not a valid URI, for
        // example one that contains a space.
        HttpPost post = new HttpPost(URI.create(serverPath));
        if (body != null) {
            ByteArrayEntity entity = new ByteArrayEntity(body);
            if (contentType != null) {
                entity.setContentType(contentType);
            }
            post.setEntity(entity);
        }
        request = post;
    }

    public URI getUri() {
        return request.getURI();
    }

    @Override
    public long getKey() {
        // The body bytes continue the method-and-URI hash. A null body and an empty body give the
        // same key, because hashing no bytes returns the seed unchanged.
        return body == null ? super.getKey() : hash(super.getKey(), body);
    }
}

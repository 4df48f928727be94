/*
 * Checked exceptions of the network layer; NoNetworkException lets callers catch the no-connection
 * case apart from other failures.
 */
package kl.toolkit.net;

/**
 * Failures of the network layer.
 */
public class KLException extends Exception {

    public KLException(String message) {
        super(message);
    }

    /**
     * The device has no network.
     */
    public static class NoNetworkException extends KLException {
        public NoNetworkException(String message) {
            super(message);
        }
    }
}

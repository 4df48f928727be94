/*
 * Lets reply handlers test a parsed reply for success and read its payload without knowing its
 * format.
 */
package kl.toolkit.net;

/**
 * A parsed reply: whether the server reports success, and its data.
 */
public interface IResponseMsg {
    boolean isSuccess();

    Object getData();
}

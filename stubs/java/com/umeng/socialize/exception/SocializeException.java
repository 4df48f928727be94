/*
 * Stand-in for the Umeng social SDK's SocializeException, which no registry serves: a failed login
 * or share.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {
    public SocializeException(String message) {
        super(message);
    }
}

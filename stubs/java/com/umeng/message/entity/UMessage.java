/*
 * Stand-in for the Umeng push SDK's UMessage, which no registry serves: a push message with its
 * extra key-value pairs.
 */
package com.umeng.message.entity;

import java.util.HashMap;
import java.util.Map;

public class UMessage {
    public Map<String, String> extra = new HashMap<>();
}

/*
 * Stand-in for the Umeng social SDK's UMServiceFactory, which no registry serves: one share and
 * login service per descriptor.
 */
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
    private static final Map<String, UMSocialService> sServices = new HashMap<>();

    public static synchronized UMSocialService getUMSocialService(String descriptor) {
        UMSocialService service = sServices.get(descriptor);
        if (service == null) {
            service = new UMSocialServiceImpl();
            sServices.put(descriptor, service);
        }
        return service;
    }
}

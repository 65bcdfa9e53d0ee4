package com.onesignal;

import java.util.UUID;

/**
 * Stand-in for the OneSignal push service, whose library can't be had here. It sends and receives
 * no push: it only hands the app a player id and a registration id, made once per run, as the
 * service does once a device is registered.
 */
public class OneSignal {

    private static final String userId = UUID.randomUUID().toString();
    private static final String registrationId = UUID.randomUUID().toString();

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(userId, registrationId);
    }
}

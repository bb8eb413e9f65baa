package com.standin.push;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Stand-in for the push messaging service (no push service is part of this project). It gives
 * the install a token and keeps the topics it is subscribed to.
 */
public class PushService {

    private static String token;
    private static final Set<String> topics = new LinkedHashSet<>();

    public static synchronized String getToken() {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return token;
    }

    public static synchronized Set<String> getTopics() {
        return new LinkedHashSet<>(topics);
    }

    public static synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
        System.out.println("[push] subscribed " + topic + ", topics " + topics);
    }

    public static synchronized void unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        System.out.println("[push] unsubscribed " + topic + ", topics " + topics);
    }
}

/*
 * Stand-in for Firebase's instance id, which no package registry reached here serves.
 * Not the real library: only what the app calls. The token is random, made once per process.
 */
package com.google.firebase.iid;

import java.security.SecureRandom;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private final String token;

    private FirebaseInstanceId(String token) {
        this.token = token;
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) sb.append(String.format("%02x", b));
            instance = new FirebaseInstanceId(sb.toString());
        }
        return instance;
    }

    public String getToken() {
        return token;
    }
}

/*
 * Receives Firebase token refreshes, fetches the current instance-ID token and stores it in a
 * static field on Xidstory_main, logging it too.
 */
package com.zalvitia.dit_abookn;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

@SuppressWarnings("ALL")
public class CustomFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String did = FirebaseInstanceId.getInstance().getToken(); // 생성등록된 토큰을 가져옴
        sendRegistrationToServer(did);
    }

    private void sendRegistrationToServer(String did) {

        // Each refresh overwrites this shared static value, so readers see only the latest token.
        Xidstory_main.did = did ;
        Log.e("token",did);
    }
}

/*
 * When Firebase issues a new instance ID token, stores it in LocalData under
 * key_firebase_reg_id_token, replacing any earlier value so later reads of that key get the
 * current token.
 */
package org.app.mbooster.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import org.app.mbooster.data.LocalData;
import org.app.mbooster.util.ConstantFunction;

public class MyAndroidFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        ConstantFunction.shlg("Refreshed token received");
        LocalData.getInstance().saveStringData("key_firebase_reg_id_token", refreshedToken);
    }

}

// Stand-in for play-services-auth's GoogleAuthUtil, only the calls GoogleAccountCredential makes:
// the access token is a local one naming the account (the Drive stub server keeps files per token).
package com.google.android.gms.auth;

import android.content.Context;

public final class GoogleAuthUtil {

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope) throws GoogleAuthException {
        if (accountName == null) {
            throw new GoogleAuthException("No account selected");
        }
        return "local." + accountName;
    }

    /** Local tokens are not cached, so there is nothing to clear. */
    public static void clearToken(Context context, String token) {
    }
}

// Stand-in for play-services-auth's GoogleSignIn (that library is not used here): one local account,
// whose e-mail is the system property "offo.signin.email" (default "user@localhost"); the signed-in
// state and granted scopes are kept in SharedPreferences. GoogleSignInAccount/GoogleSignInOptions are
// play-services-base's own classes.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class GoogleSignIn {

    static final String EXTRA_EMAIL = "local_signin_email";
    static final String EXTRA_SCOPES = "local_signin_scopes";
    private static final String PREFS = "local_google_signin";
    private static final String KEY_EMAIL = "email";
    private static final String KEY_SCOPES = "scopes";

    /** Application context kept by getClient: the result Intent carries none. */
    static Context appContext;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        appContext = context.getApplicationContext();
        return new GoogleSignInClient(appContext, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences prefs = prefs(context);
        String email = prefs.getString(KEY_EMAIL, null);
        return email == null ? null : account(email, prefs.getStringSet(KEY_SCOPES, new HashSet<>()));
    }

    /** The result of the sign-in Intent: the account it names becomes the signed-in one. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        ArrayList<String> scopes = data == null ? null : data.getStringArrayListExtra(EXTRA_SCOPES);
        if (email == null || scopes == null || appContext == null) {
            return Tasks.forException(new ApiException(Status.RESULT_CANCELED));
        }
        Set<String> granted = new HashSet<>(scopes);
        prefs(appContext).edit().putString(KEY_EMAIL, email).putStringSet(KEY_SCOPES, granted).apply();
        return Tasks.forResult(account(email, granted));
    }

    static void signOut(Context context) {
        prefs(context).edit().clear().apply();
    }

    static String localEmail() {
        return System.getProperty("offo.signin.email", "user@localhost");
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static GoogleSignInAccount account(String email, Set<String> scopeUris) {
        Set<Scope> scopes = new HashSet<>();
        for (String uri : scopeUris) {
            scopes.add(new Scope(uri));
        }
        String name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        // play-services-base's factory: id, idToken, email, displayName, givenName, familyName,
        // photoUrl, expirationTime, obfuscatedIdentifier, grantedScopes.
        return GoogleSignInAccount.zaa(email, null, email, name, null, null, null, 0L, email, scopes);
    }
}

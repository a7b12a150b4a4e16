// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in signs in the account that
// stubs/facebook/account.properties sets, as the Facebook account this machine is signed in to.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Properties;

public class LoginManager {

    /** The Facebook account this machine is signed in to: id, first_name, last_name, email. */
    private static final String ACCOUNT = "stubs/facebook/account.properties";

    private static LoginManager instance;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** Signs in the account of ACCOUNT; without one, or without its id, sign-in fails. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Properties account = new Properties();
        try (Reader in = new InputStreamReader(new FileInputStream(ACCOUNT), StandardCharsets.UTF_8)) {
            account.load(in);
        } catch (IOException e) {
            account.clear();
        }
        if (callback == null)
            return;
        if (account.getProperty("id", "").length() == 0) {
            callback.onError(new FacebookException("No Facebook account is signed in on this machine"));
            return;
        }
        AccessToken.setCurrentAccessToken(new AccessToken(account));
        callback.onSuccess(new LoginResult(AccessToken.getCurrentAccessToken()));
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}

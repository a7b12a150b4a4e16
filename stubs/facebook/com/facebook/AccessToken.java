// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in signs in the account that
// stubs/facebook/account.properties sets, as the Facebook account this machine is signed in to.
package com.facebook;

import java.util.Properties;

/** The token of a signed-in account; the current one is forgotten at logout. */
public class AccessToken {

    private static AccessToken current;
    private final Properties account;

    public AccessToken(Properties account) {
        this.account = account;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    /** The account's profile, as Graph "me" gives it. */
    String getProfile(String field) {
        return account.getProperty(field, "");
    }
}

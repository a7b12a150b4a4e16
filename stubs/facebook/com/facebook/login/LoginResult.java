// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in answers that it is not available.
package com.facebook.login;

import com.facebook.AccessToken;

/** Never handed out: sign-in is not available. */
public class LoginResult {

    public AccessToken getAccessToken() {
        return null;
    }
}

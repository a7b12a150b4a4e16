// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in signs in the account that
// stubs/facebook/account.properties sets, as the Facebook account this machine is signed in to.
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}

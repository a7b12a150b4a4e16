// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in signs in the account that
// stubs/facebook/account.properties sets, as the Facebook account this machine is signed in to.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}

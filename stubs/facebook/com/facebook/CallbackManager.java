// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in answers that it is not available.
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

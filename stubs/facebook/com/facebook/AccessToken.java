// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): the real SDK reaches
// graph.facebook.com as it starts, and this machine has no way out. Sign-in answers that it is not available.
package com.facebook;

public class AccessToken {
}

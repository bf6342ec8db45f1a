// Stand-in for the Facebook Audience Network Ad interface class, used because the SDK isn't served here.
// Reports results without network.
package com.facebook.ads;

public interface Ad {}

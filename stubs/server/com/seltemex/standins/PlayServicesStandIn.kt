// Stand-in for Google Play services on the phone (Google's sign-in and device services), for
// tests under Robolectric, whose phone has none: a shadow of GoogleApiAvailability that finds
// them installed and up to date. A test whose phone has them names it in
// @Config(shadows = [PlayServicesStandIn::class]).
package com.seltemex.standins

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(GoogleApiAvailability::class)
class PlayServicesStandIn {
    /**
     * Gives SUCCESS for any context, where GoogleApiAvailability checks the Play services
     * installed on the phone.
     */
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

// Stand-in for Google Play services (not usable here): why a connection to the services failed.
package com.google.android.gms.common;

public class ConnectionResult {
}

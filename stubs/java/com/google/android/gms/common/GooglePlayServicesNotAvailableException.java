// Stand-in for Google Play services' GooglePlayServicesNotAvailableException (never thrown here).
package com.google.android.gms.common;

public final class GooglePlayServicesNotAvailableException extends Exception {
}

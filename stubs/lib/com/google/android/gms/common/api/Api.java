// Stand-in for Google Play services' Api (the key given to GoogleApiClient.Builder.addApi).
package com.google.android.gms.common.api;

public class Api {
}

// Stand-in for the AMap search SDK's GeocodeResult (a search service SDK, not served); forward
// geocoding is not asked for.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

// Stand-in for the AMap search SDK, which can't be had here: a geocoding answer (the app asks none).
package com.amap.api.services.geocoder;

public class GeocodeResult {
}

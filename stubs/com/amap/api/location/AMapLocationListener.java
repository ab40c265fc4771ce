// Stand-in for the AMap location SDK (com.amap.api.location), which can't be had: only the members the app uses.
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}

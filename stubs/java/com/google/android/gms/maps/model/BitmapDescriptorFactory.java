// Stand-in for Google Maps' BitmapDescriptorFactory: makes a marker's image from a resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int a_i_ResourceId) {
		return new BitmapDescriptor(a_i_ResourceId, null);
	}

	public static BitmapDescriptor fromBitmap(Bitmap a_B_Bitmap) {
		return new BitmapDescriptor(0, a_B_Bitmap);
	}
}

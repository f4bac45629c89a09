// Stand-in for Google Maps' BitmapDescriptor: a marker's image, as a drawable resource or a bitmap.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	public final int resourceId;
	public final Bitmap bitmap;

	BitmapDescriptor(int a_i_ResourceId, Bitmap a_B_Bitmap) {
		resourceId = a_i_ResourceId;
		bitmap = a_B_Bitmap;
	}
}

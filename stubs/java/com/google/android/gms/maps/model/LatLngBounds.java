// Stand-in for Google Maps' LatLngBounds: the box from its southwest to its northeast corner. The
// Builder takes the smallest box around the points included (a box across the 180th meridian is not
// sought).
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng a_LL_Southwest, LatLng a_LL_Northeast) {
		southwest = a_LL_Southwest;
		northeast = a_LL_Northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private double m_d_South = Double.POSITIVE_INFINITY, m_d_North = Double.NEGATIVE_INFINITY;
		private double m_d_West = Double.POSITIVE_INFINITY, m_d_East = Double.NEGATIVE_INFINITY;

		public Builder include(LatLng a_LL_Point) {
			m_d_South = Math.min(m_d_South, a_LL_Point.latitude);
			m_d_North = Math.max(m_d_North, a_LL_Point.latitude);
			m_d_West = Math.min(m_d_West, a_LL_Point.longitude);
			m_d_East = Math.max(m_d_East, a_LL_Point.longitude);
			return this;
		}

		public LatLngBounds build() {
			if (m_d_South > m_d_North)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(m_d_South, m_d_West), new LatLng(m_d_North, m_d_East));
		}
	}
}

package com.quaranix.trebel.utils.Map;

import com.google.android.gms.maps.model.PolylineOptions;

/**
 * Notified about the state of the route drawing process.
 */
public interface RoutingListener {
    /**
     * Signals that route drawing did not succeed.
     */
    void onRoutingFailure();

    /** Called when the {@link PolylineOptions} drawing processed successfully */
    void onRoutingSuccess(PolylineOptions mPolyOptions, Route route);

    /**
     * Signals that route drawing has begun.
     */
    void onRoutingStart();
}

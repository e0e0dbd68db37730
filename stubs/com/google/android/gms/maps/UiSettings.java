// Stand-in for Google Maps' UiSettings (play-services-maps needs the Play services app): keeps the switch
// set; there are no controls drawn.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControlsEnabled = true;

    UiSettings() {
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}

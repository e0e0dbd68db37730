// Stand-in for Google Maps' SupportMapFragment (play-services-maps needs the Play services app): an
// androidx Fragment whose view is an empty FrameLayout that tells the GoogleMap stand-in its size and turns
// a tap into a map click. getMapAsync hands the map over on the main looper.
package com.google.android.gms.maps;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext()) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                map.sized(r - l, b - t);
            }

            @Override
            public boolean onTouchEvent(MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) map.click(new Point((int) e.getX(), (int) e.getY()));
                return true;
            }
        };
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    /** The older synchronous form of getMapAsync. */
    public GoogleMap getMap() {
        return map;
    }
}

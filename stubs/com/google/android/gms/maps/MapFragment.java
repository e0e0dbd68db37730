// Stand-in for Google Maps' MapFragment (play-services-maps needs the Play services app): the code only
// declares a field of this type.
package com.google.android.gms.maps;

public class MapFragment extends android.app.Fragment {
}

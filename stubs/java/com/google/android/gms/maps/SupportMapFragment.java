// Stand-in for Google Maps Android API v2 (Play services maps, not served for this era and
// needing the Play runtime): SupportMapFragment. The app only keeps one in a field and removes it
// from its fragment manager.
package com.google.android.gms.maps;

import android.support.v4.app.Fragment;

public class SupportMapFragment extends Fragment {

    public SupportMapFragment() {
    }
}

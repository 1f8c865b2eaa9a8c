// Stand-in for the map renderer's marker icon: keeps its drawable id.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) { this.resId = resId; }
}

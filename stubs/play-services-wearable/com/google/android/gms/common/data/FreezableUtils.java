/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.common.data;

import java.util.ArrayList;

public class FreezableUtils {
    public static <E> ArrayList<E> freezeIterable(Iterable<E> iterable) {
        ArrayList<E> frozen = new ArrayList<>();
        for (E item : iterable) {
            frozen.add(item);
        }
        return frozen;
    }
}

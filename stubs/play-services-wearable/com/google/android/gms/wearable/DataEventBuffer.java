/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import java.util.Collections;
import java.util.Iterator;

public class DataEventBuffer implements Iterable<DataEvent> {
    private final DataEvent mEvent;

    DataEventBuffer(DataEvent event) {
        mEvent = event;
    }

    @Override
    public Iterator<DataEvent> iterator() {
        return Collections.singletonList(mEvent).iterator();
    }
}

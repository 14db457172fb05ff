/* Stand-in for Google Play services (stubs/play-services-wearable, see README): an in-process data layer. */
package com.google.android.gms.wearable;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Wearable {
    public static final Object API = new Object();
    public static final DataApi DataApi = new DataApi();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();
    public static final CapabilityApi CapabilityApi = new CapabilityApi();

    static final List<Node> sNodes = new CopyOnWriteArrayList<>();
    private static Context sApplication;

    /** Pairs a device, as its companion would; only the start or a test calls this. */
    public static void pair(String id, String name, boolean nearby) {
        sNodes.add(new Node(id, name, nearby));
        CapabilityApi.changed();
    }

    public static void unpair(String id) {
        sNodes.remove(findNode(id));
        CapabilityApi.changed();
    }

    /** One application at a time: a new one (a new test's) starts with no listeners and no items. */
    public static synchronized void join(Context context) {
        Context application = context.getApplicationContext();
        if (application != sApplication) {
            sApplication = application;
            DataApi.clear();
            CapabilityApi.clear();
        }
    }

    static Node findNode(String id) {
        for (Node node : sNodes) {
            if (node.getId().equals(id)) {
                return node;
            }
        }
        return null;
    }

    static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Starts each WearableListenerService that the app's manifest declares with the event. */
    static void deliver(Context context, Intent event) {
        Intent query = new Intent(WearableListenerService.BIND_LISTENER).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(query, 0)) {
            context.startService(new Intent(event).setClassName(context, info.serviceInfo.name));
        }
    }
}

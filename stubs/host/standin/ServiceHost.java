/*
 * Stand-in for the operating system's starting and binding of the app's own services, which
 * Robolectric does not do by itself: startService and bindService on an intent that names one of
 * the app's services create that service (once), then deliver onStartCommand, or onBind and the
 * binder to the caller's ServiceConnection, posted to the main looper in the order of the calls,
 * as a phone would. stopService destroys it.
 */
package standin;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {
    private static final Map<String, Service> running = new HashMap<>();
    private static final Map<ServiceConnection, Service> bound = new IdentityHashMap<>();
    private static Application application;
    private static int startId;

    @RealObject private Context context;

    /** The running instance of an app service, or null. */
    public static <T extends Service> T running(Class<T> type) {
        return type.cast(running().get(type.getName()));
    }

    /** Destroys every running service of this test's application. */
    public static void stopAll() {
        for (Service service : new ArrayList<>(running().values())) {
            service.onDestroy();
        }
        running.clear();
        bound.clear();
    }

    @Override
    @Implementation
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        ComponentName own = resolve(intent);
        if (own != null) {
            Service service = launch(own, intent);
            post(() -> service.onStartCommand(intent, 0, ++startId));
        }
        return name;
    }

    @Override
    @Implementation
    protected ComponentName startForegroundService(Intent intent) {
        return startService(intent);
    }

    @Override
    @Implementation
    protected boolean stopService(Intent intent) {
        boolean stopped = super.stopService(intent);
        ComponentName own = resolve(intent);
        if (own != null) {
            post(() -> {
                Service service = running().remove(own.getClassName());
                if (service != null) {
                    service.onDestroy();
                }
            });
        }
        return stopped;
    }

    @Override
    @Implementation
    protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
        ComponentName own = resolve(intent);
        if (own == null) {
            return super.bindService(intent, connection, flags);
        }
        Service service = launch(own, intent);
        bound.put(connection, service);
        post(() -> connection.onServiceConnected(own, service.onBind(intent)));
        return true;
    }

    @Override
    @Implementation
    protected void unbindService(ServiceConnection connection) {
        // a phone calls no onServiceDisconnected on unbind; the service only hears onUnbind
        Service service = bound.remove(connection);
        if (service == null) {
            super.unbindService(connection);
        } else if (!bound.containsValue(service)) {
            post(() -> service.onUnbind(null));
        }
    }

    private ComponentName resolve(Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null && intent.getPackage() == null) {
            return null; // implicit: left to Robolectric, which refuses it as a phone does
        }
        if (component == null) {
            ResolveInfo info = context.getPackageManager().resolveService(intent, 0);
            if (info == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return component.getPackageName().equals(context.getPackageName()) ? component : null;
    }

    private static Service launch(ComponentName component, Intent intent) {
        Service service = running().get(component.getClassName());
        if (service == null) {
            try {
                ServiceController<? extends Service> controller = Robolectric.buildService(
                        Class.forName(component.getClassName()).asSubclass(Service.class), intent);
                service = controller.get();
                running.put(component.getClassName(), service);
                controller.create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return service;
    }

    /** The services of the current test's application; a new test starts with none. */
    private static Map<String, Service> running() {
        if (application != RuntimeEnvironment.getApplication()) {
            application = RuntimeEnvironment.getApplication();
            running.clear();
            bound.clear();
            startId = 0;
        }
        return running;
    }

    private static void post(Runnable work) {
        new Handler(Looper.getMainLooper()).post(work);
    }
}

package com.mivorio.dev679836.app722924;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Does the system's part for the app under Robolectric: creates the real services, hands their
 * binders to bindService, delivers every started intent to its service, idles the main looper
 * while background work runs, and gives MediaPlayer media info.
 */
public final class AppHost {
    /** The play length that MediaPlayer reports for every track. */
    public static final int TRACK_MILLIS = 5000;

    private static Application lastApplication;
    private final Application application = RuntimeEnvironment.getApplication();
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    private int startId;
    public ActivityController<Audio242095> controller;

    public AppHost() {
        resetStatics();
        ShadowMediaPlayer.setMediaInfoProvider(
                (DataSource source) -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
        bindable(AudioService.class, "com.mivorio.dev679836.app722924.audio.action.START");
        bindable(AudioService.class, "com.mivorio.dev679836.app722924.audio.action.PLAY");
        bindable(AudioCacheService.class, "com.mivorio.dev679836.app722924.AudioCache.action.START");
    }

    /**
     * Robolectric gives each test a new application but keeps static fields: once per test (per
     * application), the app's shared state from an earlier test is dropped, and so is the
     * broadcast manager that holds the old application and its receivers. A test that registers
     * its own receivers before making an AppHost calls this first.
     */
    public static void resetStatics() {
        if (RuntimeEnvironment.getApplication() == lastApplication) {
            return;
        }
        lastApplication = RuntimeEnvironment.getApplication();
        forgetStatics();
    }

    /** Drops the app's static state, as the end of its process does. */
    public static void forgetStatics() {
        try {
            Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
            Field maps = AudioCacheService.class.getDeclaredField("cacheMaps");
            maps.setAccessible(true);
            maps.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Audio242095_PlaylistManager.setCurrentPlaylist(null);
    }

    private void bindable(Class<? extends Service> type, String action) {
        Service service = service(type);
        IBinder binder = service.onBind(new Intent(action, null, application, type));
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(action, null, application, type), new ComponentName(application, type), binder);
    }

    /** The one instance of the service, created on first use. */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            controller = Robolectric.buildService(type).create();
            services.put(type, controller);
        }
        return (T) controller.get();
    }

    /** Starts the screen as the launcher does and lets its first work finish. */
    public Audio242095 start() {
        controller = Robolectric.buildActivity(Audio242095.class).setup();
        pump(300);
        return controller.get();
    }

    /** Delivers the started intents and idles the main looper; true when anything was done. */
    public boolean step() {
        boolean worked = false;
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            worked = true;
            deliver(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return worked;
    }

    private void deliver(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = service(type);
            service.onStartCommand(intent, 0, ++startId);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the app's work until nothing new happened for quietMillis. */
    public void pump(long quietMillis) {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 30000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < quietMillis) {
            if (step()) {
                quietSince = System.currentTimeMillis();
            }
            sleep();
        }
    }

    /** Runs the app's work until the condition holds; false when it does not within ten seconds. */
    public boolean pumpUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            sleep();
        }
        return false;
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}

package com.norbevan.ppdukraineexam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.stubs.AndroidKeyStoreStandIn;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * The host's part, for the tests and the start command: the keystore stand-in, the backend
 * stand-in on 127.0.0.1 with the app pointed at it, and MainActivity launched under Robolectric.
 */
public final class AppHost {

    private static ApiServer server;

    private AppHost() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start();
            System.setProperty("ppd.api.url", server.baseUrl());
        }
        return server;
    }

    /** Launches MainActivity with the given intent (null: the launcher's). */
    public static ActivityController<MainActivity> launch(Intent intent) {
        AndroidKeyStoreStandIn.install();
        server();
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches the app and lets it run through the splash to the home screen. */
    public static MainActivity startHome() {
        launch(null);
        runUntil(() -> state() == ViewStateEnum.EDUCATION);
        return MainActivity.getInstance();
    }

    public static ViewStateEnum state() {
        return MainActivity.getInstance().getCurrentViewState();
    }

    /** Runs the main looper (clock, animations, posted server replies) until done, at most 20 s. */
    public static void runUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending work settle: a second of app time. */
    public static void settle() {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

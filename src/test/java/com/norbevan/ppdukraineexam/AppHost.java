/*
 * Helpers that run the whole app on the JVM. server() starts one local API server per process and
 * points the app's URL properties at it, and launch() builds MainActivity under Robolectric. The
 * other helpers drive screens by clicks and wait by pumping the main looper with runUntil() or
 * settle(). Questions and accounts are made through the app's own model and WebManager, so callers
 * meet the same code paths as users.
 */
package com.norbevan.ppdukraineexam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norbevan.ppdukraineexam.controller.DataControllerHelper;
import com.norbevan.ppdukraineexam.controller.ViewStateController.ViewStateEnum;
import com.norbevan.ppdukraineexam.model.User;
import com.norbevan.ppdukraineexam.model.question.QuestionData;
import com.norbevan.ppdukraineexam.stubs.AndroidKeyStoreStandIn;
import com.norbevan.ppdukraineexam.stubs.server.ApiServer;
import com.norbevan.ppdukraineexam.web.WebManager;

import com.squareup.picasso.PicassoProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The host's part, for the tests and the start command: the keystore stand-in, the backend
 * stand-in on 127.0.0.1 with the app pointed at it, and MainActivity launched under Robolectric.
 */
public final class AppHost {

    /**
     * Started once per JVM and kept for every later call.
     */
    private static ApiServer server;

    private AppHost() {
    }

    public static synchronized ApiServer server() {
        if (server == null) {
            server = ApiServer.start();
            // Set once, right after the start, so later readers of these properties get this
            // server's address.
            System.setProperty("ppd.api.url", server.baseUrl());
            System.setProperty("ppd.images.url", server.baseUrl());
        }
        return server;
    }

    /** Launches MainActivity with the given intent (null: the launcher's). */
    public static ActivityController<MainActivity> launch(Intent intent) {
        // Installed before the activity is built, so the app finds it during startup.
        AndroidKeyStoreStandIn.install();
        server();
        // Picasso takes its context from its provider, which a device starts from the merged manifest
        Robolectric.setupContentProvider(PicassoProvider.class, "com.norbevan.ppdukraineexam.com.squareup.picasso");
        // setup() carries the activity through create, start, resume and visible before returning.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    /** Launches the app and lets it run through the splash to the home screen. */
    public static MainActivity startHome() {
        launch(null);
        // The splash hands over by itself; the loop waits for the home state.
        runUntil(() -> state() == ViewStateEnum.EDUCATION);
        return MainActivity.getInstance();
    }

    /**
     * Test data in place of the question bank, which the app ships encrypted: perSection questions
     * in each of the sections firstSectionId.., handed to the program where it keeps its loaded
     * questions. Question id = section * 100 + n; answer 0 is right, 1 and 2 are wrong.
     */
    public static List<QuestionData> giveQuestions(int firstSectionId, int sections, int perSection) {
        List<QuestionData> questions = new ArrayList<>();
        try {
            // Section-major order: for firstSectionId 3, 2 sections and 2 questions each, ids run
            // 301, 302, 401, 402.
            for (int s = firstSectionId; s < firstSectionId + sections; s++) {
                for (int n = 1; n <= perSection; n++) {
                    questions.add(new QuestionData(new JSONObject()
                            .put("i", s * 100 + n).put("si", s).put("rai", 0)
                            .put("q", "Question " + (s * 100 + n))
                            .put("a", new org.json.JSONArray().put("right").put("wrong 1").put("wrong 2"))));
                }
            }
        } catch (JSONException e) {
            // Turned into an AssertionError so a bad builder fails the caller at once.
            throw new AssertionError(e);
        }
        // Appended to the shared list and never cleared here, so repeated calls add duplicates.
        DataControllerHelper.getQuestions().addAll(questions);
        return questions;
    }

    /**
     * An activated account on the backend stand-in, made through the app's own WebManager calls
     * (register, then the activation key the server "mailed").
     */
    public static void registerActivated(String email, String password) {
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        user.setFio("Test " + email);
        user.setCityId(19);
        try {
            // execute() blocks on this thread, and the activation key can be read only after the
            // register reply.
            WebManager.getInstance().registerUser(user).execute();
            WebManager.getInstance().activateUser(ApiServer.lastActivationKey(email), "setup").execute();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Registers an activated account and logs in through the login screen, back to the home screen. */
    public static void logIn(String email, String password) {
        registerActivated(email, password);
        MainActivity activity = MainActivity.getInstance();
        activity.setState(ViewStateEnum.LOGIN);
        // The login form may not exist right after setState, so it is awaited before typing.
        runUntil(() -> activity.findViewById(R.id.emailEditText) != null);
        ((TextView) activity.findViewById(R.id.emailEditText)).setText(email);
        ((TextView) activity.findViewById(R.id.passwordEditText)).setText(password);
        activity.findViewById(R.id.loginTextView).performClick();
        // If login fails, the state stays LOGIN and runUntil throws after 20 s.
        runUntil(() -> state() != ViewStateEnum.LOGIN);
        // WELCOME appears after the first login of a user without PRO; Continue leads on to home.
        if (state() == ViewStateEnum.WELCOME) {
            activity.findViewById(R.id.continueButton).performClick();
            runUntil(() -> state() == ViewStateEnum.EDUCATION);
        }
    }

    /** A view of the activity's current screen (a leaving screen's view may still be in the window). */
    public static <T extends View> T screenView(MainActivity activity, int id) {
        Fragment screen = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Returns null while no screen, or no view, is in the content frame.
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(id);
    }

    /** Whether a TextView in the view's tree shows exactly this text. */
    public static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        // Depth-first over children; a view that is not a group ends the loop at once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the settings from the home screen, as the user does. */
    public static MainActivity openSettings() {
        MainActivity activity = MainActivity.getInstance();
        activity.setState(ViewStateEnum.EDUCATION);
        // Lets the switch to home finish before the settings button is looked up.
        settle();
        activity.findViewById(R.id.settingsButton).performClick();
        runUntil(() -> activity.findViewById(R.id.accountTypeLabel) != null);
        return activity;
    }

    public static ViewStateEnum state() {
        return MainActivity.getInstance().getCurrentViewState();
    }

    /** Runs the main looper (clock, animations, posted server replies) until done, at most 20 s. */
    public static void runUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, not the app's looper time.
        long end = System.currentTimeMillis() + 20000;
        // Checked before each step, so a condition that is already true returns without running
        // the looper.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; state " + state());
            }
            // Each round moves app time 100 ms, then sleeps 5 ms of real time so background
            // threads can post replies.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** A PNG side x side, padded with extra bytes after its end. */
    public static File png(int side, int padding) throws java.io.IOException {
        File file = File.createTempFile("img", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank black image, since a new TYPE_INT_RGB image starts zeroed; the padding is
            // zero bytes written after the PNG end.
            ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "png", out);
            out.write(new byte[padding]);
        }
        return file;
    }

    /** Lets pending work settle: a second of app time. */
    public static void settle() {
        // Ten rounds of 100 ms give one second of app time and about 200 ms of real time.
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

package com.nortevia.rahesukoon;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortevia.rahesukoon.database.AppDao;
import com.nortevia.rahesukoon.database.AppDatabaseHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared set-up for the tests: the stand-in server, a fresh app store, and waiting on Volley. */
final class TestSupport {

    /**
     * These have to be a verified seeded user, since login answers 403 to an unverified one.
     */
    static final String EMAIL = "student@app.example";
    static final String PASSWORD = "secret123";

    private TestSupport() {
    }

    /** Starts the stand-in server with its seed state and drops the app's singletons of the last test. */
    static void freshApp() throws Exception {
        // start() keeps servers that are already running; reset() then puts back the seed that the
        // last test changed.
        StandInServer.start();
        StandInServer.reset();
        // These static fields are cleared so each test builds new instances against its own
        // application. A renamed field makes getDeclaredField throw.
        for (Class<?> type : new Class<?>[] {AppDao.class, AppDatabaseHelper.class,
                com.squareup.picasso.Picasso.class}) {
            Field field = type.getDeclaredField(type == com.squareup.picasso.Picasso.class ? "singleton" : "instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs the seed user in through the stand-in's login call and stores the session, as LoginActivity does. */
    static String signIn() throws Exception {
        // A blocking HttpURLConnection, so the session is stored before any activity starts,
        // without waiting on Volley.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://app-server.example/api/v1/login").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("{\"email\":\"" + EMAIL + "\",\"password\":\"" + PASSWORD + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The "\A" delimiter makes next() read the whole body as one token.
        JSONObject reply = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
        new SessionManager(context()).createLoginSession(reply.getString("name"), reply.getString("email"),
                reply.getString("accessToken"), reply.getString("lang"), reply.getString("photo"));
        return reply.getString("accessToken");
    }

    /** A camera app that the image chooser can offer. */
    static void addCamera() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(context().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Runs the main looper until the condition holds, as Volley answers on it. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle. The sleep gives the server threads time to
        // answer.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Waits until a toast shows the given text. */
    static void waitForToast(String text) throws Exception {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The texts (or, where empty, the hints) of the visible TextViews under a view, in tree order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // An empty field gives its hint instead, so blank inputs still show up in the list.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Lays a list out and gives the texts of its rows. */
    static List<List<String>> rows(View view) {
        RecyclerView list = (RecyclerView) view;
        // A RecyclerView has no child rows until it is measured and laid out. Only rows that fit
        // in 3000 px become children.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        List<List<String>> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }
}

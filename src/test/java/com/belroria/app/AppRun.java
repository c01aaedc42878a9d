package com.belroria.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belroria.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the server stand-in, in-process: starts the server on a
 * free port, points UrlManager's setting at it, and follows each activity that the app starts, as
 * the system would.
 */
public final class AppRun {
    public final StandInServer server;

    public AppRun() throws Exception {
        // Robolectric makes a new Application for each test; singletons that hold the last
        // one's preferences start again, as they would in a new process.
        forget(com.telnonix.utils.SpUtils.class, "instance");
        forget(com.blankj.utilcode.util.SPUtils.class, "instance");
        // utilcode's activity list follows the application it first met.
        Class<?> utils = Class.forName("com.blankj.utilcode.util.Utils");
        forget(utils, "app");
        java.lang.reflect.Field activities = utils.getDeclaredField("ACTIVITIES");
        activities.setAccessible(true);
        ((List<?>) activities.get(null)).clear();
        // A new HTTP client too: the last one's pooled connections may point at a stopped server
        // whose port this one gets again.
        forget(com.telnonix.network.OkHttpUtils.class, "instance");
        com.telnonix.network.OkHttpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        // One request at a time, so answers arrive in the order the screens asked: a test's
        // checks then don't depend on which of two requests happens to come back first.
        client().dispatcher().setMaxRequests(1);
        server = new StandInServer(0).start();
        System.setProperty("belroria.server_url", server.baseUrl());
    }

    private static void forget(Class<?> type, String field) throws Exception {
        java.lang.reflect.Field singleton = type.getDeclaredField(field);
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    public void stop() {
        server.stop();
    }

    /** Signs the user in as the app does after a sign-in answer: the server's token kept in SpUtils. */
    public String signIn(int userId) {
        String token = "token-" + userId;
        server.store.find("users", "user_id", String.valueOf(userId)).addProperty("token", token);
        com.telnonix.utils.SpUtils.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
        com.telnonix.utils.SpUtils.getInstance(RuntimeEnvironment.getApplication()).setUserid(String.valueOf(userId));
        return token;
    }

    /** Adds count copies of the table's row whose key is id, each under a new id above 100. */
    public void copies(String table, String key, String id, int count) {
        com.google.gson.JsonObject row = server.store.find(table, key, id);
        for (int i = 1; i <= count; i++) {
            com.google.gson.JsonObject copy = row.deepCopy();
            copy.addProperty(key, 100 + i);
            server.store.table(table).add(copy);
        }
    }

    /**
     * Opens the screen; with the first page of ten shown in the list, loads the next, leaves the
     * screen and comes back: the list holds the first page alone again. The screen, still open.
     */
    public static <T extends Activity> T backOnTheFirstPage(Class<T> type, int listId) throws Exception {
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type).setup();
        android.widget.ListView list = screen.get().findViewById(listId);
        final android.widget.Adapter rows = ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        org.junit.Assert.assertTrue(waitFor(() -> rows.getCount() == 10));
        ((com.telnonix.utils.PullListView.OnRefreshListener) screen.get()).onLoadMore();
        org.junit.Assert.assertTrue(waitFor(() -> rows.getCount() > 10));
        screen.pause().resume();
        org.junit.Assert.assertTrue(waitFor(() -> rows.getCount() == 10));
        return screen.get();
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app asked to start, launched; null if it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(type, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, with the server's answers arriving, until the condition holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper until every request the app has sent is answered and handled. */
    public static void answered() throws Exception {
        final okhttp3.OkHttpClient client = client();
        waitFor(() -> client.dispatcher().runningCallsCount() + client.dispatcher().queuedCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static okhttp3.OkHttpClient client() throws Exception {
        java.lang.reflect.Field field = com.telnonix.network.OkHttpUtils.class.getDeclaredField("client");
        field.setAccessible(true);
        return (okhttp3.OkHttpClient) field.get(com.telnonix.network.OkHttpUtils.getInstance());
    }

    /** Follows the app from the activity through each activity it starts, until it settles on one. */
    public static Activity settle(Activity activity) throws Exception {
        Activity current = activity;
        for (int quiet = 0; quiet < 25; quiet++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
            Activity started = next();
            if (started != null) {
                current = started;
                quiet = 0;
            }
            Thread.sleep(20);
        }
        return current;
    }

    /** The texts of the visible text views on the activity's screen, in layout order. */
    public static List<String> textsOnScreen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}

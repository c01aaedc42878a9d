package com.belroria.app.community;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.belroria.app.AppRun;
import com.belroria.app.MainActivity;
import com.belroria.app.R;
import com.belroria.server.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Steps the community and VIP tests share: screens that need frames to pass, not only messages. */
public final class Ui {
    private Ui() {
    }

    /** Like AppRun.waitFor, letting the main looper's clock run too (layout, pager pages). */
    public static boolean waitFrames(final Callable<Boolean> condition) throws Exception {
        return AppRun.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.call();
        });
    }

    /**
     * Opens the screen with the intent; with the first page of twenty in its order list, scrolls
     * to the end: all total rows show, and, after leaving the screen and coming back, no row twice.
     */
    public static <T extends Activity> void allOrderRowsOnceAfterReturn(Class<T> type, Intent intent, int total) throws Exception {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        final RecyclerView list = screen.get().findViewById(R.id.order_recylist);
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0));
        list.scrollToPosition(19);
        assertTrue(waitFrames(() -> list.getAdapter().getItemCount() == total));
        screen.pause().resume();
        AppRun.answered();
        assertEquals(total, list.getAdapter().getItemCount());
    }

    /** The main screen once its tabs are up (an update offer, if any, declined). */
    public static MainActivity mainScreen() throws Exception {
        final MainActivity main = AppRun.launch(MainActivity.class);
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.shopcar_rbtn).hasOnClickListeners()
                || ShadowAlertDialog.getLatestAlertDialog() != null));
        if (ShadowAlertDialog.getLatestAlertDialog() != null) {
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        assertTrue(AppRun.waitFor(() -> main.findViewById(R.id.shopcar_rbtn).hasOnClickListeners()));
        return main;
    }

    /** The activity's fragment of the type that has its view, once there is one. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(final FragmentActivity activity, final Class<T> type, final String cateType) throws Exception {
        final List<Fragment> found = new ArrayList<>();
        assertTrue(waitFrames(() -> {
            collect(activity.getSupportFragmentManager().getFragments(), type, cateType, found);
            return !found.isEmpty();
        }));
        return (T) found.get(0);
    }

    /** The fragments of the type, among these and the fragments they hold. */
    private static void collect(List<Fragment> fragments, Class<?> type, String cateType, List<Fragment> found) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getView() != null && (cateType == null
                    || cateType.equals(fragment.getArguments().getString("cate_type")))) {
                found.add(fragment);
            }
            if (fragment.isAdded()) {
                collect(fragment.getChildFragmentManager().getFragments(), type, cateType, found);
            }
        }
    }

    /**
     * The pages asked of the stand-in's endpoint, whose first ask for the page (for any page, if
     * null) fails.
     */
    public static List<String> pagesFailingOnce(AppRun run, String name, String page) {
        StandInServer.Endpoint own = run.server.endpoint(name);
        List<String> pages = new CopyOnWriteArrayList<>();
        AtomicBoolean failed = new AtomicBoolean();
        run.server.on(name, r -> {
            pages.add(r.param("page"));
            if ((page == null || page.equals(r.param("page"))) && !failed.getAndSet(true)) {
                throw new IllegalStateException("offline");
            }
            return own.handle(r);
        });
        return pages;
    }

    /** The list's row at the adapter position, scrolled to and laid out. */
    public static View row(final RecyclerView rv, final int position) throws Exception {
        rv.scrollToPosition(position);
        assertTrue(waitFrames(() -> rv.getLayoutManager().findViewByPosition(position) != null));
        return rv.getLayoutManager().findViewByPosition(position);
    }

    /** Posts to the server as the user (0: nobody), the way another person's app would; the answer's text. */
    public static String post(AppRun run, int userId, String endpoint, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        if (userId > 0) {
            run.server.store.find("users", "user_id", String.valueOf(userId)).addProperty("token", "token-" + userId);
            form.append("token=token-").append(userId);
        }
        for (int i = 0; i < params.length; i += 2) {
            form.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(run.server.baseUrl() + endpoint).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        return read(c);
    }

    /** The text the address answers. */
    public static String fetch(String url) throws Exception {
        return read((HttpURLConnection) new URL(url).openConnection());
    }

    private static String read(HttpURLConnection c) throws Exception {
        try (Scanner in = new Scanner(c.getInputStream(), StandardCharsets.UTF_8.name())) {
            return in.useDelimiter("\\A").next();
        }
    }
}

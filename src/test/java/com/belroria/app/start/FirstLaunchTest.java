/*
 * Checks the first-run guide: a pager of three pages whose last page, when tapped, clears the
 * first-start flag in SpUtils, starts the login screen and finishes the guide. Launching the guide
 * again then goes straight to login, because the flag is already cleared and nobody is signed in.
 */
package com.belroria.app.start;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belroria.app.AppRun;
import com.belroria.app.R;
import com.belroria.app.activity.GuidePageActivity;
import com.belroria.app.activity.LoginActivity;
import com.telnonix.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {
    private AppRun run;

    @Before
    public void startServer() throws Exception {
        run = new AppRun();
    }

    @After
    public void stopServer() {
        run.stop();
    }

    @Test
    public void guidePagesLeadToSignInAndShowOnlyOnce() {
        GuidePageActivity guide = AppRun.launch(GuidePageActivity.class);
        ViewPager pages = guide.findViewById(R.id.guide_page);
        assertEquals(3, pages.getAdapter().getCount());

        pages.setCurrentItem(2);
        // Idling the main looper lets the pager lay out the page chosen by setCurrentItem before
        // its children are inspected.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View last = null;
        // The pager can keep more than one page as a child; the last child with a click listener
        // is taken as the page that leads on, and the login start asserted below confirms the
        // choice.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).hasOnClickListeners()) {
                last = pages.getChildAt(i);
            }
        }
        last.performClick();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
        // The tap must also store that first start is over, which is what makes the second launch
        // skip the guide.
        assertFalse(SpUtils.getInstance(guide).getIsFirstStart());

        // The second start skips the guide and, with nobody signed in, goes straight to sign-in.
        GuidePageActivity again = AppRun.launch(GuidePageActivity.class);
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}

/*
 * Checks the MainActivity behaviour that needs no reply from the API: the start screen, the
 * results of sign-in, the overflow menu actions, drawer navigation, the dashboard tiles and
 * outside links. Each test starts through Jobs.start, which signs out first, so the activity
 * always begins by asking for sign-in. The helpers assertScreen and assertShowsText read the title
 * and the fragment in the main frame, and each tile or drawer item is judged by what they find
 * there.
 */
package com.galratec.www.calculategst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** The jobs of MainActivity that need no answer from the web API. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The request code the activity is expected to use for its sign-in request.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * The store page link that the shared text has to contain.
     */
    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=com.galratec.www.calculategst";

    @Test
    public void startShowsDashboardAndDrawerAndAsksForSignIn() throws Exception {
        MainActivity activity = Jobs.start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("GST Engine", toolbar.getTitle());
        assertNotNull(toolbar.getNavigationIcon());
        for (int tile : new int[]{R.id.menu_domestic, R.id.menu_import_export, R.id.menu_news_feed, R.id.menu_gst_act,
                R.id.menu_gst_login, R.id.menu_gst_rules, R.id.menu_faq, R.id.menu_gst_discussion}) {
            assertTrue(activity.findViewById(tile).isShown());
        }
        Menu drawer = ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
        for (int item : new int[]{R.id.nav_dashboard, R.id.nav_get_ready, R.id.nav_refer, R.id.nav_disclaimer,
                R.id.nav_product_lookup, R.id.nav_about}) {
            assertNotNull(drawer.findItem(item));
        }
        // Reading the next started activity for result removes it from the recorded list.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RC_SIGN_IN, asked.requestCode);
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, asked.intent.getAction());
    }

    @Test
    public void signInFillsDrawerHeaderAndACancelledOneLeavesTheApp() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.signIn(activity, "Asha Rao", "asha@example.com");
        assertEquals("Successfully Signed In.", ShadowToast.getTextOfLatestToast());
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Asha Rao", ((TextView) header.findViewById(R.id.usr_name)).getText().toString());
        assertEquals("asha@example.com", ((TextView) header.findViewById(R.id.usr_email)).getText().toString());

        shadowOf(activity).receiveResult(new Intent(GoogleSignInApi.ACTION_SIGN_IN), Activity.RESULT_CANCELED, null);
        // The earlier request was already consumed by signIn, so a null here shows that the cancel
        // started no new request.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void logoutAsksForSignInAgainAndExitFinishes() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.signIn(activity, "Asha Rao", "asha@example.com");
        shadowOf(activity).clickMenuItem(R.id.action_logout);
        assertEquals(RC_SIGN_IN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(R.id.action_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerOpensScreensReferAndProductLookupAndBackClosesIt() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.select(activity, R.id.nav_get_ready);
        assertScreen(activity, "Get Ready For GST", getReadyFragment.class);
        Jobs.select(activity, R.id.nav_disclaimer);
        assertScreen(activity, "Disclaimer", DisclaimerFragment.class);
        assertShowsText(activity, R.string.disclaimer_text);
        Jobs.select(activity, R.id.nav_about);
        assertScreen(activity, "About", AboutFragment.class);
        assertShowsText(activity, R.string.about_text);
        Jobs.select(activity, R.id.nav_dashboard);
        assertScreen(activity, "GST Engine", DashboardFragment.class);

        Jobs.select(activity, R.id.nav_refer);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(STORE_LINK));

        Jobs.select(activity, R.id.nav_product_lookup);
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        drawer.openDrawer(GravityCompat.START, false);
        // Lets the opening slide's time pass so that the drawer counts as open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        drawer.computeScroll(); // as the next frame would: the closing slide has run its time
        Jobs.idle();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // Back was used up by closing the drawer, so the activity stays open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void dashboardTilesOpenTheirScreensUnderTheirTitles() throws Exception {
        MainActivity activity = Jobs.start();
        Object[][] tiles = {
                {R.id.menu_domestic, "Domestic", DomesticFragment.class, 0},
                {R.id.menu_import_export, "Import / Export", ImportExportFragment.class, 0},
                {R.id.menu_news_feed, "News Feed", newsFeedFragment.class, 0},
                {R.id.menu_gst_act, "GST Act", GstActFragment.class, R.string.gst_act_text},
                {R.id.menu_gst_login, "GST Login", GstLoginFragment.class, 0},
                {R.id.menu_gst_rules, "GST Rules", GstRulesFragment.class, R.string.gst_rules_text},
                {R.id.menu_faq, "FAQ", FaqFragment.class, R.string.faq_text},
                {R.id.menu_gst_discussion, "Discussion", DiscussionFragment.class, R.string.discussion_text}};
        for (Object[] tile : tiles) {
            Jobs.click(activity, (int) tile[0]);
            Fragment screen = assertScreen(activity, (String) tile[1], (Class<?>) tile[2]);
            if ((int) tile[3] != 0) {
                assertShowsText(activity, (int) tile[3]);
            }
            // The news feed fragment is expected to have loaded the news search address into its
            // web view.
            if (screen instanceof newsFeedFragment) {
                assertEquals("https://www.google.com/search?q=GST&tbm=nws",
                        shadowOf(((newsFeedFragment) screen).mWebView).getLastLoadedUrl());
            }
            activity.onBackPressed();
            Jobs.idle();
            assertEquals("GST Engine", activity.getTitle().toString());
        }
    }

    @Test
    public void gstLoginAndAboutLinksOpenTheirAddresses() throws Exception {
        MainActivity activity = Jobs.start();
        Jobs.click(activity, R.id.menu_gst_login);
        Jobs.click(activity, R.id.btnGstLogin);
        Intent portal = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://www.gst.gov.in", portal.getDataString());

        Jobs.select(activity, R.id.nav_about);
        Jobs.click(activity, R.id.btnSite);
        Intent site = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://taxsite.example/", site.getDataString());
    }

    /**
     * Returns the shown fragment, so that callers can check it further.
     */
    private static Fragment assertScreen(MainActivity activity, String title, Class<?> screen) {
        assertEquals(title, activity.getTitle().toString());
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.mainFrame);
        assertTrue(screen.getSimpleName(), screen.isInstance(shown));
        return shown;
    }

    private static void assertShowsText(MainActivity activity, int text) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.mainFrame);
        // Assumes the fragment's root is a ViewGroup whose first child is a TextView; any other
        // layout fails on the casts.
        TextView first = (TextView) ((ViewGroup) shown.getView()).getChildAt(0);
        assertEquals(activity.getString(text), first.getText().toString());
    }
}

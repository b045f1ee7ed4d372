/*
 * Tests the JavaScript bridge that HomeScreenActivity registers on its WebView as "Interface",
 * calling its methods by reflection the way page script would. Before each test the activity is
 * started and told that the portal page began loading, because the bridge acts only on https
 * portal pages. The tests cover starting a meeting through ZoomActivity, saving the parent's
 * details (which also runs a version check against the MockWebServer), opening external links,
 * storing the Crashlytics user id for the next start, and the delayed in-app review request.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

public class BridgeTest extends AppTest {
    /**
     * An https page on the portal's host, which is the kind of page the bridge acts on.
     */
    private static final String PORTAL_PAGE = "https://www.school-portal.example/#/home";

    @Before
    public void openPortalPage() {
        start();
        // Without a started page the bridge ignores calls, as the last check of
        // bridgeActsOnlyOnHttpsPortalPages shows.
        pageStarted(PORTAL_PAGE);
    }

    private void pageStarted(String url) {
        // Robolectric loads no real page, so the test calls the registered WebViewClient directly
        // to tell the activity which page is current.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, url, null);
    }

    /** Calls a method of the object registered as "Interface", as the page's JavaScript does. */
    private Object call(String name, Object... args) throws Throwable {
        Object bridge = shadowOf(webView).getJavascriptInterface("Interface");
        // Matches on the name only, so the first public method with that name is used and
        // overloads are not told apart.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.getName().equals(name)) {
                // Lets the call go through even when the bridge's class is not public.
                method.setAccessible(true);
                try {
                    return method.invoke(bridge, args);
                } catch (InvocationTargetException e) {
                    // Rethrows the bridge's own exception, so a test can catch, for example, a
                    // JSONException directly.
                    throw e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(name);
    }

    private static Object field(Object owner, String name) throws Exception {
        // Looks only at fields declared on the owner's own class, not on its superclasses, and
        // private fields are included.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void startMeetingJoinsThroughZoomActivity() throws Throwable {
        // The meeting number is sent as a JSON number but expected as the extra "98765", and the
        // password contains a space so its encoding can be checked below.
        call("startMeeting", "{\"meetingno\":98765,\"password\":\"a b\",\"name\":\"Ann Lee\"}");
        Intent meeting = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZoomActivity.class.getName(), meeting.getComponent().getClassName());
        assertEquals("98765", meeting.getStringExtra("meetingNo"));
        assertEquals("a b", meeting.getStringExtra("password"));
        assertEquals("Ann Lee", meeting.getStringExtra("userName"));

        ZoomActivity zoom = Robolectric.buildActivity(ZoomActivity.class, meeting).setup().get();
        Intent join = shadowOf(zoom).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, join.getAction());
        // Uri.encode turns each space into %20, so "a b" becomes a%20b and "Ann Lee" becomes
        // Ann%20Lee.
        assertEquals("https://zoom.us/j/98765?pwd=a%20b&uname=Ann%20Lee", join.getDataString());
        assertTrue(zoom.isFinishing());
    }

    @Test
    public void startMeetingWithAMissingKeyThrowsAndStartsNothing() throws Throwable {
        try {
            // The "password" key is missing, so the bridge throws and no activity may be started.
            call("startMeeting", "{\"meetingno\":\"98765\",\"name\":\"Ann Lee\"}");
            fail();
        } catch (JSONException expected) {
            assertNull(shadowOf(activity).getNextStartedActivity());
        }
    }

    @Test
    public void saveDetailsStoresTheParentAndChecksTheVersion() throws Throwable {
        // Queues the server's answer for the version check that saveDetails sets off.
        server.enqueue(new MockResponse().setBody("{\"success\":true}"));
        assertNull("no messaging server answers, so there is no token", call("saveDetails", "0815", "P42"));
        assertEquals("0815", SharedValues.get(activity, "scode", "unknown"));
        assertEquals("P42", SharedValues.get(activity, "parentId", "unknown"));
        // The school code just saved is sent as the last query parameter, which is why endsWith is
        // enough here.
        assertTrue(answered().getPath().endsWith("&schoolCode=0815"));
    }

    @Test
    public void externalUrlOpensOutsideTheAppUnlessEmpty() throws Throwable {
        // An empty URL starts nothing, while a non-empty one is opened with ACTION_VIEW.
        call("externalURL", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
        call("externalURL", "https://news.example/item");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/item", view.getDataString());
    }

    @Test
    public void crashlyticsUserIdIsHandedToCrashlyticsAtTheNextStart() throws Throwable {
        call("saveCrashlyticsUserID", "parent-42");
        assertEquals("parent-42", SharedValues.get(activity, "CRASHLYTICS_USER_ID", "unknown"));
        // A new start of the activity is where the stored id is handed to Crashlytics.
        start();
        // Crashlytics offers no public getter for the user id, so the id is read through its
        // private fields.
        Object controller = field(field(FirebaseCrashlytics.getInstance(), "core"), "controller");
        Object userMetadata = field(controller, "userMetadata");
        assertEquals("parent-42", userMetadata.getClass().getMethod("getUserId").invoke(userMetadata));
    }

    private static boolean reviewFlowRequested() {
        // The review request shows up only as a PlayCore log line that mentions
        // requestInAppReview.
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview"));
    }

    @Test
    public void inAppRatingAsksForTheReviewFlowThreeSecondsLater() throws Throwable {
        call("inAppRating");
        // After 2900 ms nothing has been asked for, and 100 ms later, at 3000 ms in total, the
        // review flow has been requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertFalse(reviewFlowRequested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(reviewFlowRequested());
        assertNull("the store does not answer here, so nothing is shown", ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bridgeActsOnlyOnHttpsPortalPages() throws Throwable {
        // Pages on another host and plain-http pages on the portal host are both ignored: no link
        // opens, saveDetails returns null and no school code is stored.
        for (String page : new String[] {"https://other.example/#/home", "http://www.school-portal.example/#/home"}) {
            pageStarted(page);
            call("externalURL", "https://news.example/item");
            assertNull(page, shadowOf(activity).getNextStartedActivity());
            assertNull(page, call("saveDetails", "0815", "P42"));
            assertEquals(page, "unknown", SharedValues.get(activity, "scode", "unknown"));
        }
        // Upper-case letters in the host are still accepted, so the host is compared without
        // regard to case.
        pageStarted("https://WWW.School-Portal.example/#/home");
        call("externalURL", "https://news.example/item");
        assertEquals("https://news.example/item", shadowOf(activity).getNextStartedActivity().getDataString());

        // A freshly started activity has seen no page start, so its bridge does nothing until one
        // does.
        start();
        call("externalURL", "https://news.example/item");
        assertNull("no page has started yet", shadowOf(activity).getNextStartedActivity());
    }
}

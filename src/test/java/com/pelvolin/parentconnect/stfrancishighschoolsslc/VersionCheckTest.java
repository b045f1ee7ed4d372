/*
 * Tests HomeScreenActivity.versionCheck against answers from the MockWebServer. It checks the
 * request path, the mandatory and optional update prompts, which checks run again on resume,
 * clearing the web cache when mobAppVersion grows, the display-message dialogs by msgType, and
 * that a non-200 answer is ignored. answer queues a reply, check runs one version check and waits
 * through answered() until its callback has run on the main thread, and click presses a button and
 * then lets the main looper run the work it posts.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import okhttp3.mockwebserver.MockResponse;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class VersionCheckTest extends AppTest {

    private void answer(String json) {
        server.enqueue(new MockResponse().setBody(json));
    }

    /** Runs the version check with the server answering json, as far as its dialogs. */
    private void check(String json) throws Exception {
        answer(json);
        // Runs the check directly for a school code, after start() has already created the
        // activity.
        activity.versionCheck("0711");
        answered();
    }

    private void click(View button) {
        button.performClick();
        // Clicks may post work to the main looper, so it is run before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void savedSchoolCodeIsCheckedAtStartAndAnUpdateIsPrompted() throws Exception {
        // androidVersion 21 leads to a prompt, while 20 in
        // webCacheIsClearedWhenTheServersMobAppVersionGrows does not.
        answer("{\"success\":true,\"androidVersion\":\"21\",\"isMandatory\":false,\"message\":\"Version 2 is out\"}");
        // The school code is saved before start, so the activity runs the check itself while
        // starting.
        SharedValues.add(RuntimeEnvironment.getApplication(), "scode", "0711");
        start();
        assertEquals("/api/checkVersion?packageName=" + BuildConfig.APPLICATION_ID + "&schoolCode=0711", answered().getPath());
        ShadowAlertDialog prompt = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.alert_title_non_mandatory), prompt.getTitle());
        assertEquals("Version 2 is out", prompt.getMessage());
    }

    @Test
    public void mandatoryUpdateBlocksAndIsCheckedAgainOnResume() throws Exception {
        // The same answer is queued twice: once for the check at start and once for the check on
        // resume.
        String mandatory = "{\"success\":true,\"androidVersion\":\"21\",\"isMandatory\":true,\"message\":\"\",\"appLink\":\"https://store.example/app\"}";
        answer(mandatory);
        answer(mandatory);
        SharedValues.add(RuntimeEnvironment.getApplication(), "scode", "0711");
        start();
        answered();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.alert_title_mandatory), shadowOf(prompt).getTitle());
        // The server's message is empty here, and the app's own mandatory message is shown.
        assertEquals(activity.getString(R.string.alert_mesage_mandatory), shadowOf(prompt).getMessage());
        // The prompt cannot be cancelled and has no negative button, so the only way on is the
        // update link.
        assertFalse(shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        click(prompt.getButton(AlertDialog.BUTTON_POSITIVE));
        // The positive button opens the server's appLink.
        assertEquals("https://store.example/app", shadowOf(activity).getNextStartedActivity().getDataString());

        controller.pause().resume();
        assertEquals("/api/checkVersion?packageName=" + BuildConfig.APPLICATION_ID + "&schoolCode=0711", answered().getPath());
        // The check on resume shows a new prompt rather than reusing the old one.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() != prompt);
    }

    @Test
    public void optionalUpdateCanBePutOffAndIsNotCheckedAgainOnResume() throws Exception {
        answer("{\"success\":true,\"androidVersion\":\"21\",\"isMandatory\":false,\"message\":\"Version 2 is out\"}");
        SharedValues.add(RuntimeEnvironment.getApplication(), "scode", "0711");
        start();
        answered();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the prompt.
        click(prompt.getButton(AlertDialog.BUTTON_NEGATIVE));
        assertFalse(prompt.isShowing());
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // Only the request from start reached the server, so an optional update is not checked
        // again on resume.
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void webCacheIsClearedWhenTheServersMobAppVersionGrows() throws Exception {
        start();
        // The first answer stores mobAppVersion 5 without clearing the cache, and its
        // androidVersion 20 brings no prompt.
        check("{\"success\":true,\"mobAppVersion\":\"5\",\"androidVersion\":\"20\"}");
        assertEquals("5", SharedValues.get(activity, "mobAppVersion", "0"));
        assertFalse(shadowOf(webView).wasClearCacheCalled());
        assertNull("build 20 is not prompted", ShadowAlertDialog.getLatestAlertDialog());

        // 6 is greater than the stored 5, so the cache is cleared, even though this answer has no
        // androidVersion.
        check("{\"success\":true,\"mobAppVersion\":\"6\"}");
        assertEquals("6", SharedValues.get(activity, "mobAppVersion", "0"));
        assertTrue(shadowOf(webView).wasClearCacheCalled());
    }

    @Test
    public void displayMessageOfType1IsDismissableEvenWhenSuccessIsFalse() throws Exception {
        start();
        // The message dialog appears even when success is false.
        check("{\"success\":false,\"msgType\":\"1\",\"displayMessage\":\"School closed on Friday\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_title_warning), text(dialog, R.id.dialoge_title));
        assertEquals("School closed on Friday", text(dialog, R.id.dialoge_body));
        // For msgType 1 the positive button only closes the dialog, and the activity stays open.
        click(dialog.findViewById(R.id.dialoge_positive_button));
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void displayMessageOfType2BlocksAndBackClosesTheApp() throws Exception {
        start();
        check("{\"success\":true,\"msgType\":\"2\",\"displayMessage\":\"Service suspended\"}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Service suspended", text(dialog, R.id.dialoge_body));
        // For msgType 2 the positive button is hidden, so the dialog cannot be dismissed that way.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialoge_positive_button).getVisibility());
        // Pressing back on this dialog finishes the activity.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void answerOtherThan200ShowsNothing() throws Exception {
        start();
        // The 500 body would lead to both a prompt and a message if it were handled, so no dialog
        // proves that a non-200 answer is ignored.
        server.enqueue(new MockResponse().setResponseCode(500)
                .setBody("{\"success\":true,\"androidVersion\":\"21\",\"message\":\"m\",\"msgType\":\"1\",\"displayMessage\":\"d\"}"));
        activity.versionCheck("0711");
        answered();
        assertNull(ShadowDialog.getLatestDialog());
    }
}

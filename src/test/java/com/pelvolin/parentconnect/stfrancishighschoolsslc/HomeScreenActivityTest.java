/*
 * Tests HomeScreenActivity's WebView wiring under Robolectric: the first URL and the bridge, the
 * file chooser, downloads, tel: links, the back key and the progress dialog. The file chooser goes
 * from WebChromeClient.onShowFileChooser to a chooser that is started for result with request code
 * 1, and its answer comes back through onActivityResult to the ValueCallback. Downloads go from
 * the DownloadListener to DownloadManager, or first through a storage permission request with code
 * 4443 when write permission is missing. Each answer given to the upload callback is recorded in
 * order in uploads, so the tests can check both what was handed on and in what sequence.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.webkit.ValueCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

public class HomeScreenActivityTest extends AppTest {
    /**
     * The last path segment, report.pdf, is expected as the name of the downloaded file.
     */
    private static final String FILE_LINK = "https://www.school-portal.example/files/report.pdf";
    private final List<Uri[]> uploads = new ArrayList<>();
    /**
     * Records every answer in order, null answers included.
     */
    private final ValueCallback<Uri[]> upload = uploads::add;

    @Before
    public void startApp() {
        start();
    }

    @Test
    public void startsWithThePortalAndTheBridge() {
        // Nothing is saved before this test, yet the first URL carries these fixed query
        // parameters, including schoolCode 0711.
        assertEquals("https://www.school-portal.example/#/?incomingType=android&appv=app2&appb=1.10&appo=SAMPLESCHOOL&schoolCode=0711",
                shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("Interface"));
    }

    private Intent openChooser() {
        // Passes null FileChooserParams; the activity must start its chooser for result with
        // request code 1.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, upload, null);
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, chooser.requestCode);
        return chooser.intent;
    }

    /** The photo file that the chooser's camera option writes to. */
    private static Uri cameraPhoto(Intent chooser) {
        // The camera option is the first of the chooser's initial intents, and its EXTRA_OUTPUT is
        // the file the photo will be written to.
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        return capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }

    @Test
    public void fileChooserOffersThePickerAndTheCameraAndHandsOnThePick() {
        // Registers an activity that handles ACTION_IMAGE_CAPTURE so that the chooser can offer a
        // camera option.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);

        Intent chooser = openChooser();
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("*/*", picker.getType());
        // The photo file is created under the app's external Pictures directory.
        assertTrue(cameraPhoto(chooser).getPath().startsWith(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath()));

        Uri picked = Uri.parse("content://media/external/images/7");
        // A result that carries data hands on exactly that one Uri.
        activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[] {picked}, uploads.get(0));

        Uri photo = cameraPhoto(openChooser());
        // With null data the camera's photo file is handed on instead; only the paths are
        // compared.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertEquals("without data the camera's photo is handed on", photo.getPath(), uploads.get(1)[0].getPath());
    }

    @Test
    public void cancelledOrReplacedChooserHandsOnNull() {
        openChooser();
        // Opening a second chooser while the first is still pending answers the first callback
        // with null before the new chooser starts.
        openChooser();
        assertNull("a new chooser first answers the pending one", uploads.get(0));
        // A cancelled result answers the second callback with null, which makes two answers in
        // total.
        activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
        assertEquals(2, uploads.size());
        assertNull(uploads.get(1));
    }

    @Test
    public void downloadWithStoragePermissionIsEnqueuedIntoDownloads() {
        // With permission already granted, the download is queued at once with no permission
        // prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The arguments are url, user agent, content disposition (empty), mime type and content
        // length 10.
        shadowOf(webView).getDownloadListener().onDownloadStart(FILE_LINK, "agent", "", "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(FILE_LINK, shadowOf(request).getUri().toString());
        // The destination is the public Downloads directory, and the file name comes from the URL.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
        assertEquals("Downloading File", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionAsksAndRetriesOnlyWhenGranted() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(webView).getDownloadListener().onDownloadStart(FILE_LINK, "agent", "", "application/pdf", 10);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // The permission request must use code 4443, because onRequestPermissionsResult is called
        // with that code below.
        assertEquals(4443, asked.requestCode);
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));

        // A denial queues nothing and only shows a toast.
        activity.onRequestPermissionsResult(4443, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(0, downloads.getRequestCount());
        assertEquals("Require storage write permission to download file", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once permission is granted, the download that asked for it is queued, so the pending URL
        // is kept until this answer arrives.
        activity.onRequestPermissionsResult(4443, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(FILE_LINK, shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void telLinksOpenTheDialerAndOtherLinksStay() {
        // Returning false leaves an ordinary link to the WebView and starts no activity.
        assertFalse(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, FILE_LINK));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // A tel: link is taken over and opened in the dialer with the same URI.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+911234567"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+911234567", dial.getDataString());
    }

    @Test
    public void backGoesBackInTheWebViewThenCloses() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // While the WebView can go back, the back key steps back in the WebView and the activity
        // stays open.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // Once there is no history left, the back key closes the activity.
        shadowOf(webView).setCanGoBack(false);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressDialogShowsPleaseWaitUntilHidden() {
        // Takes a context and shows a ProgressDialog whose message is R.string.please_wait.
        activity.showProgressDialog(activity);
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_wait), shadowOf(dialog).getMessage().toString());
        activity.hideProgressDialog();
        assertFalse(dialog.isShowing());
    }
}

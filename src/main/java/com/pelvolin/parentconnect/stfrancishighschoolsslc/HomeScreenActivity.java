/*
 * Hosts the school portal in a WebView and bridges it to native features: phone dialling, file
 * upload from camera or storage, file downloads, video meetings, push-token registration,
 * crash-report user IDs and in-app review. Page scripts reach the bridge through the JavaScript
 * object named Interface, and each bridge method first checks that the current page is an https
 * page on the portal host. Once the portal has saved a school code, versionCheck asks the server
 * whether an update or notice applies and shows the matching dialog; onResume repeats that check
 * while a mandatory update is pending. Uploads and downloads are split across callbacks: the
 * chooser callback or download link is kept in a field until onActivityResult or
 * onRequestPermissionsResult completes it.
 */
package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.pelvolin.parentconnect.stfrancishighschoolsslc.retrofit.NetworkClient;
import com.pelvolin.parentconnect.stfrancishighschoolsslc.retrofit.RetrofitClient;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import timber.log.Timber;

public class HomeScreenActivity extends AppCompatActivity {

    /**
     * Compared with the server's androidVersion: the update dialog appears only when the server
     * value is greater, e.g. "21" > 20 shows it while "20" does not.
     */
    private static final int ANDROID_VERSION=20;
    private WebView wvMain;
    private String mURL;
    private KProgressHUD hud;
    /**
     * Pending WebView upload callbacks; each is answered once and then cleared, so a later file
     * input on the page can open a new chooser.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * Holds the "file:" URI of the camera output file so onActivityResult can return it when the
     * camera sends back no data.
     */
    private String mCameraPhotoPath;
    private final static int FILECHOOSER_RESULTCODE = 1;
    private Uri mCapturedImageURI = null;
    private ReviewManager reviewManager;
    /**
     * Remembered on every download attempt so the download can start after the storage permission
     * is granted; empty until a download is first requested.
     */
    private String lastKnownDownloadLink = "";
    /**
     * volatile because the WebView client writes it on the UI thread while bridge methods, which
     * WebView runs on a background thread, read it.
     */
    private volatile String currentPageUrl;

    /**
     * Same value as FILECHOOSER_RESULTCODE, so both upload branches of onActivityResult react to
     * the chooser started by onShowFileChooser.
     */
    private final static int INPUT_FILE_REQUEST_CODE = 1;
    /**
     * Set by versionCheck when the server demands an update; while true, onResume checks again
     * each time the user returns, e.g. from the store without updating.
     */
    public boolean isMandatory=false;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("HomescreenActivity", "OnCreate");
        setContentView(R.layout.activity_home_screen);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The update check runs at start only if the portal has already stored a school code
        // through saveDetails; "unknown" is the default meaning none was saved.
        if(!SharedValues.get(this,"scode","unknown").equals("unknown")) {
            versionCheck(SharedValues.get(this,"scode","unknown"));
        }
        // Reapplies the Crashlytics user ID stored by saveCrashlyticsUserID so crash reports from
        // this launch carry it.
        if(!SharedValues.get(this,"CRASHLYTICS_USER_ID","unknown").equals("unknown")) {
            FirebaseCrashlytics.getInstance().setUserId(SharedValues.get(this,"CRASHLYTICS_USER_ID","unknown"));
        }

        wvMain = findViewById(R.id.wvMain);
        // The host of this URL also decides which pages may use the bridge, through isPortalPage.
        mURL="https://www.school-portal.example/#/?incomingType=android&appv=app2&appb=1.10&appo=SAMPLESCHOOL&schoolCode=0711";
        wvMain.loadUrl(mURL);

        wvMain.getSettings().setLoadsImagesAutomatically(true);
        wvMain.getSettings().setJavaScriptEnabled(true);
        wvMain.getSettings().setSupportMultipleWindows(true);
        wvMain.getSettings().setDomStorageEnabled(true);
        wvMain.getSettings().setLoadWithOverviewMode(true);
        wvMain.getSettings().setUseWideViewPort(true);
        wvMain.getSettings().setAllowFileAccess(true);
        wvMain.getSettings().setAllowContentAccess(true);

        wvMain.getSettings().supportZoom();
        wvMain.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Exposes WebviewInterface to page scripts under the name Interface; only its
        // @JavascriptInterface methods become callable from JavaScript.
        wvMain.addJavascriptInterface(new WebviewInterface(this),"Interface");
        wvMain.setWebViewClient(new CustomWebViewClient());
        wvMain.setWebChromeClient(new MyWebChromeClient());
        // Download links go through the system DownloadManager; on Android 6 and newer the
        // write-storage permission is asked for first, and the download resumes in
        // onRequestPermissionsResult.
        wvMain.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url != null) {
                    lastKnownDownloadLink = url;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (HomeScreenActivity.this
                            .checkSelfPermission(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                            PackageManager.PERMISSION_GRANTED) {
                        if (url != null) {
                            download(url);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            String[] permissions = {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            };
                            ActivityCompat.requestPermissions(HomeScreenActivity.this,
                                    permissions, 4443);
                        }
                    }
                } else {
                    if (url != null) {
                        download(url);
                    }
                }
            }
        });
        wvMain.setVisibility(View.VISIBLE);

    }

    @Override
    protected void onResume() {
        Log.e("HomescreenActivity", "OnResume");
        super.onResume();
        // Repeats the check only while a mandatory update is outstanding, which brings the
        // blocking dialog back after the user leaves and returns.
        if(isMandatory)
        {
            if(!SharedValues.get(this,"scode","unknown").equals("unknown")) {
                versionCheck(SharedValues.get(this,"scode","unknown"));
            }
        }
    }

    /**
     * Must run before showRateApp, which uses the ReviewManager created here; the prompt is posted
     * to run three seconds later.
     */
    private void init(){
        reviewManager = ReviewManagerFactory.create(this);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showRateApp();
            }
        },3000L);
    }

    public void showRateApp(){
        // Requests a ReviewInfo first and launches the review flow only if that request succeeds;
        // a failed request ends silently.
        reviewManager.requestReviewFlow().addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(@NonNull Task<ReviewInfo> task) {
                if(task.isSuccessful()){
                    ReviewInfo reviewInfo = task.getResult();
                    reviewManager.launchReviewFlow(HomeScreenActivity.this, reviewInfo)
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(@NonNull Task<Void> task) {
                                    Log.e("LaunchReview", "Success!!");
                                }
                            });
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first and closes the activity only at the first page;
        // returning true stops the default back handling.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_BACK)) {
            if (wvMain.canGoBack()) {
                wvMain.goBack();

            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    public void showProgressDialog(Context context) {

        // Non-cancellable spinner; within this class hideProgressDialog is what removes it.
        hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(context.getResources().getString(R.string.please_wait))
                .setCancellable(false);
        hud.show();
    }

    public void hideProgressDialog()
    {
        // Skips dismissal if nothing was shown or the activity is finishing, so no dismiss is
        // attempted on a closing window.
        if (hud != null && !isFinishing()) {
            if (hud.isShowing()) {
                hud.dismiss();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Results for other requests, or when no chooser callback is pending, go to the
            // default handling.
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri[] results = null;
            // check that the image file created was successful and captured
            if (resultCode == RESULT_OK) {
                // need to handle both image and video capture
                if (intent == null) {
                    // A camera shot saved to EXTRA_OUTPUT can come back with no Intent, so the
                    // prepared file path is returned instead; if none was prepared, results stays
                    // null.
                    if (mCameraPhotoPath != null) {
                        results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                    }
                } else {
                    // A picked document arrives as the Intent's data URI; a null data string falls
                    // back to the camera file.
                    String dataString = intent.getDataString();
                    // check if it's an image or video
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                    } else {
                        if (mCameraPhotoPath != null) {
                            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
                        }
                    }
                }
            }
            // pass the data back to the file chooser activity
            mFilePathCallback.onReceiveValue(results);
            // Cleared after answering so the next onShowFileChooser starts fresh; a cancelled pick
            // reaches the page as null, which tells the WebView nothing was chosen.
            mFilePathCallback = null;
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode != FILECHOOSER_RESULTCODE) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            if (mUploadMessage == null) {
                super.onActivityResult(requestCode, resultCode, intent);
                return;
            }
            Uri uri = null;
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (mUploadMessage == null) {
                    return;
                }
                if (resultCode == RESULT_OK) {
                    try {
                        if (intent == null) {
                            uri = mCapturedImageURI;
                        } else {
                            uri = intent.getData();
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "activity :" + e, Toast.LENGTH_LONG).show();
                    }
                }
                mUploadMessage.onReceiveValue(uri);
                mUploadMessage = null;
            }
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePath, WebChromeClient.FileChooserParams fileChooserParams) {
            // Answers any earlier request with null first, since the WebView waits on each
            // callback until it receives a value.
            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePath;
            // The camera option is offered only when a camera app exists and its output file could
            // be created; otherwise takePictureIntent becomes null and only the document picker is
            // shown.
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // create the file where the photo should go
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                    takePictureIntent.putExtra("PhotoPath", mCameraPhotoPath);
                } catch (IOException e) {
                    // Error occurred while creating the File
                    Log.e("Unable to crete ImgFile", e.toString());
                }
                // continue only if the File was successfully created
                if (photoFile != null) {
                    mCameraPhotoPath = "file:" + photoFile.getAbsolutePath();
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(photoFile));
                } else {
                    takePictureIntent = null;
                }
            }
            // Document picker accepting any MIME type; CATEGORY_OPENABLE limits it to content that
            // can be opened as a stream.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("*/*");
            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }
            // The chooser lists the document picker as its main target and the camera as an extra
            // entry; returning true tells the WebView this class will answer filePath.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
            return true;
        }
    }

    /**
     * Creates a uniquely named empty .jpg in the app's own external Pictures folder;
     * createTempFile adds random digits after the timestamp prefix, so two shots in the same
     * second do not collide.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return File.createTempFile(imageFileName, ".jpg", storageDir);
    }

    private class CustomWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // tel: links open the dialler with the number filled in instead of loading in the
            // WebView; every other URL returns false so the WebView loads it itself.
            if(url.startsWith("tel:")){
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                return true;
            } else return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded as each load starts so isPortalPage judges bridge calls by the page now
            // being shown.
            currentPageUrl = url;
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("Page loading", "finished");
        }
    }

    /**
     * Allows bridge calls only from a page whose scheme is https and whose host equals mURL's
     * host; the same host over http, any other host, or a null page or base URL returns false.
     */
    private boolean isPortalPage() {
        // Read once into a local so a page change on the UI thread cannot alter the value between
        // the null check and the parse.
        String pageUrl = currentPageUrl;
        if (pageUrl == null || mURL == null) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        String portalHost = Uri.parse(mURL).getHost();
        return "https".equalsIgnoreCase(page.getScheme())
                && portalHost != null
                && portalHost.equalsIgnoreCase(page.getHost());
    }

    /**
     * WebView calls these methods on a background thread when page scripts call
     * Interface.<method>; each one checks isPortalPage before acting.
     */
    private class WebviewInterface {
        Context context;

        public WebviewInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void startMeeting(String data) throws JSONException {
            Log.e("called", "interface");
            if (!isPortalPage()) {
                return;
            }
            // Expects JSON with the keys meetingno, password and name; a missing key throws
            // JSONException before any activity starts, and appending "" turns numbers into text,
            // e.g. 123 becomes "123".
            JSONObject livestreamObj = new JSONObject(data);
            Intent intent = new Intent(context, ZoomActivity.class);
            intent.putExtra("meetingNo",livestreamObj.get("meetingno")+"");
            intent.putExtra("password", livestreamObj.get("password")+"");
            intent.putExtra("userName", livestreamObj.get("name")+"");
            startActivity(intent);
        }

        @JavascriptInterface
        public String saveDetails(String schoolCode, String parentID) {
            Log.e("called", "interface");
            if (!isPortalPage()) {
                return null;
            }
            Log.e("scode", schoolCode);
            Log.e("parentID", parentID);
            final String refreshedToken = FirebaseInstanceId.getInstance().getToken();
            SharedValues.add(context, "scode", schoolCode);
            SharedValues.add(context, "parentId", parentID);
            versionCheck(schoolCode);

            // Timber.tag applies only to the next log call, here the Timber.i below.
            Timber.tag("Parent-App-2.0");
            Timber.i("SaveDetails-Firebase-Interface : School Code = "+schoolCode+ " Parent ID = "+parentID);

            // The path is users/<school code>/<parent ID>/<token>/token, read back from
            // SharedValues just after saving, so it uses the values passed in; using the token as
            // a key gives each device of a parent its own entry.
            DatabaseReference tokenReference =  FirebaseDatabase.getInstance().getReference("users").child(SharedValues.get(context, "scode", "<>")).
                    child(SharedValues.get(context, "parentId", "unknown")).child(refreshedToken+"").child("token");
            tokenReference.setValue(refreshedToken);

            return refreshedToken;
        }


        @JavascriptInterface
        public void externalURL(String url) {
            if (!isPortalPage()) {
                return;
            }
            // Empty URLs are ignored; others open outside the WebView in whatever app handles
            // ACTION_VIEW for them.
            if (!url.isEmpty()) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
            Log.e("External link", "Triggered");
        }
        @JavascriptInterface
        public void saveCrashlyticsUserID(String userID) {

            if (!isPortalPage()) {
                return;
            }
            // Only saved here; the ID reaches Crashlytics at the next onCreate.
            if (!userID.isEmpty()) {
                SharedValues.add(context, "CRASHLYTICS_USER_ID", userID);
            }
            Log.e("Crashlytics Interface", "Triggered");
        }

        @JavascriptInterface
        public void inAppRating() {
            Log.e("Rating Interface", "Triggered");
            if (!isPortalPage()) {
                return;
            }
            // Creates the review manager and shows the review prompt three seconds later.
            init();
        }
    }

    public void download(String url){
        // Saves to the public Downloads folder under the text after the last '/', e.g.
        // .../files/report.pdf becomes report.pdf and .../get?id=5 becomes get?id=5; the
        // notification stays after completion.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf('/') + 1));
        DownloadManager manager= (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);
        Toast.makeText(this, "Downloading File", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Re-checks the storage permission instead of reading grantResults, and on success
        // downloads the last link recorded by the download listener.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                    PackageManager.PERMISSION_GRANTED) {
                download(lastKnownDownloadLink);
            } else {
                Toast.makeText(this,
                        "Require storage write permission to download file",
                        Toast.LENGTH_LONG).show();
            }
        } else {
            download(lastKnownDownloadLink);
        }
    }

    public void showWarningAlert(String alertMsg , String msgType) {

       // Only "1" and "2" show a dialog; any other msgType is ignored.
       if(msgType.equals("1"))
        {
            cancelableAlert(alertMsg);
        }
        else if(msgType.equals("2"))
        {
            mandatoryAlert(alertMsg);
        }
    }

    public void cancelableAlert(String alertMsg)
    {
        // Closed only by its button, since back and outside taps are blocked; the credit line and
        // footer are hidden.
        final Dialog dialog=new Dialog(this);
        dialog.setContentView(R.layout.dialoge_layout);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT));
        TextView title = dialog.findViewById(R.id.dialoge_title);
        TextView body = dialog.findViewById(R.id.dialoge_body);
        TextView sdkAuthor = dialog.findViewById(R.id.parentconnect);
        TextView footer = dialog.findViewById(R.id.dialog_footer);
        Button button = dialog.findViewById(R.id.dialoge_positive_button);
        title.setText(getString(R.string.alert_title_warning));
        body.setText(alertMsg);
        sdkAuthor.setVisibility(View.GONE);
        footer.setVisibility(View.GONE);
        button.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                dialog.cancel();
            }
        });
        dialog.show();
    }

    public void mandatoryAlert(String alertMsg)
    {
        // Has no button and ignores outside taps, so back is the way to dismiss it, and the cancel
        // listener then closes the activity; the notice therefore blocks further use.
        final Dialog dialog=new Dialog(this,R.style.MyDialog);
        dialog.setContentView(R.layout.dialoge_layout);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                finish();
            }
        });
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable(Color.GRAY));
        TextView title = dialog.findViewById(R.id.dialoge_title);
        TextView body = dialog.findViewById(R.id.dialoge_body);
        View division = dialog.findViewById(R.id.dialog_division);
        Button button = dialog.findViewById(R.id.dialoge_positive_button);
        title.setText(getString(R.string.alert_title_warning));
        division.setVisibility(View.GONE);
        body.setText(alertMsg);
        button.setVisibility(View.GONE);
        dialog.show();
    }

   public void versionCheck(String schoolCode ) {
        Log.e("Version check", "api call");
        String packageName=getPackageName();
        // An array is used so that the anonymous callback can assign to it.
        final String[] message = {""};

        // Sends the package name and school code; the response is handled in the callback after
        // versionCheck has already returned.
        RetrofitClient.getClient()
                .create(NetworkClient.class)
                .checkVersion(packageName,schoolCode)
                .enqueue(new retrofit2.Callback<BaseResponse>() {
                    @Override
                    public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                        // Anything but HTTP 200 with a body is ignored, as are network failures in
                        // onFailure.
                        if(response.code() == 200 && response.body() != null) {

                        if(response.body().getSuccess())
                        {
                            if(response.body().getMobAppVersion()!=null && !response.body().getMobAppVersion().isEmpty())
                            {
                                // A stored "0" means no web version was recorded yet, so the first
                                // value is just saved; later a larger server number clears the
                                // WebView cache and is stored, e.g. stored 3 and server 4 clears
                                // and stores 4, while server 3 changes nothing.
                                if(!SharedValues.get(getApplicationContext(),"mobAppVersion","0").equals("0"))
                                {
                                    Log.e("MobV chek api",response.body().getMobAppVersion());
                                    Log.e("MobV chek saved", SharedValues.get(getApplicationContext(),"mobAppVersion","0"));
                                    if(Integer.parseInt(response.body().getMobAppVersion()) > Integer.parseInt(SharedValues.get(getApplicationContext(),"mobAppVersion","0"))) {
                                        Log.e("MobApp VersionCheck", "Clearing cache");
                                        wvMain.clearCache(true);
                                        SharedValues.add(getApplicationContext(), "mobAppVersion", response.body().getMobAppVersion());
                                    }
                                }
                                else
                                {
                                    SharedValues.add(getApplicationContext(),"mobAppVersion",response.body().getMobAppVersion());
                                }
                            }

                            if(response.body().getAndroidVersion()!=null && !response.body().getAndroidVersion().isEmpty()) {

                            if(Integer.parseInt(response.body().getAndroidVersion()) > ANDROID_VERSION) {
                                Log.e("Version check", "Starting");
                                // An empty server message falls back to the built-in update text.
                                if(!response.body().getMessage().equals("")) {
                                    message[0] = response.body().getMessage();
                                }
                                else
                                {
                                    message[0] = getString(R.string.alert_mesage_mandatory);
                                }
                                // Mandatory: the dialog has only an Update button and cannot be
                                // cancelled, and isMandatory makes onResume show it again; the
                                // button opens the app link when one is given.
                                if (response.body().getIsMandatory()) {
                                    isMandatory=true;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                                    builder.setTitle(R.string.alert_title_mandatory).setMessage(message[0])
                                            .setCancelable(false)
                                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                @SuppressLint("QueryPermissionsNeeded")
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (response.body().getAppLink() != null && !response.body().getAppLink().isEmpty()) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getAppLink())));
                                                    }
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();

                                }
                                else
                                {
                                    // Optional: Update opens the app link and Not now closes the
                                    // dialog; the negative button is recoloured after show()
                                    // because its view exists only once the dialog is shown.
                                    isMandatory=false;
                                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeScreenActivity.this);
                                    builder.setTitle(R.string.alert_title_non_mandatory).setMessage(message[0])
                                            .setCancelable(false)
                                            .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                                                @SuppressLint("QueryPermissionsNeeded")
                                                public void onClick(DialogInterface dialog, int id) {
                                                    if (response.body().getAppLink() != null && !response.body().getAppLink().isEmpty()) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(response.body().getAppLink())));
                                                    }
                                                }
                                            }).setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Log.e("Update alert", "cancelled");
                                                    dialog.cancel();
                                                }
                                            });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                    alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.gray));
                                }
                            }
                        }
                        }
                            // Sits outside the success check, so a display message is shown
                            // whenever a 200 body has both a message type and text, even if
                            // success is false.
                            if(response.body().getMsgType() !=null && !response.body().getMsgType().isEmpty()&& response.body().getDisplayMessage() !=null && !response.body().getDisplayMessage().isEmpty())
                            {
                                showWarningAlert(response.body().getDisplayMessage(),response.body().getMsgType());
                            }

                        }
                    }
                    @Override
                    public void onFailure(Call<BaseResponse> call, Throwable t) {
                        Log.e("Version check", "api call failed");
                    }
                });
    }
}

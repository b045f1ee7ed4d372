package com.pelvolin.parentconnect.stfrancishighschoolsslc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.pelvolin.parentconnect.stfrancishighschoolsslc.retrofit.RetrofitClient;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts HomeScreenActivity as Android does (the Firebase provider first), with the school server
 * on this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * JUnit makes a new instance for each test, so each test gets a fresh server with an empty
     * queue of answers.
     */
    protected final MockWebServer server = new MockWebServer();
    protected ActivityController<HomeScreenActivity> controller;
    protected HomeScreenActivity activity;
    protected WebView webView;

    @Before
    public void startServer() throws Exception {
        server.start();
        // This must be set before start(), because the activity's version check builds its client
        // from BASE_URL. The "/api/" prefix is what the asserted paths begin with.
        RetrofitClient.BASE_URL = server.url("/api/").toString();
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    protected void start() {
        // Firebase is initialised before the activity's onCreate, as the provider does on a
        // device; otherwise FirebaseCrashlytics.getInstance throws.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, BuildConfig.APPLICATION_ID + ".firebaseinitprovider");
        // setup runs create, start and resume.
        controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.wvMain);
    }

    /** Waits for the next version check to reach the server and its answer to be handled on the main thread. */
    protected RecordedRequest answered() throws Exception {
        // This gives null if no request arrives within 10 seconds.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        // OkHttp names its thread after the call while the call runs, and posts the callback before
        // the name goes back.
        long deadline = System.currentTimeMillis() + 10000;
        // The deadline keeps a stuck call from hanging the test; the looper is idled in either
        // case.
        while (Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("OkHttp http"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        // This runs the Retrofit callback that the main-thread executor posted.
        shadowOf(Looper.getMainLooper()).idle();
        return request;
    }
}

package com.eldalix.android.ttmonitor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.ttm.backend.common.core.network.parseapi.ParseCurrentUser;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start command ({@code mvn -B test -Dtest=AppStart}; left out of the normal test run).
 * Starts the app as the manifest declares it: the application class ({@code MyApp}) and the
 * activity of the launcher intent, lets it settle, prints the screen it shows with its visible
 * texts and saves a PNG of it as {@code target/app-start.png}. The services the app starts run as
 * the system would run them; it waits (up to 60 s) until the device is signed in and its XMPP
 * session is online (on the backend of build/backend.sh) and prints that state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w393dp-h851dp-port-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        System.out.println("application: " + context.getClass().getName());

        startContentProviders(context);

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest declares no launcher activity", launch);
        String activityName = launch.getComponent().getClassName();
        Class<? extends Activity> activityClass;
        try {
            activityClass = Class.forName(activityName).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError("launcher activity " + activityName + " is not in the build yet", e);
        }

        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, launch).setup();
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            StartedServices.run();
        }
        StartedServices.await(AppStart::online, 60000);
        // The screens hear of the connect from the session's thread.
        Thread.sleep(500);
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        Activity activity = controller.get();

        CloudAccount account = CloudAccount.getCurrentAccount();
        System.out.println("account: " + (account == null ? "none"
                : (account.hasEmail() ? "family account " + account.getEmail() : "anonymous account")
                + " (user " + ParseCurrentUser.instance.getObjectId() + ")"));
        System.out.println("XMPP session: " + (AppSession.getInstance().isConnected()
                ? "online as " + AppSession.getInstance().getJid() : AppSession.getInstance().getConnectionState()));

        System.out.println("activity: " + activity.getClass().getName());
        System.out.println("screen: " + screenName(activity));
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("visible texts:");
        for (String text : texts) System.out.println("  " + text);

        File png = new File("target/app-start.png");
        boolean drawn = savePng(root, png);
        System.out.println("screenshot: " + png.getAbsolutePath());
        assertTrue("the screen drew nothing", drawn);
    }

    private static boolean online() {
        return CloudAccount.hasCurrentUser() && AppSession.getInstance().isConnected();
    }

    /** Creates the content providers the manifest declares, as the system does at a process start. */
    @SuppressWarnings("unchecked")
    private static void startContentProviders(Context context) throws Exception {
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA);
        if (info.providers == null) return;
        for (ProviderInfo provider : info.providers) {
            Class<? extends ContentProvider> type = (Class<? extends ContentProvider>) Class.forName(provider.name);
            Robolectric.buildContentProvider(type).create(provider);
            System.out.println("content provider: " + provider.name);
        }
    }

    /** The fragment shown in the activity's navigation host, else the activity. */
    private static String screenName(Activity activity) {
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof NavHostFragment) {
                    Fragment shown = fragment.getChildFragmentManager().getPrimaryNavigationFragment();
                    if (shown == null && !fragment.getChildFragmentManager().getFragments().isEmpty()) {
                        shown = fragment.getChildFragmentManager().getFragments().get(0);
                    }
                    if (shown != null) return shown.getClass().getName();
                }
            }
        }
        return activity.getClass().getName();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }

    /** Draws the view into a PNG; true when the picture holds more than one colour. */
    private static boolean savePng(View root, File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        int first = bitmap.getPixel(0, 0);
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                if (bitmap.getPixel(x, y) != first) return true;
            }
        }
        return false;
    }
}

package com.eldalix.android.ttmonitor.ui.wizard;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.StartedServices;
import com.eldalix.android.ttmonitor.activity.MainActivity;
import com.eldalix.ttm.backend.common.tasks.applifestyle.AppSession;
import com.eldalix.ttm.backend.common.tasks.cloudaccount.CloudAccount;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.robolectric.Robolectric;

/**
 * One device of a device script: the app started as the README start does (content providers,
 * the launcher intent, the services it starts run as the system runs them) against the local
 * backend, and the taps a user makes on what its windows show.
 */
public final class Device {
    public final Context context = ApplicationProvider.getApplicationContext();
    public final Activity activity;

    /** Starts the app on a device of this name (the name other devices see). */
    public Device(String name) throws Exception {
        Settings.Global.putString(context.getContentResolver(), "device_name", name);
        for (ProviderInfo provider : context.getPackageManager().getPackageInfo(context.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(ContentProvider.class)).create(provider);
        }
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        until("signed in and online", () -> CloudAccount.hasCurrentUser() && AppSession.getInstance().isConnected());
    }

    /** Lets the app run (main looper, started services) until the condition holds, up to 90 s. */
    public <T> T until(String what, Supplier<T> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 90_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            StartedServices.run();
            // The app's clock runs with the wall clock, so what it posts with a delay runs too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) return value;
        }
        throw new AssertionError("timed out waiting for " + what + "; windows: " + windows() + "; shown: " + texts());
    }

    public void tap(int id) throws Exception {
        clickable(until("view " + context.getResources().getResourceEntryName(id), () -> shown(id))).performClick();
    }

    /** Taps the shown text (a button, a menu item) or the view it describes. */
    public void tap(String text) throws Exception {
        View shown = until("\"" + text + "\"", () -> shownText(text));
        // An item of a list (a list dialog's choice) is tapped through its list.
        for (View v = shown; v.getParent() instanceof View; v = (View) v.getParent()) {
            if (v.getParent() instanceof android.widget.AdapterView) {
                android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
                int position = list.getPositionForView(v);
                list.performItemClick(v, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        clickable(shown).performClick();
    }

    public void type(int id, String text) throws Exception {
        ((EditText) until("field " + context.getResources().getResourceEntryName(id), () -> shown(id))).setText(text);
    }

    /** Types into the field of the topmost window that has one (an input dialog's). */
    void type(String text) throws Exception {
        ((EditText) until("a text field", () -> {
            for (View root : windows()) {
                View field = find(root, v -> v instanceof EditText);
                if (field != null) return field;
            }
            return null;
        })).setText(text);
    }

    /** Taps the view of this id in the row (or group) that shows the text. */
    public void tap(String text, int id) throws Exception {
        clickable(until("view " + context.getResources().getResourceEntryName(id) + " by \"" + text + "\"", () -> {
            for (View v = shownText(text); v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                View found = find(v, w -> w.getId() == id);
                if (found != null) return found;
            }
            return null;
        })).performClick();
    }

    /** The system's back (to the screen before, or out of the topmost dialog). */
    public void back() throws Exception {
        ((androidx.activity.ComponentActivity) activity).getOnBackPressedDispatcher().onBackPressed();
        until("back", () -> true);
    }

    /** Side menu, Settings, then the entry of this title. */
    void openSettings(int entry) throws Exception {
        tap(context.getString(com.eldalix.android.ttmonitor.R.string.menu_title));
        tap(context.getString(com.eldalix.android.ttmonitor.R.string.menu_settings));
        tap(context.getString(entry));
    }

    /** The shown view of this id, topmost window first. */
    public View shown(int id) {
        for (View root : windows()) {
            View view = find(root, v -> v.getId() == id);
            if (view != null) return view;
        }
        return null;
    }

    public View shownText(String text) {
        for (View root : windows()) {
            View view = find(root, v -> text.equals(v.getContentDescription() == null ? null : v.getContentDescription().toString())
                    || v instanceof TextView && text.contentEquals(((TextView) v).getText()));
            if (view != null) return view;
        }
        return null;
    }

    public String texts() {
        List<String> texts = new ArrayList<>();
        for (View root : windows()) find(root, v -> {
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
            return false;
        });
        return texts.toString();
    }

    private interface Match { boolean test(View view); }

    private static View find(View view, Match match) {
        if (!view.isShown()) return null;
        if (match.test(view)) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View clickable(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v.hasOnClickListeners()) return v;
        }
        return view;
    }

    /** The root views of the app's windows (activity, dialogs, popups), topmost first. */
    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            Field views = global.getDeclaredField("mViews");
            views.setAccessible(true);
            List<View> roots = new ArrayList<>((List<View>) views.get(instance));
            java.util.Collections.reverse(roots);
            return roots;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}

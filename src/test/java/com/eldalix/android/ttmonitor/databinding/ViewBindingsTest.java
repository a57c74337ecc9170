package com.eldalix.android.ttmonitor.databinding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.test.core.app.ApplicationProvider;
import com.eldalix.android.ttmonitor.R;
import java.io.File;
import java.lang.reflect.Method;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Every view binding in the build finds all its views in the layout it inflates. */
@RunWith(RobolectricTestRunner.class)
public class ViewBindingsTest {

    @Test
    public void everyBindingBindsItsLayout() throws Exception {
        ContextThemeWrapper context = new ContextThemeWrapper(ApplicationProvider.getApplicationContext(), R.style.MyMaterialTheme);
        LayoutInflater inflater = LayoutInflater.from(context);
        String[] names = new File("src/main/java/com/eldalix/android/ttmonitor/databinding").list();
        int checked = 0;
        for (String file : names) {
            Class<?> binding = Class.forName("com.eldalix.android.ttmonitor.databinding." + file.replace(".java", ""));
            if (binding == ViewPsTrialCounterBinding.class) continue; // its view is built in code, no layout
            Object bound = null;
            for (Method m : binding.getMethods()) {
                if (!m.getName().equals("inflate")) continue;
                Class<?>[] p = m.getParameterTypes();
                if (p.length == 1) bound = m.invoke(null, inflater);
                else if (p.length == 2 && p[1] == ViewGroup.class) bound = m.invoke(null, inflater, new FrameLayout(context));
                if (bound != null) break;
            }
            assertNotNull(file + " has no inflate()", bound);
            checked++;
        }
        assertTrue(checked > 10);
    }
}

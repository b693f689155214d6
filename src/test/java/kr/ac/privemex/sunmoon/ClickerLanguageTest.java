package kr.ac.privemex.sunmoon;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClickerLanguageTest {

    @Rule
    public AppHost host = new AppHost(Manifest.permission.READ_PHONE_STATE);

    private ClickerLanguage openLanguage(Main main) {
        main.findViewById(R.id.setLanguageBtn).performClick();
        return Robolectric.buildActivity(ClickerLanguage.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void choosingEnglishSavesItAndReopensMainInEnglish() throws Exception {
        // Korean is checked by default.
        ClickerLanguage language = openLanguage(host.startMain());
        assertEquals(View.VISIBLE, language.findViewById(R.id.check_kr).getVisibility());

        language.findViewById(R.id.englishLayout).performClick();
        // The choice is kept in shared preferences under "lancode".
        assertEquals("en", new SharedPreference().getSharedPreference(language, "lancode"));
        Intent next = shadowOf(language).getNextStartedActivity();
        assertEquals(Main.class.getName(), next.getComponent().getClassName());

        Main main = Robolectric.buildActivity(Main.class, next).setup().get();
        ViewGroup grid = main.findViewById(R.id.bestIcon);
        AppHost.waitFor(() -> grid.getChildCount() > 0);
        // Menu titles follow the saved language: item 0 and item 6 are checked.
        assertEquals("Reading rooms", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());
        assertEquals("Multimedia room", ((TextView) grid.getChildAt(6).findViewById(R.id.grid_item_title)).getText().toString());
        // Main was started logged out, so it shows the English login notice.
        assertEquals("Please log in.", AppHost.lastToast());

        language = openLanguage(main);
        // Reopening shows the saved choice, not the default.
        assertEquals(View.VISIBLE, language.findViewById(R.id.check_en).getVisibility());
        assertEquals(View.INVISIBLE, language.findViewById(R.id.check_kr).getVisibility());
    }
}

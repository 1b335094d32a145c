/*
 * Checks that SettingActivity, filled by Steps.enterSettings, stores the server as three
 * preferences, marks LoginActivity.CheckSetting, and that a fresh screen shows the stored values
 * back without the added parts.
 */
package ua.org.telmelix.tradingagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * This uses the runner directly rather than LoggedInTest, because only the settings are needed.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void savesTheServerAndShowsItAgain() {
        Steps.enterSettings();

        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.Rs_SharedKay), 0);
        // The host is stored with the scheme before it and a colon after it, and the directory
        // with a leading slash, while the fields below show them bare.
        assertEquals("http://127.0.0.1:", sp.getString("domain", ""));
        assertEquals(String.valueOf(Steps.PORT), sp.getString("Port", ""));
        assertEquals("/api", sp.getString("Directory", ""));
        assertTrue(LoginActivity.CheckSetting);

        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("127.0.0.1", ((EditText) again.findViewById(R.id.etx_domain)).getText().toString());
        assertEquals(String.valueOf(Steps.PORT), ((EditText) again.findViewById(R.id.etx_port)).getText().toString());
        assertEquals("api", ((EditText) again.findViewById(R.id.etx_directory)).getText().toString());
    }
}

/*
 * Runs the app's first screens in one Robolectric test and prints what each shows, for reading
 * rather than asserting. start opens the package's launcher activity, goes from it to settings,
 * enters the local server and saves it, then logs in. If the login started MainActivity, that
 * screen is printed as well. The server is stopped in finally whatever fails; the print overloads
 * walk each window's view tree depth-first.
 */
package ua.org.telmelix.tradingagent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.CompanyServer;

/**
 * Starts the app in its host, Robolectric, with the company server stand-in beside it, and
 * carries a user's first steps: the launcher screen, the server settings, the login and the main
 * screen. It prints what each screen shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        CompanyServer server = Steps.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // The launch intent names the activity class, which is loaded by name, so the run
            // follows whichever activity the manifest marks as the launcher.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity login = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            print(login);

            login.findViewById(R.id.bt_setting).performClick();
            // The settings screen is built from the intent the login screen started, as the system
            // would build it.
            Activity setting = Robolectric.buildActivity(SettingActivity.class,
                    shadowOf(login).getNextStartedActivity()).setup().get();
            ((EditText) setting.findViewById(R.id.etx_domain)).setText("127.0.0.1");
            ((EditText) setting.findViewById(R.id.etx_port)).setText(String.valueOf(Steps.PORT));
            ((EditText) setting.findViewById(R.id.etx_directory)).setText("api");
            print(setting);
            // The settings are saved before the login so that the login uses the saved server.
            setting.findViewById(R.id.bt_saveSetting).performClick();

            ((EditText) login.findViewById(R.id.editPassword)).setText(Steps.PASSWORD);
            login.findViewById(R.id.bt_login).performClick();
            // The login's reply arrives off the main thread, so the test waits until some toast
            // has been shown.
            Steps.waitFor(() -> ShadowToast.shownToastCount() > 0);
            System.out.println("Сообщение: " + ShadowToast.getTextOfLatestToast());

            Intent next = shadowOf(login).getNextStartedActivity();
            // When the login fails, next is null or another screen, and only the toast text is
            // printed.
            if (next != null && next.getComponent().getClassName().equals(MainActivity.class.getName())) {
                print(Robolectric.buildActivity(MainActivity.class, next).setup().get());
            }
        } finally {
            // Stopping the server in finally frees the port even when a step throws.
            server.stop();
        }
    }

    static void print(Activity activity) {
        System.out.println("=== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // An invisible view is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // EditText and Button are both TextView subclasses, so they must be tested before the
        // TextView branch or they would print as plain text.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println(indent + "[" + edit.getHint() + ": " + edit.getText() + "]");
        } else if (view instanceof Button) {
            System.out.println(indent + "<" + ((Button) view).getText() + ">");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof android.support.v7.widget.Toolbar) {
            System.out.println(indent + "# " + ((android.support.v7.widget.Toolbar) view).getTitle());
        }
        // A Toolbar's children are not walked, because its title was already printed once above.
        if (view instanceof ViewGroup && !(view instanceof android.support.v7.widget.Toolbar)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Children keep the same indent, so the printout is flat rather than nested.
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}

/*
 * Splash screen: shows activity_welcome and posts finish() on a Handler of the creating thread, so
 * the activity closes itself about 2000 ms after it is created, with no user action.
 */
package ua.org.telmelix.tradingagent.spinner;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import ua.org.telmelix.tradingagent.R;

/**
 * Заставка: название приложения и индикатор загрузки, закрывается сама.
 */
public class Welcome extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
    }
}

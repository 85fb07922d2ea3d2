/*
 * Fades in the splash layout, then a two-second timer opens DashboardActivity and finishes the
 * splash. Back presses are ignored so the timer always completes the move.
 */
package it.psp.whatsappstatusdownloader;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

 public class SplashScreenActivity extends AppCompatActivity {

    RelativeLayout splashLayout;

     @Override
    public void onBackPressed() {
         // An empty override so back cannot leave the splash before the timer opens the dashboard.
         return;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);


        splashLayout = findViewById(R.id.splash_layout);
        splashLayout.setVisibility(View.VISIBLE);
        splashLayout.animate().alpha(1.0f);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            );
        }

        // Count Timer to switch to Dashboard Screen After 2 Seconds
        CountDownTimer timer = new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
                finish();



            }
        };
        timer.start();
    }
}

package app.mixer.garageband.tool.SplashExit.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.mixer.garageband.tool.AppContent.MainActivity;

import com.appstudio.garageband.studio.app.R;

/**
 * Second launch screen: start opens the main screen, back opens the exit screen. RESULT_OK from
 * the exit screen ends this one with RESULT_OK, so the first splash closes too.
 */
public class SecondSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_second_splash);
        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(SecondSplashActivity.this, MainActivity.class));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivityForResult(new Intent(this, ExitActivity.class), 1023);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1023 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

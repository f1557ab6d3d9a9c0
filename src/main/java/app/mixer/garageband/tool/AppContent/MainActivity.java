package app.mixer.garageband.tool.AppContent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.appstudio.garageband.studio.app.R;

/**
 * Opens text to speech and, when the user comes back, shows the name of the clip it produced.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * The clip that text to speech produced; null when none.
     */
    public static String selectedPath;
    public static String selectedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.textToSpeech).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, TextToSpeechActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.selectedName)).setText(selectedName);
    }
}

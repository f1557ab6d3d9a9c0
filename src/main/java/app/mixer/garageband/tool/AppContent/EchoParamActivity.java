/*
 * Lets the user edit one echo parameter: the int extra "pp" picks which EchoSettings field seeds
 * the text box, and OK writes the box's text, as typed, back to that same field and finishes. The
 * caller sees the new value when it next reads EchoSettings after this screen closes.
 */
package app.mixer.garageband.tool.AppContent;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.appstudio.garageband.studio.app.R;

/**
 * Edits the EchoSettings value that the int extra "pp" names: 1 in-gain, 2 out-gain, 3 delay,
 * 4 decay. OK stores the field's text and closes.
 */
public class EchoParamActivity extends AppCompatActivity {
    EditText valueEditText;
    int param;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_echo_param);
        // A missing extra defaults to 1, the in-gain; a value outside 1 to 4 throws at the array
        // lookup below.
        param = getIntent().getIntExtra("pp", 1);
        valueEditText = findViewById(R.id.paramValue);
        String[] values = {EchoSettings.inGain, EchoSettings.outGain, EchoSettings.delay, EchoSettings.decay};
        valueEditText.setText(values[param - 1]);
        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String value = valueEditText.getText().toString();
                switch (param) {
                    case 1:
                        EchoSettings.inGain = value;
                        break;
                    case 2:
                        EchoSettings.outGain = value;
                        break;
                    case 3:
                        EchoSettings.delay = value;
                        break;
                    case 4:
                        EchoSettings.decay = value;
                        break;
                }
                finish();
            }
        });
    }
}

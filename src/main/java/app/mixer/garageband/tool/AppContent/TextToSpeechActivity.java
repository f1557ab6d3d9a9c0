/*
 * Turns typed text into speech with the platform TextToSpeech engine, either speaking it aloud or
 * writing it to an audio file that can be passed through an ffmpeg aecho filter. Speech rate and
 * pitch come from two seek bars and are kept in static fields, while the echo parameters are
 * strings in EchoSettings, picked in EchoParamActivity and rebuilt into the filter string on
 * resume. The next action writes the file and hands its path, plain or echoed, to MainActivity's
 * static selection fields before finishing. The speak button previews instead, by filtering and
 * playing the file through MediaPlayer when echo is on, or by speaking directly when it is off.
 * The flags echoEnabled and playPreview are shared by the click handler, the utterance listener
 * and the ffmpeg handler, and decide which path runs once synthesis ends.
 */
package app.mixer.garageband.tool.AppContent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mixer.garageband.tool.SplashExit.utils.AppUtils;

import com.appstudio.garageband.studio.app.R;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

public class TextToSpeechActivity extends AppCompatActivity implements View.OnClickListener {

    EditText speechEditText;
    Button speakButton;
    TextView nextTextView;

    RelativeLayout backLayout;

    String speechText;
    TextToSpeech tts;
    SeekBar speechRateSeekBar, pitchSeekBar;
    /**
     * Static, so the rate outlives this activity instance; the seek bar shows it times ten, so 1.0
     * appears as progress 10 of 20.
     */
    public static float speechRate = 1.0f;
    public static float pitch = 1.0f;

    MediaPlayer mediaPlayer;
    FFmpeg ffmpeg;

    /**
     * echoEnabled starts true to match the switch, which onCreate checks. playPreview is set by
     * the speak button and cleared by next or after an echoed preview plays.
     */
    boolean echoEnabled = true, playPreview = false;
    File audioFile;

    /**
     * Asks the media scanner to index the given path; the listener ignores the result.
     */
    private void scanFile(File file) {
        MediaScannerConnection.scanFile(getApplicationContext(),
                new String[]{file.toString()}, null,
                new MediaScanListener());
    }

    private boolean fileExists(String path) {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Fields are laid out as input gain, output gain, delay in milliseconds and decay. With the
     * values the back paths restore, this reads aecho=0.6:0.6:110:0.5.
     */
    String audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
    /**
     * Assigned in AudioEchoTask.onPreExecute and read by the ffmpeg command and the preview
     * player.
     */
    String outputPath;
    RelativeLayout inGainLayout, outGainLayout, delayLayout, decayLayout;
    TextView inGainText, outGainText, delayText, decayText;

    private void bindViews() {
        backLayout = findViewById(R.id.back);
        nextTextView = findViewById(R.id.nextTV);
        speechEditText = findViewById(R.id.speech_text);
        speechRateSeekBar = findViewById(R.id.speechRateSB);
        pitchSeekBar = findViewById(R.id.pitchSB);
        speakButton = findViewById(R.id.speakbtn);
        inGainLayout = findViewById(R.id.ingain_rel);
        inGainText = findViewById(R.id.ingain_tv);
        outGainLayout = findViewById(R.id.outgain_rel);
        outGainText = findViewById(R.id.outgain_tv);
        delayLayout = findViewById(R.id.delay_rel);
        delayText = findViewById(R.id.delay_tv);
        decayLayout = findViewById(R.id.decay_rel);
        decayText = findViewById(R.id.decay_tv);
        echoSwitch = findViewById(R.id.echoswitch);
        echoParamsLayout = findViewById(R.id.echoParams);
        // Created here so that onResume, which runs after onCreate, has a player to stop.
        mediaPlayer = new MediaPlayer();
        // load the ffmpeg binary; its callbacks are ignored
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {

                }
                @Override
                public void onSuccess() {
                }
            });
        } catch (Exception e) {
        }

        backLayout.setOnClickListener(this);
        nextTextView.setOnClickListener(this);
        speakButton.setOnClickListener(this);
        inGainLayout.setOnClickListener(this);
        outGainLayout.setOnClickListener(this);
        delayLayout.setOnClickListener(this);
        decayLayout.setOnClickListener(this);

        // The EchoSettings values are strings, so they are shown exactly as stored.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);
    }

    /**
     * Validates the text, prepares the output folder, shows the loading dialog and asks the engine
     * to write the speech to a file. What follows once writing ends is decided by the utterance
     * listener from echoEnabled and playPreview.
     */
    private void synthesizeSpeech() {
        // Trimming makes whitespace-only input count as empty, but the untrimmed text is what gets
        // spoken.
        if (speechEditText.getText().toString().trim().isEmpty()) {
            speechEditText.setError(getString(R.string.error_text));
            return;
        } else {
            speechText = speechEditText.getText().toString();
        }

        File filesDirPath = Environment.getExternalStorageDirectory();
        String dirName = getResources().getString(R.string.app_name);

        // The folder name starts with a dot, which makes it hidden by Unix convention.
        File speechDir = new File(filesDirPath, "/" + dirName + "/.TextToSpeech");
        if (!speechDir.exists()) {
            speechDir.mkdirs();
        }
        String audioDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/.TextToSpeech";
        // The name is fixed, so each synthesis overwrites the previous file.
        audioFile = new File(audioDirPath + "/", "SpeechAudio.mp3");


        LoadingDialog.show(TextToSpeechActivity.this);
        // The listener is replaced on each call and also receives the onDone of a later tts.speak
        // preview.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.d("speechTest", "started");
            }

            @Override
            public void onDone(String utteranceId) {
                // Calling execute runs onPreExecute on this thread before it returns, so
                // outputPath is already set when it is copied here. The name is the text after the
                // last slash, for example EchoTextToSpeech.mp3.
                if (echoEnabled) {
                    Log.d("speechTest", "elseee");
                    new AudioEchoTask().execute();
                    MainActivity.selectedPath = outputPath;
                    MainActivity.selectedName = MainActivity.selectedPath.substring(MainActivity.selectedPath.lastIndexOf("/") + 1);
                } else if (!playPreview) {
                    Log.d("speechTest", "ifff");
                    MainActivity.selectedPath = audioFile.getAbsolutePath();
                    MainActivity.selectedName = MainActivity.selectedPath.substring(MainActivity.selectedPath.lastIndexOf("/") + 1);
                    LoadingDialog.dismiss();
                    tts.shutdown();
                    mediaPlayer.release();
                    finish();
                }
                Log.d("speechTest", "done");
            }

            @Override
            public void onError(String utteranceId) {
                Log.d("speechTest", "error");
                LoadingDialog.dismiss();
            }
        });

        // If the request cannot be queued, the dialog is dismissed right away because no synthesis
        // started.
        if (tts.synthesizeToFile(speechText, null, audioFile, "utteranceId") == TextToSpeech.ERROR) {
            LoadingDialog.dismiss();
        }

    }

    // Applies the echo filter to the synthesized audio with ffmpeg
    @SuppressLint("StaticFieldLeak")
    private class AudioEchoTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            Log.d("ffmpegTesting", "" + audioFilter);
            // Any existing output is deleted first, because the command has no -y flag to allow
            // overwriting.
            outputPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getResources().getString(R.string.app_name) +"/.TextToSpeech/EchoTextToSpeech.mp3";
            if (fileExists(outputPath)) {
                File file = new File(outputPath);
                file.delete();
            }
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // -map 0 keeps every input stream, -c:v copy passes any video stream through
            // unchanged, and -af applies the echo and then multiplies the volume by 6.5.
            String[] cmd = new String[]{
                    "-i",
                    audioFile.getAbsolutePath(),
                    "-map",
                    "0",
                    "-c:v",
                    "copy",
                    "-af",
                    audioFilter + ",volume=6.5",
                    outputPath
            };

            try {
                // The command is only handed off here; progress and results arrive through
                // FfmpegExecuteHandler. If another command is still running, this one is dropped
                // after printing the stack trace.
                ffmpeg.execute(cmd, new FfmpegExecuteHandler());
            } catch (FFmpegCommandAlreadyRunningException e) {
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    @Override
    public void onBackPressed() {
        // The EchoSettings fields are static, so they are reset here to keep the next visit from
        // inheriting this one's echo values.
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        tts.stop();
        tts.shutdown();
        mediaPlayer.stop();
        mediaPlayer.release();
        // Clears the selection so MainActivity sees no file chosen after the user backs out.
        MainActivity.selectedPath = null;
        MainActivity.selectedName = null;
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Same reset as onBackPressed, except that the player is also reset before release.
            case R.id.back:
                EchoSettings.inGain = "0.6";
                EchoSettings.outGain = "0.6";
                EchoSettings.delay = "110";
                EchoSettings.decay = "0.5";
                audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
                tts.stop();
                tts.shutdown();
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.release();
                }
                MainActivity.selectedPath = null;
                MainActivity.selectedName = null;
                finish();

                break;
            case R.id.nextTV:
                // Stops any spoken preview before the text is written to a file.
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                if (speechEditText.getText().toString().trim().isEmpty()) {
                    speechEditText.setError(getString(R.string.error_text));
                    return;
                }
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // Marks this as a final run, so the file is selected and the activity closes from
                // onDone or from the ffmpeg onFinish.
                playPreview = false;
                synthesizeSpeech();
                break;
            case R.id.speakbtn:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                if (tts.isSpeaking()) {
                    tts.stop();
                }
                // Set before the empty-text check, so it stays true even when that check returns
                // early.
                playPreview = true;
                if (speechEditText.getText().toString().trim().isEmpty()) {
                    speechEditText.setError(getString(R.string.error_text));
                    return;
                }
                // An echo preview needs a file to filter, so it goes through synthesis. A plain
                // preview speaks directly, and QUEUE_FLUSH drops anything still queued.
                if (echoEnabled) {
                    synthesizeSpeech();
                } else {
                    speechText = speechEditText.getText().toString();
                    tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, "utteranceId");
                }
                break;
            case R.id.ingain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent inGainIntent = new Intent(this, EchoParamActivity.class);
                // The pp extra tells EchoParamActivity which parameter was tapped: 1 is input
                // gain, 2 output gain, 3 delay and 4 decay.
                inGainIntent.putExtra("pp", 1);
                startActivity(inGainIntent);
                break;
            case R.id.outgain_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent outGainIntent = new Intent(this, EchoParamActivity.class);
                outGainIntent.putExtra("pp", 2);
                startActivity(outGainIntent);
                break;
            case R.id.decay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent decayIntent = new Intent(this, EchoParamActivity.class);
                decayIntent.putExtra("pp", 4);
                startActivity(decayIntent);
                break;
            case R.id.delay_rel:
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                Intent delayIntent = new Intent(this, EchoParamActivity.class);
                delayIntent.putExtra("pp", 3);
                startActivity(delayIntent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tts);
        bindViews();

        ((TextView) findViewById(R.id.headingMain)).setTypeface(AppUtils.getTypeface(this));
        ((TextView) findViewById(R.id.nextTV)).setTypeface(AppUtils.getTypeface(this));
        ((TextView) findViewById(R.id.titleText)).setTypeface(AppUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv)).setTypeface(AppUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv1)).setTypeface(AppUtils.getTypeface(this));
        ((TextView) findViewById(R.id.echotv)).setTypeface(AppUtils.getTypeface(this));
        ((Button) findViewById(R.id.speakbtn)).setTypeface(AppUtils.getTypeface(this));

        Log.d("ffmpegTesting", "" + audioFilter);

        // Initialisation is asynchronous, and the language is set to UK English only when
        // initialisation did not report an error.
        tts = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                Log.d("ttsStatus", "" + status);
                if (status != TextToSpeech.ERROR) {
                    tts.setLanguage(Locale.UK);
                }
            }
        });

        // A maximum of 20 divided by 10 gives rates from 0.0 to 2.0 in steps of 0.1, so progress
        // 15 becomes 1.5.
        speechRateSeekBar.setMax(20);
        // The cast truncates, so a stored rate of 1.25 shows as progress 12.
        speechRateSeekBar.setProgress((int) (speechRate * 10));
        speechRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                speechRate = ((float) progress) / 10;
                // Applies to later speak and synthesizeToFile calls, not to speech already under
                // way.
                tts.setSpeechRate(speechRate);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Uses the same mapping as the rate bar, so progress 8 gives a pitch of 0.8.
        pitchSeekBar.setMax(20);
        pitchSeekBar.setProgress((int) (pitch * 10));
        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                pitch = ((float) progress) / 10;
                tts.setPitch(pitch);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Checking the switch before attaching the listener means the listener does not fire here,
        // and the switch matches the initial echoEnabled.
        echoSwitch.setChecked(true);
        echoSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stops any preview playing, since it may no longer match the new echo setting.
                if (mediaPlayer != null) {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                }
                // The echo parameter rows are shown only while echo is on.
                echoEnabled = isChecked;
                if (echoEnabled) {
                    echoParamsLayout.setVisibility(View.VISIBLE);
                } else {
                    echoParamsLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    LinearLayout echoParamsLayout;
    SwitchCompat echoSwitch;

    @Override
    protected void onResume() {
        // onResume also runs when returning from EchoParamActivity, so the labels and the filter
        // string pick up the edited values here.
        inGainText.setText(EchoSettings.inGain);
        outGainText.setText(EchoSettings.outGain);
        delayText.setText(EchoSettings.delay);
        decayText.setText(EchoSettings.decay);
        audioFilter = "aecho=" + EchoSettings.inGain + ":" + EchoSettings.outGain + ":" + EchoSettings.delay + ":" + EchoSettings.decay;
        // Silences any preview still playing when the activity comes back to the front.
        mediaPlayer.stop();
        super.onResume();
    }

    // Callbacks of the ffmpeg echo command
    private class FfmpegExecuteHandler extends ExecuteBinaryResponseHandler {

        @Override
        public void onStart() {
            Log.d("ffmpegExecuting", "started");
        }

        /**
         * Runs when the command ends, whether it succeeded or failed. A preview plays the echoed
         * file, while a final run closes the activity, because onDone has already selected
         * outputPath.
         */
        @Override
        public void onFinish() {
            Log.d("ffmpegExecuting", "finished");
            LoadingDialog.dismiss();
            if (playPreview) {
                try {
                    // The old player is released and a new one created, so setDataSource is called
                    // on a player in its idle state.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setDataSource(outputPath);
                    mediaPlayer.prepare();
                    mediaPlayer.start();

                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                // Cleared so that the next next-press or plain-speech onDone is not treated as a
                // preview.
                playPreview = false;
            } else {
                tts.shutdown();
                finish();
            }
            // Scans the app's top-level folder after every run so media apps can see new files
            // there.
            TextToSpeechActivity.this.scanFile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.app_name)));

        }

        @Override
        public void onSuccess(String message) {
            Log.d("ffmpegExecuting", "Succeed :>> " + message);

        }

        @Override
        public void onProgress(String message) {
            Log.d("ffmpegExecuting", "onProgress :>> " + message);

        }

        @Override
        public void onFailure(String message) {
            // Also dismissed in onFinish, so the dialog closes whichever callback arrives.
            LoadingDialog.dismiss();
            Log.d("ffmpegExecuting", "Failed :>> " + message);

        }
    }

    /**
     * Completion callback for scanFile; it takes no action on the scanned path or URI.
     */
    private class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {

        @Override
        public void onScanCompleted(String path, Uri uri) {
        }
    }
}

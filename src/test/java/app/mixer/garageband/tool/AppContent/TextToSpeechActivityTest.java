/*
 * Drives TextToSpeechActivity under Robolectric through its speak, next, back and echo paths. It
 * checks what the activity selects into MainActivity's static clip fields and which files it
 * leaves in the speech folder. Robolectric's text to speech shadow plays the engine, and a real
 * ffmpeg process makes the echo, so the echo tests need ffmpeg on the path. Where a test needs
 * decodable speech, engineSpeaksSineTone writes a real tone before the engine runs; otherwise the
 * engine's own output is used.
 */
package app.mixer.garageband.tool.AppContent;

import static app.mixer.garageband.tool.TestHost.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import app.mixer.garageband.tool.TestHost;

import com.appstudio.garageband.studio.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class TextToSpeechActivityTest {
    /**
     * While this property is set, the shadow engine's synthesize-to-file call writes nothing, so a
     * file prepared beforehand survives; tearDown clears it so the next test gets the engine's
     * usual output again.
     */
    private static final String ENGINE_WRITES_NOTHING = "robolectric.enableShadowTtsSynthesisToFileWriteToFileSuppression";
    private File speechDir;

    /**
     * The echo values, rate, pitch and selected clip are statics that each test may change, so
     * each is reset to its starting value before every test.
     */
    @Before
    public void setUp() throws IOException {
        TestHost.installFfmpeg();
        EchoSettings.inGain = "0.6";
        EchoSettings.outGain = "0.6";
        EchoSettings.delay = "110";
        EchoSettings.decay = "0.5";
        TextToSpeechActivity.speechRate = 1.0f;
        TextToSpeechActivity.pitch = 1.0f;
        MainActivity.selectedPath = null;
        MainActivity.selectedName = null;
        speechDir = new File(Environment.getExternalStorageDirectory(), "Voice Echo Studio/.TextToSpeech");
    }

    @After
    public void tearDown() {
        System.clearProperty(ENGINE_WRITES_NOTHING);
    }

    private static TextToSpeechActivity open(String text) {
        TextToSpeechActivity activity = Robolectric.setupActivity(TextToSpeechActivity.class);
        // Makes the shadow engine report success for the file synthesis each test triggers, unless
        // a test sets another result afterwards.
        shadowOf(activity.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        ((EditText) activity.findViewById(R.id.speech_text)).setText(text);
        return activity;
    }

    /** Acts as the engine: real audio at SpeechAudio.mp3, which the host's engine then leaves alone. */
    private void engineSpeaksSineTone() throws Exception {
        System.setProperty(ENGINE_WRITES_NOTHING, "true");
        speechDir.mkdirs();
        // Writes a 440 Hz sine tone lasting one second as SpeechAudio.mp3, overwriting any earlier
        // file; a zero exit code shows ffmpeg produced it.
        Process ffmpeg = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=frequency=440:duration=1",
                new File(speechDir, "SpeechAudio.mp3").getPath()).inheritIO().start();
        assertEquals(0, ffmpeg.waitFor());
    }

    @Test
    public void mainOpensTextToSpeechAndShowsTheProducedClipOnReturn() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.textToSpeech).performClick();
        Intent started = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(TextToSpeechActivity.class.getName(), started.getComponent().getClassName());
        // Pausing and stopping main first lets the later restart and resume run its onResume,
        // which reads the name the text to speech screen left behind.
        main.pause().stop();

        TextToSpeechActivity tts = Robolectric.buildActivity(TextToSpeechActivity.class, started).setup().get();
        shadowOf(tts.tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
        ((EditText) tts.findViewById(R.id.speech_text)).setText("hello");
        // Echo off keeps this path free of ffmpeg, so the synthesized file itself is selected.
        tts.echoSwitch.setChecked(false);
        tts.findViewById(R.id.nextTV).performClick();
        assertTrue(tts.isFinishing());
        main.restart().start().resume();
        assertEquals("SpeechAudio.mp3", ((TextView) main.get().findViewById(R.id.selectedName)).getText().toString());
    }

    @Test
    public void speakWithoutEchoSpeaksTheText() {
        TextToSpeechActivity activity = open("hello there");
        activity.echoSwitch.setChecked(false);
        activity.findViewById(R.id.speakbtn).performClick();
        assertEquals("hello there", shadowOf(activity.tts).getLastSpokenText());
    }

    @Test
    public void speakWithEchoPlaysTheEchoedFile() throws Exception {
        engineSpeaksSineTone();
        File echo = new File(speechDir, "EchoTextToSpeech.mp3");
        // Registers a one-second clip with no preparation delay for the echo path, so the shadow
        // media player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(echo.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        TextToSpeechActivity activity = open("hello");
        activity.findViewById(R.id.speakbtn).performClick();
        // The echoed clip is produced after the click returns, so the test waits for playback
        // instead of checking at once.
        waitUntil(() -> activity.mediaPlayer.isPlaying());
        assertTrue(echo.length() > 0);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nextWithEchoSelectsTheEchoedFileAndCloses() throws Exception {
        engineSpeaksSineTone();
        TextToSpeechActivity activity = open("hello");
        activity.findViewById(R.id.nextTV).performClick();
        waitUntil(activity::isFinishing);
        File echo = new File(speechDir, "EchoTextToSpeech.mp3");
        assertTrue(echo.length() > 0);
        assertEquals(echo.getAbsolutePath(), MainActivity.selectedPath);
        assertEquals("EchoTextToSpeech.mp3", MainActivity.selectedName);
    }

    @Test
    public void nextWithoutEchoSelectsTheSpeechFileAndCloses() {
        TextToSpeechActivity activity = open("hello");
        activity.echoSwitch.setChecked(false);
        activity.findViewById(R.id.nextTV).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(new File(speechDir, "SpeechAudio.mp3").getAbsolutePath(), MainActivity.selectedPath);
        assertEquals("SpeechAudio.mp3", MainActivity.selectedName);
        assertTrue(new File(MainActivity.selectedPath).exists());
    }

    @Test
    public void blankTextSetsTheErrorAndMakesNothing() {
        // Whitespace-only text counts as blank.
        TextToSpeechActivity activity = open("   ");
        for (int button : new int[]{R.id.nextTV, R.id.speakbtn}) {
            // Clearing the error before each click proves that each button sets it on its own.
            activity.speechEditText.setError(null);
            activity.findViewById(button).performClick();
            assertEquals("Please enter some text", activity.speechEditText.getError().toString());
        }
        assertFalse(new File(speechDir, "SpeechAudio.mp3").exists());
        assertFalse(activity.isFinishing());
        assertNull(MainActivity.selectedPath);
    }

    @Test
    public void rateAndPitchBarsSetTenthsAndKeepThemForTheNextVisit() {
        // The bars work in tenths: progress 15 gives a rate of 1.5 and 5 gives a pitch of 0.5,
        // both exact as floats, so a zero delta holds.
        TextToSpeechActivity activity = open("");
        ((SeekBar) activity.findViewById(R.id.speechRateSB)).setProgress(15);
        ((SeekBar) activity.findViewById(R.id.pitchSB)).setProgress(5);
        assertEquals(1.5f, TextToSpeechActivity.speechRate, 0);
        assertEquals(0.5f, TextToSpeechActivity.pitch, 0);

        // A fresh screen sets its bars back from the statics, 1.5 to 15 and 0.5 to 5.
        TextToSpeechActivity later = open("");
        assertEquals(15, ((SeekBar) later.findViewById(R.id.speechRateSB)).getProgress());
        assertEquals(5, ((SeekBar) later.findViewById(R.id.pitchSB)).getProgress());
    }

    @Test
    public void echoSwitchHidesAndShowsTheEchoRows() {
        TextToSpeechActivity activity = open("");
        View rows = activity.findViewById(R.id.echoParams);
        activity.echoSwitch.setChecked(false);
        assertEquals(View.GONE, rows.getVisibility());
        activity.echoSwitch.setChecked(true);
        assertEquals(View.VISIBLE, rows.getVisibility());
    }

    @Test
    public void eachEchoRowEditsItsValueForTheNextFilter() {
        // Built through a controller because each edit is read back after the screen passes
        // through pause and resume.
        ActivityController<TextToSpeechActivity> controller = Robolectric.buildActivity(TextToSpeechActivity.class).setup();
        TextToSpeechActivity activity = controller.get();
        int[][] rows = {{R.id.ingain_rel, R.id.ingain_tv}, {R.id.outgain_rel, R.id.outgain_tv}, {R.id.delay_rel, R.id.delay_tv}, {R.id.decay_rel, R.id.decay_tv}};
        String[] edits = {"0.8", "0.7", "200", "0.4"};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i][0]).performClick();
            Intent started = shadowOf(activity).getNextStartedActivity();
            // Rows map in order to pp 1 to 4: in-gain, out-gain, delay, decay.
            assertEquals(i + 1, started.getIntExtra("pp", 0));
            EchoParamActivity param = Robolectric.buildActivity(EchoParamActivity.class, started).setup().get();
            param.valueEditText.setText(edits[i]);
            param.findViewById(R.id.ok).performClick();
            assertTrue(param.isFinishing());
            controller.pause().resume();
            assertEquals(edits[i], ((TextView) activity.findViewById(rows[i][1])).getText().toString());
        }
        // The filter joins the four values in that order: in-gain 0.8, out-gain 0.7, delay 200,
        // decay 0.4.
        assertEquals("aecho=0.8:0.7:200:0.4", activity.audioFilter);
    }

    @Test
    public void backButtonOrKeyRestoresEchoDefaultsClearsTheSelectionAndCloses() {
        // Runs once with the back view and once with the back key; both must restore the default
        // delay of 110, rebuild the filter from the defaults and clear both clip fields.
        for (boolean key : new boolean[]{false, true}) {
            TextToSpeechActivity activity = open("");
            EchoSettings.delay = "300";
            MainActivity.selectedPath = "/clip.mp3";
            MainActivity.selectedName = "clip.mp3";
            if (key) {
                activity.onBackPressed();
            } else {
                activity.findViewById(R.id.back).performClick();
            }
            assertEquals("110", EchoSettings.delay);
            assertEquals("aecho=0.6:0.6:110:0.5", activity.audioFilter);
            assertNull(MainActivity.selectedPath);
            assertNull(MainActivity.selectedName);
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void aFailedSynthesisClosesTheLoadingDialogAndLeavesTheScreenOpen() {
        TextToSpeechActivity activity = open("hello");
        // Overrides the success set by open, so the synthesis of the next click fails.
        shadowOf(activity.tts).simulateSynthesizeToFileResult(TextToSpeech.ERROR);
        activity.findViewById(R.id.nextTV).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aFailedFfmpegRunClosesTheLoadingDialogAndLeavesTheScreenOpen() throws Exception {
        // The host's engine writes the text itself into SpeechAudio.mp3, which ffmpeg can't decode.
        File echo = new File(speechDir, "EchoTextToSpeech.mp3");
        // Gives the echo path an IOException, so any attempt to play it fails as a missing file
        // would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(echo.getAbsolutePath()), new IOException("no such file"));
        TextToSpeechActivity activity = open("hello");
        activity.findViewById(R.id.speakbtn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The dialog is still up right after the click, so the ffmpeg run continues after the
        // click returns; the test waits for it to close.
        assertTrue(loading.isShowing());
        waitUntil(() -> !loading.isShowing());
        // No echo file is left once ffmpeg fails.
        assertFalse(echo.exists());
        assertFalse(activity.isFinishing());
    }
}

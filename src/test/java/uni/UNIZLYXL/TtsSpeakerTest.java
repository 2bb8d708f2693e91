/*
 * Tests the UTS text-to-speech speaker through the JS bridge against Robolectric's TextToSpeech
 * shadow. create sends the constructor call with a language and callback id 1. It then fires the
 * engine's init listener by hand with the chosen status and reads the callback the speaker sent.
 * The speak and stop tests go through call. engine() always reports the last TextToSpeech instance
 * built, so each create replaces the engine the assertions see.
 */
package uni.UNIZLYXL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class TtsSpeakerTest {
    private static final String SPEAKER = "uts.sdk.modules.ttsSpeaker.TtsSpeakerByJs";
    private JsPage js;

    @Before
    public void setUp() {
        js = new JsPage(false);
    }

    /** Creates the speaker as JS does and has the engine answer its init with status. */
    private JSONObject create(String language, int status) throws Exception {
        // A 0 ms wait returns at once. The callback cannot fire before the init listener is run on
        // the next line.
        js.call(JSON.parseObject("{\"uts\":\"" + SPEAKER + "\",\"options\":{\"language\":\"" + language + "\",\"callback\":1}}"), 0);
        engine().getOnInitListener().onInit(status);
        return js.answer("TtsSpeakerByJs.callback");
    }

    private static ShadowTextToSpeech engine() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    private void call(String method, String args) throws Exception {
        // Method calls use the same uts class name as the constructor, with args given as a raw
        // JSON array string.
        js.call(JSON.parseObject("{\"uts\":\"" + SPEAKER + "\",\"method\":\"" + method + "\",\"args\":" + args + "}"), 0);
    }

    @Test
    public void initWithZhReportsTheEnginesSuccess() throws Exception {
        // The shadow reports only added locales as available. ZH therefore succeeds, while EN,
        // never added, gets the unsupported-language message.
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINA);
        JSONObject result = create("ZH", TextToSpeech.SUCCESS);
        assertEquals("TTS 初始化成功", result.getString("message"));
        assertEquals(TextToSpeech.SUCCESS, result.getIntValue("success"));
        assertEquals(Locale.CHINA, engine().getCurrentLanguage());
    }

    @Test
    public void initWithEnReportsWhatTheEngineAnswers() throws Exception {
        assertEquals("不支持该语言", create("EN", TextToSpeech.SUCCESS).getString("message"));
        assertEquals(Locale.ENGLISH, engine().getCurrentLanguage());
        // A second create in the same test builds a new engine. answer reads only lines logged
        // after this second call, so the earlier success is not picked up.
        JSONObject failed = create("EN", TextToSpeech.ERROR);
        assertEquals("TTS 初始化失败", failed.getString("message"));
        assertEquals(TextToSpeech.ERROR, failed.getIntValue("success"));
    }

    @Test
    public void speakHandsTheEngineTheTextWithQueueFlush() throws Exception {
        create("ZH", TextToSpeech.SUCCESS);
        call("speechMessageByJs", "[\"收款 12.50 元\"]");
        assertEquals("收款 12.50 元", engine().getLastSpokenText());
        // The queue mode shows that a new text replaces what is being spoken instead of waiting
        // behind it.
        assertEquals(TextToSpeech.QUEUE_FLUSH, engine().getQueueMode());
    }

    @Test
    public void stopStopsTheEngine() throws Exception {
        create("ZH", TextToSpeech.SUCCESS);
        call("speechMessageByJs", "[\"收款\"]");
        call("stopSpeechByJs", "[]");
        assertTrue(engine().isStopped());
    }
}

/*
 * Wraps Android's TextToSpeech engine. The constructor looks up the language key to get a Locale
 * and creates the engine. When the engine reports initialization, the Locale is applied and the
 * outcome goes to the options callback. Speak and stop calls act on that engine, which is only
 * ready after the init callback reports success.
 */
package uts.sdk.modules.ttsSpeaker

import android.speech.tts.TextToSpeech
import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.wrapUTSPromise
import java.util.Locale

open class TtsSpeaker(options: TtsSpeakerOptions) {
    open var speaker : TextToSpeech? = null;
    open var utteranceId: String = "";

    init {
        // 字符串转为对应的Locale
        val lt: Locale = TtsSpeakerLanguage().get(options.language) as Locale;

        // The listener reads speaker when it fires, after the assignment below, so setLanguage
        // reaches the created engine.
        var callback = options.callback;
        // TextToSpeech 初始化回调
        var ttsInit : TextToSpeech.OnInitListener = TextToSpeech.OnInitListener() { status ->
            // 成功
            if (status == TextToSpeech.SUCCESS) {
                // 小语种数据丢失的处理
                var result = speaker?.setLanguage(lt);
                // Every branch passes the init status as the number, so a missing or unsupported
                // language still reports TextToSpeech.SUCCESS and only the message tells them
                // apart.
                if (result == TextToSpeech.LANG_MISSING_DATA) {
                    callback?.invoke(TSpeakResult(status, "语言数据丢失"));
                }  else if (result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    callback?.invoke(TSpeakResult(status, "不支持该语言"));
                } else {
                    callback?.invoke(TSpeakResult(status, "TTS 初始化成功"));
                }
            } else {
                callback?.invoke(TSpeakResult(status, "TTS 初始化失败"));
            }
        };
        // 初始化 TextToSpeech对象
        speaker = TextToSpeech(UTSAndroid.getAppContext(), ttsInit);
    }
    // Speak the given text.
    open fun speechMessage(msg: String): UTSPromise<Unit> {
        return wrapUTSPromise {
            // QUEUE_FLUSH drops anything still queued or playing before this text.
            speaker?.speak(msg, TextToSpeech.QUEUE_FLUSH, Map<String, String>().apply {
                set(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            })
        };
    }

    // 停止播放
    open fun stopSpeech() {
        speaker?.stop();
    }
}

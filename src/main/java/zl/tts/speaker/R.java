package zl.tts.speaker;

public final class R {
    private R() {
    }
}

package kd.bos.dataentity.resource;

/**
 * Stand-in for the host platform: the multilingual text resources. It has one language, so a
 * text is the text given.
 */
public class ResManager {
    public static String loadKDString(String text, String resId, String project, Object... args) {
        return text;
    }
}

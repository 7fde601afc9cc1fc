package app.core;

/**
 * Start-up hook that screens call before use. The app's shared state (session, database) is set
 * up by SFMApp, so there is nothing more to prepare here.
 */
public class AppInitializer {

    /**
     * Does nothing, so calling it any number of times has no effect.
     */
    public static void init() {
    }
}

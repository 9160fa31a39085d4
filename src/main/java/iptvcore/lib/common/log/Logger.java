package iptvcore.lib.common.log;

/**
 * Warning sink shared by the library code; the app installs one with setLogger.
 */
public abstract class Logger {
    private static volatile Logger logger;

    public static void setLogger(Logger logger) {
        Logger.logger = logger;
    }

    public abstract void warn(String tag, String message);

    public abstract void warn(String tag, String message, Throwable ex);
}

/* Stand-in for the ad library (com.rentanix.adlib), which is not available: it shows no ad and contacts no server. */
package com.rentanix.adlib.util;

public class LogUtil {
    private static final LogUtil instance = new LogUtil();
    public static LogUtil getInstance() { return instance; }
    public void debug(Class<?> c, String msg) {}
    public void error(Class<?> c, String msg) {}
    public void log(Class<?> c, String msg) {}
    public void logDebug(Class<?> c, String msg) {}
    public void logMessage(Class<?> c, String msg) {}
    public void logError(Class<?> c, String msg) {}
    public void printException(Class<?> c, Exception e) {}
    public void logException(Class<?> c, Exception e) {}
}

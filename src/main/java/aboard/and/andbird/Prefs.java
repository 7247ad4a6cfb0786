package aboard.and.andbird;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static access to the player's settings. A stored empty string reads back as null, so a skin
 * blanked by save(ctx, key, "") counts as unset.
 */
final class Prefs {
    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("AndBird", Context.MODE_PRIVATE);
    }

    static int getInt(Context ctx, String key) {
        return prefs(ctx).getInt(key, 0);
    }

    static String getString(Context ctx, String key) {
        String value = prefs(ctx).getString(key, null);
        return "".equals(value) ? null : value;
    }

    static boolean getBoolean(Context ctx, String key) {
        return prefs(ctx).getBoolean(key, false);
    }

    static void putInt(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    static void putString(Context ctx, String key, String value) {
        prefs(ctx).edit().putString(key, value).apply();
    }

    static void putBoolean(Context ctx, String key, boolean value) {
        prefs(ctx).edit().putBoolean(key, value).apply();
    }

    static void save(Context ctx, String key, String value) {
        putString(ctx, key, value);
    }
}

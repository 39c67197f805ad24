// Stand-in for the kongzue DialogV3 library (not served): the global dialog settings that the
// app sets; the stand-in dialogs read them.
package com.kongzue.dialog.util;

import android.content.Context;

public class DialogSettings {
    public enum STYLE { STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS }

    public enum THEME { LIGHT, DARK }

    public static boolean isUseBlur;
    public static boolean modalDialog;
    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static THEME theme = THEME.LIGHT;
    public static THEME tipTheme = THEME.LIGHT;
    public static TextInfo menuTextInfo;
    public static TextInfo buttonTextInfo;
    public static TextInfo buttonPositiveTextInfo;
    public static boolean cancelable = true;
    public static String defaultCancelButtonText = "Cancel";
    public static boolean autoShowInputKeyboard;

    /** Nothing to prepare: the stand-in keeps its settings in the fields above. */
    public static void init() {
    }

    /** Blur needs RenderScript; the stand-in never blurs, so it turns blur off. */
    public static void checkRenderscriptSupport(Context context) {
        isUseBlur = false;
    }
}

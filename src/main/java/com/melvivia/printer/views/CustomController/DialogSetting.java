/*
 * Sets the global defaults of the kongzue dialog library for every dialog shown later: light iOS
 * style without blur, cancelable, a localized cancel label and no automatic keyboard. One TextInfo
 * (regular, size 17, app main color) is shared by menu, button and positive button text, so
 * changing that object later changes all three.
 */
package com.melvivia.printer.views.CustomController;

import android.content.Context;

import com.kongzue.dialog.util.DialogSettings;
import com.kongzue.dialog.util.TextInfo;
import com.melvivia.printer.R;

public class DialogSetting {
    public static void initDatas(Context context) {
        DialogSettings.init();
        DialogSettings.isUseBlur = false;
        DialogSettings.modalDialog = false;
        DialogSettings.style = DialogSettings.STYLE.STYLE_IOS;
        DialogSettings.theme = DialogSettings.THEME.LIGHT;
        DialogSettings.tipTheme = DialogSettings.THEME.LIGHT;

        TextInfo info = new TextInfo();
        info.setBold(false);
        info.setFontSize(17);
        info.setFontColor(context.getResources().getColor(R.color.AppMainColor));
        DialogSettings.menuTextInfo = info;
        DialogSettings.buttonTextInfo = info;
        DialogSettings.buttonPositiveTextInfo = info;
        DialogSettings.cancelable = true;
        DialogSettings.defaultCancelButtonText = context.getResources().getString(R.string.Cancel);
        DialogSettings.autoShowInputKeyboard = false;
        DialogSettings.checkRenderscriptSupport(context);
    }
}

/*
 * Checks, under Robolectric, that the dialog manager's type-5 dialog is a time picker. The time
 * set on the picker reaches getDialogInputText only once the positive button is pressed, and that
 * press is passed on to the custom callback's onBtnClick.
 */
package com.welvavex.moo.baduktv.om.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.welvavex.moo.baduktv.om.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

public class DialogManagerTest extends AppTestCase {

    @Test
    public void timePickerRecordsTheSetTimeAndReportsItsClosing() {
        // Collects each btnType handed to onBtnClick, so the button that closed the picker can be
        // checked at the end.
        final List<Integer> buttons = new ArrayList<Integer>();
        DialogManager dialogs = DialogManager.getInstance();
        // The manager is given an activity that Robolectric builds and takes through setup before
        // any dialog is shown.
        dialogs.initialize(Robolectric.buildActivity(Activity.class).setup().get());
        dialogs.setDialogData(new DialogManager.DialogData(0, "Alarm", null, null, null, null, true,
                new DialogManager.IDialogCustomCallback() {
                    public void onBtnClick(int btnType) {
                        buttons.add(btnType);
                    }
                    public void onItemClick(int itemPos) {}
                    public void onCancel() {}
                }));

        dialogs.showDialog(DialogManager.DIALOG_TYPE_5);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateTime(9, 5);
        // Changing the picker alone records nothing; the text still holds its starting value.
        assertEquals("00^00", dialogs.getDialogInputText());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks still queued on the main looper after the click, so the manager has
        // handled the button before the checks below.
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Hour 9 and minute 5 are each padded to two digits and joined by '^'.
        assertEquals("09^05", dialogs.getDialogInputText());
        // -1 is the value of DialogInterface.BUTTON_POSITIVE.
        assertEquals(-1, (int) buttons.get(0));
    }
}

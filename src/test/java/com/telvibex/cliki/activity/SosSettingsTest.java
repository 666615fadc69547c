/*
 * Drives SOSSettingsAct, which saves the SOS message and the contact set to preferences. Choosing
 * the third radio button enables the message box, and each edit is stored trimmed. The preset
 * buttons overwrite the stored message and disable the box, yet the custom text is kept and comes
 * back when the third button is chosen again. Contacts go through an add dialog that needs both
 * fields and allows three entries, and are saved as "name,number" strings. A delete asks for
 * confirmation before the set shrinks, and the activity is rebuilt to check what a new screen
 * reads back.
 */
package com.telvibex.cliki.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.telvibex.cliki.R;
import com.telvibex.cliki.Utils.Common;
import com.telvibex.cliki.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/* SOSSettingsAct keeps the message and adds (dialog, both fields, 3 at most) and deletes SOS contacts. */
@RunWith(RobolectricTestRunner.class)
public class SosSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private SOSSettingsAct open() {
        return Robolectric.buildActivity(SOSSettingsAct.class).setup().get();
    }

    /**
     * Returns null, not an empty set, until the first contact is saved.
     */
    private Set<String> saved() {
        return Common.getStringListPrefrences(context, context.getString(R.string.prefSosContactList), "cliki");
    }

    /**
     * Opens the add dialog, fills both fields and taps add; the dialog is returned because a
     * rejected entry leaves it open for another try.
     */
    private Dialog add(SOSSettingsAct act, String name, String number) {
        act.findViewById(R.id.act_sos_tv_add_contact).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.add_contact_dialog_edt_name)).setText(name);
        ((EditText) dialog.findViewById(R.id.add_contact_dialog_edt_number)).setText(number);
        dialog.findViewById(R.id.add_contact_dialog_btn_add).performClick();
        return dialog;
    }

    @Test
    public void customMessageIsKeptAndPresetsReplaceIt() {
        SOSSettingsAct act = open();
        EditText box = act.findViewById(R.id.act_sos_edt_message);
        // The box stays disabled until the custom option is picked.
        assertFalse(box.isEnabled());
        ((RadioButton) act.findViewById(R.id.act_sos_rb_msg3)).setChecked(true);
        box.setText(" Come to the park ");
        // Edits are stored as typed, minus the surrounding spaces.
        assertEquals("Come to the park", Utils.getPrefrences(context, context.getString(R.string.prefSosMessage)));

        act = open();
        assertTrue(((RadioButton) act.findViewById(R.id.act_sos_rb_msg3)).isChecked());
        assertEquals("Come to the park", ((EditText) act.findViewById(R.id.act_sos_edt_message)).getText().toString());
        ((RadioButton) act.findViewById(R.id.act_sos_rb_msg2)).setChecked(true);
        // Picking the second preset replaces the stored message with its fixed text.
        assertEquals("Need help! Please call 911.", Utils.getPrefrences(context, context.getString(R.string.prefSosMessage)));
        assertFalse(((EditText) act.findViewById(R.id.act_sos_edt_message)).isEnabled());
        // back to the custom text, unedited
        ((RadioButton) act.findViewById(R.id.act_sos_rb_msg3)).setChecked(true);
        assertEquals("Come to the park", Utils.getPrefrences(context, context.getString(R.string.prefSosMessage)));
    }

    @Test
    public void contactsAddThroughTheDialogAtMostThreeAndDeleteAfterConfirming() {
        SOSSettingsAct act = open();
        Dialog dialog = add(act, "Ann", "");
        assertEquals("Name and number both are mandatory.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(saved());
        ((EditText) dialog.findViewById(R.id.add_contact_dialog_edt_number)).setText("555 01");
        dialog.findViewById(R.id.add_contact_dialog_btn_add).performClick();
        assertFalse(dialog.isShowing());
        // Name and number are joined by a comma with no space; the space inside the number is
        // kept.
        assertEquals(new HashSet<>(Arrays.asList("Ann,555 01")), saved());

        add(act, "Bob", "555 02");
        dialog = add(act, "Cy", "555 03");
        assertEquals(3, saved().size());
        act.findViewById(R.id.act_sos_tv_add_contact).performClick();
        assertEquals("You can add maximum of 3 contacts only.", ShadowToast.getTextOfLatestToast());
        // At three contacts no new dialog opens, so the latest dialog is still the last add
        // dialog.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        ListView list = act.findViewById(R.id.act_sos_lv_contacts);
        // Idles so the list lays out its three rows before they are reached by index.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getChildCount());
        list.getChildAt(0).findViewById(R.id.row_contacts_activity_iv_decline).performClick();
        // A tap on the decline icon only asks; the set is unchanged until the positive button is
        // pressed.
        assertEquals(3, saved().size());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 held the first-added contact here, and it is the one removed.
        assertEquals(new HashSet<>(Arrays.asList("Bob,555 02", "Cy,555 03")), saved());
        // A newly built screen reads the two remaining contacts.
        assertEquals(2, ((ListView) open().findViewById(R.id.act_sos_lv_contacts)).getAdapter().getCount());
    }
}

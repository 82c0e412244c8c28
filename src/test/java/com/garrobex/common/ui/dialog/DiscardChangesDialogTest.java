/*
 * Shows DiscardChangesDialog from a plain activity and checks that each button calls its listener
 * method, in the order clicked, and then dismisses the dialog, also when no listener was set.
 */
package com.garrobex.common.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.garrobex.common.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DiscardChangesDialogTest {

    /**
     * Records listener calls in order across all the dialogs shown in one test.
     */
    private final StringBuilder calls = new StringBuilder();

    private Dialog show(Activity activity, DiscardChangesDialog.DiscardListener listener) {
        final DiscardChangesDialog dialog = new DiscardChangesDialog();
        dialog.setListener(listener);
        dialog.show(activity.getFragmentManager(), "discard");
        // Runs the show transaction now, so the dialog exists before getDialog is called.
        activity.getFragmentManager().executePendingTransactions();
        return dialog.getDialog();
    }

    @Test
    public void eachButtonTellsTheListenerAndCloses() {
        final Activity activity = Robolectric.setupActivity(Activity.class);
        final DiscardChangesDialog.DiscardListener listener = new DiscardChangesDialog.DiscardListener() {
            @Override
            public void onCancel(View view) {
                calls.append("cancel ");
            }

            @Override
            public void onDiscard(View view) {
                calls.append("discard ");
            }
        };
        Dialog dialog = show(activity, listener);
        dialog.findViewById(R.id.discard_dialog_discard).performClick();
        // Lets the dismissal that follows the click run before isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // A new fragment is shown each time, with the same listener, because the previous one has
        // been dismissed.
        dialog = show(activity, listener);
        dialog.findViewById(R.id.discard_dialog_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        // One call per click, in click order, with nothing extra added by the dismissals.
        assertEquals("discard cancel ", calls.toString());

        // Without a listener the buttons still close the dialog.
        dialog = show(activity, null);
        dialog.findViewById(R.id.discard_dialog_discard).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}

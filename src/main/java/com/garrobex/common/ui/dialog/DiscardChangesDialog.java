/*
 * Shows a confirmation dialog with two text buttons from a custom layout. Each click is reported
 * to the optional listener, and then the dialog is always dismissed. The listener lives only in a
 * field and is not saved, so after recreation it stays null until setListener is called again, and
 * until then clicks only close the dialog.
 */
package com.garrobex.common.ui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.garrobex.common.ui.R;

public class DiscardChangesDialog extends DialogFragment {
  public interface DiscardListener {
    public void onCancel(View view);

    public void onDiscard(View view);
  }

  private DiscardListener listener;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    final View v = getActivity().getLayoutInflater().inflate(R.layout.commonui_discard_changes_dialog, null);
    final TextView cancel = v.findViewById(R.id.discard_dialog_cancel);
    final TextView discard = v.findViewById(R.id.discard_dialog_discard);

    cancel.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The listener is optional; with none set, the button only dismisses the dialog.
        if (listener != null) {
          listener.onCancel(view);
        }
        dismiss();
      }
    });
    discard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (listener != null) {
          listener.onDiscard(view);
        }
        dismiss();
      }
    });

    builder.setView(v);
    return builder.create();
  }
  
  public void setListener(DiscardListener listener) {
    this.listener = listener;
  }
}

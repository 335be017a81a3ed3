/*
 * Shows a modal update prompt whose title and description come from the constructor, with confirm
 * and cancel buttons tied to caller actions. show inflates update_dialog, fills titleText and
 * descriptionText, wires okButton and cancelButton, then shows the dialog as not cancelable. Each
 * button handler runs its action and then dismisses the dialog stored in the instance field.
 */
package app.quadafen;

import com.dorsavik.vpn.R;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;

public final class UpdateDialog {

    private final Context context;
    /**
     * Fixed at construction and checked non-null, so every show call on one instance displays the
     * same texts.
     */
    private final String title;
    private final String description;
    /**
     * Assigned by each show call and read by both click handlers; only the latest dialog is held.
     */
    private AlertDialog dialog;

    public UpdateDialog(Context context, String title, String description) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(description, "description");
        this.context = context;
        this.title = title;
        this.description = description;
    }

    public final void show(final Function0 function0, final Function0 function02) {
        Intrinsics.checkNotNullParameter(function0, "onOkClick");
        Intrinsics.checkNotNullParameter(function02, "onCancelClick");
        View viewInflate = LayoutInflater.from(this.context).inflate(R.layout.update_dialog, null);
        // The builder keeps the same view object, so the texts and listeners set on it below still
        // appear in the dialog that show() creates.
        AlertDialog.Builder builderSetView = new AlertDialog.Builder(this.context).setView(viewInflate);
        ((TextView) viewInflate.findViewById(R.id.titleText)).setText(this.title);
        ((TextView) viewInflate.findViewById(R.id.descriptionText)).setText(this.description);
        ((Button) viewInflate.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onOkClicked(function0, UpdateDialog.this, view);
            }
        });
        ((Button) viewInflate.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onCancelClicked(function02, UpdateDialog.this, view);
            }
        });
        // Not cancelable, so back presses and outside touches leave it open until a button is
        // pressed.
        this.dialog = builderSetView.setCancelable(false).show();
        Dialog dialog = this.dialog;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // A transparent background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static final void onOkClicked(Function0 function0, UpdateDialog updateDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onOkClick");
        Intrinsics.checkNotNullParameter(updateDialog, "this$0");
        // The confirm action runs while the dialog is still showing, and the dismiss follows it.
        function0.invoke();
        Dialog dialog = updateDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static final void onCancelClicked(Function0 function0, UpdateDialog updateDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onCancelClick");
        Intrinsics.checkNotNullParameter(updateDialog, "this$0");
        // Same order as confirm: the action first, then the dismiss.
        function0.invoke();
        Dialog dialog = updateDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

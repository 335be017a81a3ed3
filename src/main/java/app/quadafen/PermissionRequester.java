/*
 * Shows a modal permission prompt from the permission_dialog layout with a confirm and a cancel
 * button, each tied to a caller action. show inflates the layout, wires okButton to the confirm
 * action and cancelButton to the cancel action, and shows the dialog as not cancelable. Each
 * handler runs its action first and then dismisses the dialog held in the instance field, so the
 * prompt can only end through one of the two buttons.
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

import kotlin.jvm.functions.Function0;

public final class PermissionRequester {

    private final Context context;
    /**
     * Assigned by every show call and read by both click handlers, so it holds only the most
     * recent dialog.
     */
    private AlertDialog dialog;

    public PermissionRequester(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void show(final Function0 function0, final Function0 function02) {
        Intrinsics.checkNotNullParameter(function0, "onOkClick");
        Intrinsics.checkNotNullParameter(function02, "onCancelClick");
        View viewInflate = LayoutInflater.from(this.context).inflate(R.layout.permission_dialog, null);
        AlertDialog.Builder builderSetView = new android.app.AlertDialog.Builder(this.context).setView(viewInflate);
        ((Button) viewInflate.findViewById(R.id.okButton)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override public final void onClick(android.view.View view) {
                onOkClicked(function0, PermissionRequester.this, view);
            }
        });
        ((Button) viewInflate.findViewById(R.id.cancelButton)).setOnClickListener(new android.view.View.OnClickListener() {
            @Override public final void onClick(android.view.View view) {
                onCancelClicked(function02, PermissionRequester.this, view);
            }
        });
        // Not cancelable: back presses and outside touches don't dismiss it, so the caller always
        // gets one of the two actions.
        this.dialog = builderSetView.setCancelable(false).show();
        android.app.Dialog dialog = this.dialog;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static final void onOkClicked(Function0 function0, PermissionRequester permissionRequester, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onOkClick");
        Intrinsics.checkNotNullParameter(permissionRequester, "this$0");
        // The confirm action runs before the dismiss, while the prompt is still on screen.
        function0.invoke();
        Dialog dialog = permissionRequester.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static final void onCancelClicked(Function0 function0, PermissionRequester permissionRequester, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onCancelClick");
        Intrinsics.checkNotNullParameter(permissionRequester, "this$0");
        // Cancel follows the same order: the action first, then the dismiss.
        function0.invoke();
        Dialog dialog = permissionRequester.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

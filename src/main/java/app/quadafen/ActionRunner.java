/*
 * Shows a modal retry dialog built from the retry_dialog layout and runs the caller's action when
 * its one button is pressed. show inflates the layout, wires okButton to onRetryClicked and shows
 * the dialog. The click handler then calls the action and dismisses the dialog held in the
 * instance field.
 */
package app.quadafen;

import com.dorsavik.vpn.R;

import kotlin.jvm.internal.Intrinsics;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import kotlin.jvm.functions.Function0;

public final class ActionRunner {

    private final Context context;
    /**
     * Set by each show call and read at click time, so only the latest dialog is held here.
     */
    private android.app.AlertDialog dialog;

    public ActionRunner(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void show(final Function0 function0) {
        Intrinsics.checkNotNullParameter(function0, "onRetryClick");
        View viewInflate = android.view.LayoutInflater.from(this.context).inflate(R.layout.retry_dialog, null);
        android.app.AlertDialog.Builder builderSetView = new android.app.AlertDialog.Builder(this.context).setView(viewInflate);
        Button button = (Button) viewInflate.findViewById(R.id.okButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onRetryClicked(function0, ActionRunner.this, view);
            }
        });
        // Not cancelable, so back presses and outside touches leave it open; only the button
        // closes it.
        this.dialog = builderSetView.setCancelable(false).show();
        Dialog dialog = this.dialog;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static final void onRetryClicked(Function0 function0, ActionRunner actionRunner, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onRetryClick");
        Intrinsics.checkNotNullParameter(actionRunner, "this$0");
        // The action runs while the dialog is still showing, and the dismiss follows it.
        function0.invoke();
        Dialog dialog = actionRunner.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Shows a modal two-button feedback dialog from the feedback_dialog layout and sends each button
 * to its own caller action. show inflates the layout, wires okButton to the like action and
 * cancelButton to the dislike action, and shows the dialog as not cancelable. Each handler runs
 * its action first and then dismisses the dialog kept in the instance field, so the dialog closes
 * only through a button.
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

public final class FeedbackDialog {

    private final Context context;
    /**
     * Set by each show call and read by both click handlers; only the latest dialog is held.
     */
    private AlertDialog dialog;

    public FeedbackDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void show(final Function0 function0, final Function0 function02) {
        Intrinsics.checkNotNullParameter(function0, "onLikeClick");
        Intrinsics.checkNotNullParameter(function02, "onDislikeClick");
        View viewInflate = LayoutInflater.from(this.context).inflate(R.layout.feedback_dialog, null);
        AlertDialog.Builder builderSetView = new AlertDialog.Builder(this.context).setView(viewInflate);
        ((Button) viewInflate.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onLikeClicked(function0, FeedbackDialog.this, view);
            }
        });
        ((Button) viewInflate.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onDislikeClicked(function02, FeedbackDialog.this, view);
            }
        });
        // setCancelable(false) stops back presses and outside touches from closing it, so the two
        // buttons are the only way out.
        this.dialog = builderSetView.setCancelable(false).show();
        Dialog dialog = this.dialog;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static final void onLikeClicked(Function0 function0, FeedbackDialog feedbackDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onLikeClick");
        Intrinsics.checkNotNullParameter(feedbackDialog, "this$0");
        // The like action runs while the dialog is still showing, and the dismiss follows it.
        function0.invoke();
        Dialog dialog = feedbackDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static final void onDislikeClicked(Function0 function0, FeedbackDialog feedbackDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onDislikeClick");
        Intrinsics.checkNotNullParameter(feedbackDialog, "this$0");
        // Same order as the like path: the action first, then the dismiss.
        function0.invoke();
        Dialog dialog = feedbackDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

/*
 * Offers a rate-the-app prompt and can open this app's store listing. show inflates rate_dialog,
 * binds okButton to the positive action and cancelButton to the negative one, and shows a dialog
 * that is not cancelable. Each handler runs its action and then dismisses the stored dialog.
 * openStore doesn't touch the dialog and needs no earlier show call.
 */
package app.quadafen;

import com.dorsavik.vpn.R;

import kotlin.jvm.internal.Intrinsics;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import kotlin.jvm.functions.Function0;

public final class RateAppDialog {

    private final Context context;
    /**
     * Set by each show call and read by both handlers, so only the latest dialog is held.
     */
    private AlertDialog dialog;

    public RateAppDialog(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    public final void openStore() {
        String packageName = this.context.getPackageName();
        // The URI is built from this app's own package name, so for a package named x.y the query
        // becomes id=x.y.
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // resolveActivity returns null when no installed app handles the market URI; in that case
        // the store's https details page for the same id is opened instead.
        if (intent.resolveActivity(this.context.getPackageManager()) != null) {
            this.context.startActivity(intent);
        } else {
            this.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    public final void show(final Function0 function0, final Function0 function02) {
        Intrinsics.checkNotNullParameter(function0, "onPositiveClick");
        Intrinsics.checkNotNullParameter(function02, "onNegativeClick");
        View viewInflate = LayoutInflater.from(this.context).inflate(R.layout.rate_dialog, null);
        AlertDialog.Builder builderSetView = new AlertDialog.Builder(this.context).setView(viewInflate);
        ((Button) viewInflate.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onPositiveClicked(function0, RateAppDialog.this, view);
            }
        });
        ((Button) viewInflate.findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override public final void onClick(View view) {
                onNegativeClicked(function02, RateAppDialog.this, view);
            }
        });
        // Not cancelable, so only the two buttons close the prompt.
        this.dialog = builderSetView.setCancelable(false).show();
        Dialog dialog = this.dialog;
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            // Transparent, so only the layout's own background shows.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private static final void onPositiveClicked(Function0 function0, RateAppDialog rateAppDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onPositiveClick");
        Intrinsics.checkNotNullParameter(rateAppDialog, "this$0");
        // The positive action runs first and the dismiss follows it.
        function0.invoke();
        Dialog dialog = rateAppDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private static final void onNegativeClicked(Function0 function0, RateAppDialog rateAppDialog, View view) {
        Intrinsics.checkNotNullParameter(function0, "$onNegativeClick");
        Intrinsics.checkNotNullParameter(rateAppDialog, "this$0");
        // The negative path keeps the same order: the action first, then the dismiss.
        function0.invoke();
        Dialog dialog = rateAppDialog.dialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}

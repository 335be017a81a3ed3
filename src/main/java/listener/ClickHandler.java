package listener;

import android.view.View;

/**
 * The click listener that data binding generates for a binding's click expressions: it hands each
 * click to the binding with the number of the expression it belongs to.
 */
public final class ClickHandler implements View.OnClickListener {
    private final OnClickCallback callback;
    private final int sourceId;

    public ClickHandler(OnClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.onClickCallback(sourceId, view);
    }

    public interface OnClickCallback {
        void onClickCallback(int sourceId, View view);
    }
}

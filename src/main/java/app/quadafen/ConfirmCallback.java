package app.quadafen;

public interface ConfirmCallback {
    /**
     * Called with the fragment when the user confirms.
     */
    void onConfirm(QuadaFenFragment fragment);
}

package app.quadafen;

public interface ConfirmCallback {
    /**
     * Called with the fragment so an implementation can inject it.
     */
    void inject(QuadaFenFragment fragment);
}

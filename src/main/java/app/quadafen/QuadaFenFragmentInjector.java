package app.quadafen;

/**
 * Injects the server picker fragment. Its base class calls ConfirmCallback.onConfirm on the
 * component, which hands the instance to inject.
 */
public interface QuadaFenFragmentInjector extends ConfirmCallback {
    void inject(QuadaFenFragment fragment);

    @Override
    default void onConfirm(QuadaFenFragment fragment) {
        inject(fragment);
    }
}

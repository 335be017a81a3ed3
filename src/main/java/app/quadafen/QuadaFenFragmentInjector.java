package app.quadafen;

/**
 * Injects the server picker fragment; its base class calls inject through ConfirmCallback.
 */
public interface QuadaFenFragmentInjector extends ConfirmCallback {
}

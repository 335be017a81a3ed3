package app.quadafen;

/**
 * Injects the server list fragment.
 */
public interface ServerListFragmentInjector {
    void inject(ServerListFragment fragment);
}

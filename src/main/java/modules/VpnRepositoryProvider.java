package modules;

import app.vpn.RemoteDataSource;
import app.vpn.VpnRepository;

/**
 * Provides the repository over the remote data source.
 */
public final class VpnRepositoryProvider {
    private VpnRepositoryProvider() {
    }

    public static VpnRepository provideVpnRepository(RemoteDataSource remoteDataSource) {
        return new VpnRepository(remoteDataSource);
    }
}

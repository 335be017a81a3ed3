package keys;

/**
 * Key of QuadaFenAdsViewModel in the view model map: its fully qualified class name.
 */
public final class SelectiveServerAdsViewModel_HiltModules_1 {
    private SelectiveServerAdsViewModel_HiltModules_1() {
    }

    public static String keyQuadaFenAdsViewModel() {
        return "com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel";
    }
}

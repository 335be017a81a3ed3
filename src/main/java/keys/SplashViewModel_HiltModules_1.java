package keys;

/**
 * Key of SplashViewModel in the view model map: its fully qualified class name.
 */
public final class SplashViewModel_HiltModules_1 {
    private SplashViewModel_HiltModules_1() {
    }

    public static String keySplashViewModel() {
        return "com.dorsavik.vpn.viewmodel.SplashViewModel";
    }
}

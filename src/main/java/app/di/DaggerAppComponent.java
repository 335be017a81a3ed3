/*
 * Builds the dependency graph by hand as nested components: builder() yields an AppComponentImpl
 * whose DoubleCheck-wrapped SwitchingProviders create one SharedPreferences, Context,
 * NativeWrapper, VpnRepository and BaseUrlStore each on first use. From it, retained, activity and
 * fragment components are built in turn, each child keeping references to its parents and reading
 * the app component's provider fields directly. View models come from a ViewModelComponentImpl,
 * built per factory request, whose providers are not cached, so every get makes a new view model
 * that shares the app-wide singletons. Each builder needs its one input set before build.
 */
package app.di;

import app.quadafen.QuadaFenFragment;
import app.quadafen.ServerListFragment;
import app.vpn.BaseUrlStore;
import app.vpn.RemoteDataSource;
import app.vpn.VpnRepository;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import javax.inject.Provider;
import keys.AfterVpnConnectViewModel_HiltModules_1;
import keys.AfterVpnDisconnectViewModel_HiltModules_1;
import keys.MainViewModel_HiltModules_1;
import keys.SelectiveServerAdsViewModel_HiltModules_1;
import keys.ServerListViewModel_HiltModules_1;
import keys.SharedViewModel_HiltModules_1;
import keys.SplashViewModel_HiltModules_1;
import modules.AppContextProvider;
import modules.SharedPreferencesProvider;
import modules.VpnRepositoryProvider;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;

import com.dorsavik.vpn.AngApplication;
import com.dorsavik.vpn.ui.AfterVpnConnectActivity;
import com.dorsavik.vpn.ui.AfterVpnDisconnectActivity;
import com.dorsavik.vpn.ui.MainActivity;
import com.dorsavik.vpn.ui.SplashActivity;
import com.dorsavik.vpn.util.NativeWrapper;
import com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel;
import com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel;
import com.dorsavik.vpn.viewmodel.MainViewModel;
import com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel;
import com.dorsavik.vpn.viewmodel.ServerListViewModel;
import com.dorsavik.vpn.viewmodel.SharedViewModel;
import com.dorsavik.vpn.viewmodel.SplashViewModel;

import java.util.Map;
import java.util.Set;

/**
 * Component graph of the app.
 *
 * <p>Creates the application-wide component, which hands out builders for the retained activity,
 * activity, fragment and view model components.
 */
public abstract class DaggerAppComponent {

    /**
     * BaseApplication's component supplier calls this with an ApplicationContextModule; every call
     * returns a new, empty builder.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link AppComponentBase}.
     */
    public static final class Builder {
        /**
         * Stays null until appModule() is called, and build() checks for that.
         */
        private ApplicationContextModule appModule;

        private Builder() {
        }

        /**
         * A null module is rejected here, so the only way build() can fail is if this method was
         * never called.
         */
        public Builder appModule(ApplicationContextModule appModule) {
            this.appModule = Preconditions.checkNotNull(appModule);
            return this;
        }

        /**
         * Throws if appModule() was never called; otherwise every call makes a separate component
         * with its own singletons.
         */
        public AppComponentBase build() {
            Preconditions.checkBuilderRequirement(appModule, ApplicationContextModule.class);
            return new AppComponentImpl(appModule);
        }
    }

    /**
     * Owns the app-wide providers that all child components reach through their appComponentImpl
     * reference.
     */
    private static final class AppComponentImpl extends AppComponentBase {
        private final ApplicationContextModule appModule;

        /**
         * Handed to each SwitchingProvider and child builder so that they all read the provider
         * fields of this one instance.
         */
        private final AppComponentImpl appComponentImpl = this;

        /**
         * Raw Provider fields return Object from get(), so every reader casts, as in
         * createRemoteDataSource and the view model switch.
         */
        private Provider sharedPreferencesProvider;

        private Provider contextProvider;

        private Provider nativeWrapperProvider;

        private Provider vpnRepositoryProvider;

        private Provider baseUrlStoreProvider;

        /**
         * The module is stored before initialize() because the providers read
         * appComponentImpl.appModule when get() runs.
         */
        private AppComponentImpl(ApplicationContextModule appModule) {

            this.appModule = appModule;
            initialize(appModule);
        }

        /**
         * Builds a new RemoteDataSource on each call, but its only caller is case 1 below, whose
         * result DoubleCheck caches, so one instance backs the repository.
         */
        private RemoteDataSource createRemoteDataSource() {
            return new RemoteDataSource((Context) contextProvider.get(), (SharedPreferences) sharedPreferencesProvider.get(), (NativeWrapper) nativeWrapperProvider.get());
        }

        /**
         * Sets nothing on the application; BaseApplication's injectIfNecessary calls it once,
         * before super.onCreate().
         */
        @Override
        public void inject(AngApplication application) {

        }

        /**
         * Returns an empty immutable set on every call.
         */
        public Set getDefaultPackages() {
            return ImmutableSet.of();
        }

        /**
         * Each call gives a new builder, and each retained component it builds shares this
         * component's singletons.
         */
        @Override
        public ActivityRetainedComponentBuilder retainedComponentBuilder() {
            return new ActivityRetainedComponentBuilder(appComponentImpl);
        }


        /**
         * The providers are lazy, so assignment order does not matter even where one binding needs
         * another: the id 4 provider reads sharedPreferencesProvider and nativeWrapperProvider
         * only when its get() runs. The ids are not in field order (vpnRepositoryProvider uses 1
         * but is assigned fourth), so the id passed here must match the switch case.
         */
        private void initialize(final ApplicationContextModule appModuleParam) {
            this.sharedPreferencesProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 0));
            this.contextProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 2));
            this.nativeWrapperProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 3));
            this.vpnRepositoryProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 1));
            this.baseUrlStoreProvider = DoubleCheck.provider(new SwitchingProvider(appComponentImpl, 4));
        }

        /**
         * Serves five bindings through one class, choosing what to build by id; DoubleCheck around
         * each instance means get() here runs at most once per id for this component.
         */
        private static final class SwitchingProvider implements Provider {
            private final AppComponentImpl appComponentImpl;

            private final int id;

            SwitchingProvider(AppComponentImpl appComponentImpl, int id) {
                this.appComponentImpl = appComponentImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                // Example: the first get of id 1 calls createRemoteDataSource, which pulls ids 2,
                // 0 and 3 in that argument order; a later get of id 4 reuses the cached
                // SharedPreferences and NativeWrapper instead of creating new ones.
                switch (id) {
                    // The Context comes straight from the module, not from contextProvider.
                    case 0: // SharedPreferences
                        return
                                SharedPreferencesProvider.provideSharedPreferences(
                                        ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule));

                    // The repository is built around a RemoteDataSource that is made on the spot,
                    // not provided.
                    case 1: // VpnRepository
                        return VpnRepositoryProvider.provideVpnRepository(appComponentImpl.createRemoteDataSource());

                    // Wraps the module's Context through AppContextProvider; this is the Context
                    // that RemoteDataSource receives.
                    case 2: // Context
                        return AppContextProvider.provideAppContext(ApplicationContextModule_ProvideContextFactory.provideContext(appComponentImpl.appModule));

                    // Built directly with no dependencies, so nothing can fail before
                    // construction.
                    case 3: // NativeWrapper
                        return new NativeWrapper();

                    case 4: // BaseUrlStore
                        return new BaseUrlStore((SharedPreferences) appComponentImpl.sharedPreferencesProvider.get(), (NativeWrapper) appComponentImpl.nativeWrapperProvider.get());

                    default:

                        // Only reached if initialize passes an id outside 0 to 4; the id is put
                        // into the error.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Takes no inputs, so build() can be called at once, and each call yields a separate retained
     * component.
     */
    private static final class ActivityRetainedComponentBuilder implements dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
        private final AppComponentImpl appComponentImpl;

        private ActivityRetainedComponentBuilder(AppComponentImpl appComponentImpl) {
            this.appComponentImpl = appComponentImpl;
        }

        @Override
        public ActivityRetainedComponentBase build() {
            return new ActivityRetainedComponentImpl(appComponentImpl);
        }
    }

    /**
     * Holds the lifecycle that stays with one retained scope and builds the activity components
     * under it.
     */
    private static final class ActivityRetainedComponentImpl extends ActivityRetainedComponentBase {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl = this;

        /**
         * Wrapped in DoubleCheck, so getActivityRetainedLifecycle returns the same object for the
         * whole life of this component.
         */
        private Provider lifecycleProvider;

        private ActivityRetainedComponentImpl(AppComponentImpl appComponentImpl) {

            this.appComponentImpl = appComponentImpl;

            initialize();
        }

        @Override
        public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
            return (ActivityRetainedLifecycle) lifecycleProvider.get();
        }

        /**
         * Each call gives a new builder tied to this retained component and the app component.
         */
        @Override
        public ActivityComponentBuilder activityComponentBuilder() {
            return new ActivityComponentBuilder(appComponentImpl, activityRetainedComponentImpl);
        }

        private void initialize() {
            // Id 0 is the only case the nested switch accepts.
            this.lifecycleProvider =
                    DoubleCheck.provider(
                            new SwitchingProvider(appComponentImpl, activityRetainedComponentImpl, 0));
        }

        private static final class SwitchingProvider implements Provider {
            private final AppComponentImpl appComponentImpl;

            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            private final int id;

            SwitchingProvider(

                    AppComponentImpl appComponentImpl,
                    ActivityRetainedComponentImpl activityRetainedComponentImpl,
                    int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                // Creates a new lifecycle on the first get; DoubleCheck keeps that one for later
                // calls.
                switch (id) {
                    case 0: // ActivityRetainedLifecycle
                        return ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();

                    default:

                        // Reached only for an id other than 0.
                        throw new AssertionError(id);
                }
            }
        }
    }

    /**
     * Needs activity(...) before build(); otherwise build throws.
     */
    private static final class ActivityComponentBuilder implements dagger.hilt.android.internal.builders.ActivityComponentBuilder {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private Activity activity;

        private ActivityComponentBuilder(
                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ActivityComponentBuilder activity(Activity activity) {
            // Null is rejected at once, so build() only has to check that the activity was set.
            this.activity = Preconditions.checkNotNull(activity);
            return this;
        }

        @Override
        public ActivityComponentBase build() {
            // Throws if activity(...) was never called; the checked activity is then passed to the
            // new component.
            Preconditions.checkBuilderRequirement(activity, Activity.class);
            return new ActivityComponentImpl(appComponentImpl, activityRetainedComponentImpl, activity);
        }
    }

    /**
     * Per-activity component: injects the four activities and hands out the view model factory and
     * fragment builders.
     */
    private static final class ActivityComponentImpl extends ActivityComponentBase {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl = this;

        private ActivityComponentImpl(
                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl,
                Activity activityParam) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;


        }

        /**
         * This and the three inject methods below set no fields on the activity and return at
         * once.
         */
        @Override
        public void inject(MainActivity mainactivity) {

        }


        @Override
        public void inject(SplashActivity splashActivity) {

        }

        @Override
        public void inject(AfterVpnConnectActivity activity) {

        }

        @Override
        public void inject(AfterVpnDisconnectActivity activity) {

        }

        /**
         * Builds a new factory on every call from the Application, the view model key set and a
         * fresh ViewModelComponentBuilder bound to this retained component, so each view model
         * request gets its own ViewModelComponentImpl.
         */
        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.appModule),
                    getViewModelKeys(), new ViewModelComponentBuilder(appComponentImpl, activityRetainedComponentImpl));
        }

        /**
         * Each call gives a new builder carrying this activity component, so fragments reach its
         * view model factory.
         */
        @Override
        public FragmentComponentBuilder fragmentComponentBuilder() {
            return new FragmentComponentBuilder(appComponentImpl, activityRetainedComponentImpl, activityComponentImpl);
        }


        /**
         * Seven keys, one call each, matching the seven view models mapped in getHiltViewModelMap
         * and built by the view model switch; adding a view model means changing all three.
         */
        public Set getViewModelKeys() {
            // These keys are handed to the factory creator along with the builder. Every entry
            // must be accepted by ImmutableSet.of.
            return ImmutableSet.of(

                    ServerListViewModel_HiltModules_1.keyServerListViewModel(),

                    MainViewModel_HiltModules_1.keyMainViewModel(),

                    AfterVpnConnectViewModel_HiltModules_1.keyAfterVpnConnectViewModel(),

                    AfterVpnDisconnectViewModel_HiltModules_1.keyAfterVpnDisconnectViewModel(),

                    SelectiveServerAdsViewModel_HiltModules_1.keyQuadaFenAdsViewModel(),
                    SplashViewModel_HiltModules_1.keySplashViewModel(),
                    SharedViewModel_HiltModules_1.keySharedViewModel()

            );
        }
    }

    /**
     * Needs fragment(...) before build(); it passes its three parent components on to the fragment
     * component.
     */
    private static final class FragmentComponentBuilder implements dagger.hilt.android.internal.builders.FragmentComponentBuilder {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl;

        private Fragment fragment;

        private FragmentComponentBuilder(

                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl,
                ActivityComponentImpl activityComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;
        }

        @Override
        public FragmentComponentBuilder fragment(Fragment fragment) {
            // Null is rejected at once, so build() only checks that a fragment was set.
            this.fragment = Preconditions.checkNotNull(fragment);
            return this;
        }

        @Override
        public FragmentComponentBase build() {
            // Throws if fragment(...) was never called.
            Preconditions.checkBuilderRequirement(fragment, Fragment.class);
            return new FragmentComponentImpl(

                    appComponentImpl, activityRetainedComponentImpl, activityComponentImpl, fragment);
        }
    }

    /**
     * Per-fragment component that injects the two fragments and reuses the parent activity's view
     * model factory.
     */
    private static final class FragmentComponentImpl extends FragmentComponentBase {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ActivityComponentImpl activityComponentImpl;

        private final FragmentComponentImpl fragmentComponentImpl = this;

        private FragmentComponentImpl(

                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl,
                ActivityComponentImpl activityComponentImpl,
                Fragment fragmentParam) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
            this.activityComponentImpl = activityComponentImpl;

        }

        /**
         * Sets no fields on the fragment; the same holds for the ServerListFragment overload
         * below.
         */
        @Override
        public void inject(QuadaFenFragment f) {
        }


        @Override
        public void inject(ServerListFragment f) {
        }

        @Override
        public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
            // Delegates to the activity component, so fragments get the same keys and Application,
            // though each call still builds a new factory.
            return activityComponentImpl.getHiltInternalFactoryFactory();
        }


    }

    /**
     * Collects the SavedStateHandle that build() requires, then ties the new view model component
     * to the given retained and app components.
     */
    private static final class ViewModelComponentBuilder implements dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private SavedStateHandle owner;

        private ViewModelComponentBuilder(

                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;
        }

        @Override
        public ViewModelComponentBuilder savedStateHandle(SavedStateHandle owner) {
            // The owner must be set before build; it is checked for null here and
            // for presence in build.
            this.owner = Preconditions.checkNotNull(owner);
            // Returns the same builder so build() can be chained.
            return this;
        }

        @Override
        public ViewModelComponentBase build() {
            // Throws if savedStateHandle(...) was never called.
            Preconditions.checkBuilderRequirement(owner, SavedStateHandle.class);
            return new ViewModelComponentImpl(

                    appComponentImpl, activityRetainedComponentImpl, owner);
        }
    }

    /**
     * One instance per factory request; holds seven uncached providers, one per view model.
     */
    private static final class ViewModelComponentImpl extends ViewModelComponentBase {
        private final AppComponentImpl appComponentImpl;

        private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

        private final ViewModelComponentImpl viewModelComponentImpl = this;

        private Provider afterVpnConnectViewModelProvider;

        private Provider afterVpnDisconnectViewModelProvider;

        private Provider mainViewModelProvider;

        private Provider quadaFenAdsViewModelProvider;

        private Provider serverListViewModelProvider;

        private Provider sharedViewModelProvider;

        private Provider splashViewModelProvider;

        private ViewModelComponentImpl(
                AppComponentImpl appComponentImpl,
                ActivityRetainedComponentImpl activityRetainedComponentImpl,
                SavedStateHandle ownerParam) {
            this.appComponentImpl = appComponentImpl;
            this.activityRetainedComponentImpl = activityRetainedComponentImpl;


            initialize(ownerParam);
        }

        /**
         * Builds a new map on each call, keyed by fully qualified class name strings, so renaming
         * a view model class without changing its string breaks the lookup. The expected size 7
         * only presizes the builder. Guava's build() throws on duplicate keys. Example: the
         * "com.dorsavik.vpn.viewmodel.MainViewModel" entry returns mainViewModelProvider, whose
         * get builds a new MainViewModel.
         */
        @Override
        public Map getHiltViewModelMap() {
            return ImmutableMap.builderWithExpectedSize(7)
                    .put(
                            "com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel",
                            afterVpnConnectViewModelProvider)
                    .put(
                            "com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel",
                            afterVpnDisconnectViewModelProvider)
                    .put("com.dorsavik.vpn.viewmodel.MainViewModel", mainViewModelProvider)
                    .put(
                            "com.dorsavik.vpn.viewmodel.QuadaFenAdsViewModel",
                            quadaFenAdsViewModelProvider)
                    .put("com.dorsavik.vpn.viewmodel.ServerListViewModel", serverListViewModelProvider)
                    .put("com.dorsavik.vpn.viewmodel.SharedViewModel", sharedViewModelProvider)
                    .put("com.dorsavik.vpn.viewmodel.SplashViewModel", splashViewModelProvider)
                    .build();
        }

        /**
         * Ids 0 to 6 follow the alphabetical order of the view model names. None is wrapped in
         * DoubleCheck, so every get makes a new view model, while its dependencies stay the app
         * component's singletons.
         */
        private void initialize(final SavedStateHandle ownerParam) {
            this.afterVpnConnectViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 0);
            this.afterVpnDisconnectViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 1);
            this.mainViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 2);
            this.quadaFenAdsViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 3);
            this.serverListViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 4);
            this.sharedViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 5);
            this.splashViewModelProvider =
                    new SwitchingProvider(
                            appComponentImpl, activityRetainedComponentImpl, viewModelComponentImpl, 6);
        }

        /**
         * Picks the view model to build by id and reaches app-wide dependencies through
         * appComponentImpl's provider fields.
         */
        private static final class SwitchingProvider implements Provider {
            private final AppComponentImpl appComponentImpl;

            private final ActivityRetainedComponentImpl activityRetainedComponentImpl;

            private final ViewModelComponentImpl viewModelComponentImpl;

            private final int id;

            SwitchingProvider(

                    AppComponentImpl appComponentImpl,
                    ActivityRetainedComponentImpl activityRetainedComponentImpl,
                    ViewModelComponentImpl viewModelComponentImpl,
                    int id) {
                this.appComponentImpl = appComponentImpl;
                this.activityRetainedComponentImpl = activityRetainedComponentImpl;
                this.viewModelComponentImpl = viewModelComponentImpl;
                this.id = id;
            }

            @Override
            public Object get() {
                // Example: if id 6 is the first request in the app, its vpnRepositoryProvider call
                // runs app case 1, which creates the Context, SharedPreferences and NativeWrapper
                // through ids 2, 0 and 3. baseUrlStoreProvider then reuses those cached instances.
                switch (id) {
                    case 0: // AfterVpnConnectViewModel
                        // Needs only the shared SharedPreferences.
                        return new AfterVpnConnectViewModel(
                                (SharedPreferences) appComponentImpl.sharedPreferencesProvider.get());

                    case 1: // AfterVpnDisconnectViewModel
                        // Takes the shared repository and preferences, so state written by other
                        // view models through them is visible here.
                        return new AfterVpnDisconnectViewModel((VpnRepository) appComponentImpl.vpnRepositoryProvider.get(), (SharedPreferences) appComponentImpl.sharedPreferencesProvider.get());

                    case 2: // MainViewModel
                        // Gets the Application from the module directly and the other three
                        // dependencies from the app-wide providers.
                        return new MainViewModel(
                                ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.appModule),
                                (VpnRepository) appComponentImpl.vpnRepositoryProvider.get(),
                                (SharedPreferences) appComponentImpl.sharedPreferencesProvider.get(),
                                (NativeWrapper) appComponentImpl.nativeWrapperProvider.get());

                    case 3: // QuadaFenAdsViewModel
                        // Built with no dependencies.
                        return new QuadaFenAdsViewModel();

                    case 4: // ServerListViewModel
                        // Needs only the shared VpnRepository; its first use may create the
                        // RemoteDataSource chain.
                        return new ServerListViewModel((VpnRepository) appComponentImpl.vpnRepositoryProvider.get());

                    case 5: // SharedViewModel
                        // Gets the same SharedPreferences instance as every other view model.
                        return new SharedViewModel((SharedPreferences) appComponentImpl.sharedPreferencesProvider.get());

                    case 6: // SplashViewModel
                        // Has the most dependencies of any view model: the Application,
                        // repository, preferences, BaseUrlStore and NativeWrapper, all cached
                        // app-wide except the Application, which comes straight from the module.
                        return new SplashViewModel(ApplicationContextModule_ProvideApplicationFactory.provideApplication(appComponentImpl.appModule), (VpnRepository) appComponentImpl.vpnRepositoryProvider.get(), (SharedPreferences) appComponentImpl.sharedPreferencesProvider.get(), (BaseUrlStore) appComponentImpl.baseUrlStoreProvider.get(), (NativeWrapper) appComponentImpl.nativeWrapperProvider.get());

                    default:

                        // Reached only for an id outside 0 to 6, which initialize never passes.
                        throw new AssertionError(id);
                }
            }
        }
    }
}

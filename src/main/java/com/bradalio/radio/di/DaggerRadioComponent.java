/*
 * Builds the object graph behind RadioComponent. A Builder supplies an AppModule, initialize wraps
 * one factory per binding in DoubleCheck, and every inject or get method then pulls from those
 * cached providers. DoubleCheck keeps the first value a provider returns, so each binding is
 * created at most once per component, lazily on its first request. That same object is handed to
 * every screen, service and getter that asks for it. The public inject methods only delegate to
 * private helpers, which set fields through the per-class injector helpers and return the
 * instance.
 */
package com.bradalio.radio.di;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.FavoritesMembersInjector;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.GenreFilterMembersInjector;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.library.BradalioStationSource;
import com.bradalio.radio.library.RecordMediaSource;
import com.bradalio.radio.library.RecordSourceInjector;
import com.bradalio.radio.library.StationSourceMembersInjector;
import com.bradalio.radio.playback.PlayServicesPlayback;
import com.bradalio.radio.playback.PlaybackManager;
import com.bradalio.radio.playback.SyncableInjector;
import com.bradalio.radio.playback.UpdatableInjector;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.ui.AboutActivity;
import com.bradalio.radio.ui.AboutActivityInjector;
import com.bradalio.radio.ui.BaseActivity;
import com.bradalio.radio.ui.BaseActivityInjector;
import com.bradalio.radio.ui.FixedRecordDialog;
import com.bradalio.radio.ui.FixedRecordDialogMembersInjector;
import com.bradalio.radio.ui.FullScreenPlayerActivity;
import com.bradalio.radio.ui.FullScreenPlayerActivityInjector;
import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.ui.PlaybackControlsFragment;
import com.bradalio.radio.ui.PlaybackControlsMembersInjector;
import com.bradalio.radio.ui.SelectBitrateActivity;
import com.bradalio.radio.ui.SelectBitrateActivityInjector;
import com.bradalio.radio.ui.SelectGenresActivity;
import com.bradalio.radio.ui.SelectGenresActivityInjector;
import com.bradalio.radio.ui.SelectLanguagesActivity;
import com.bradalio.radio.ui.SelectLanguagesActivityInjector;
import com.bradalio.radio.ui.SelectRadioThemeActivity;
import com.bradalio.radio.ui.SelectRadioThemeActivityInjector;
import com.bradalio.radio.ui.SelectThemeActivity;
import com.bradalio.radio.ui.SelectThemeActivityInjector;
import com.bradalio.radio.ui.SignInActivity;
import com.bradalio.radio.ui.SignInActivityInjector;
import com.bradalio.radio.ui.SplashActivity;
import com.bradalio.radio.ui.SplashActivityInjector;
import com.bradalio.radio.ui.StationListFragment;
import com.bradalio.radio.ui.StationListFragmentInjector;
import com.bradalio.radio.util.Navigator;
import com.bradalio.radio.util.StationRepository;
import dagger.internal.DoubleCheck;
import javax.inject.Provider;

/**
 * Only Builder.build can create an instance, because the constructor is private.
 */
public final class DaggerRadioComponent implements RadioComponent {
  /**
   * Each of these eleven fields is written once by initialize and only read afterwards; each holds
   * a DoubleCheck that caches the first object its factory returns.
   */
  private Provider<GenreFilter> provideGenreFilterProvider;

  private Provider<FavoritesManager> provideFavoritesManagerProvider;

  private Provider<LanguageFilter> provideLanguageFilterProvider;

  private Provider<BitrateFilter> provideBitrateFilterProvider;

  private Provider<MusicProvider> provideMusicProviderProvider;

  private Provider<FirebaseRemoteConfig> provideRemoteConfigProvider;

  private Provider<MusicSource> provideMusicSourceProvider;

  private Provider<Navigator> provideNavigatorProvider;

  private Provider<StationRepository> provideStationRepositoryProvider;

  private Provider<CloudSync> provideCloudSyncProvider;

  private Provider<RecordManager> provideRecordManagerProvider;

  /**
   * Runs initialize with a builder whose module has already been made non-null by build.
   */
  private DaggerRadioComponent(Builder builder) {
    initialize(builder);
  }

  /**
   * Entry point for callers: builder().build() yields a ready component.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * DoubleCheck.provider only wraps the factory and defers calling it until the first get, so
   * nothing is constructed here, and the assignment order controls neither when nor in which order
   * bindings are built. All factories share builder.module, so every binding comes from one
   * AppModule instance.
   */
  private void initialize(final Builder builder) {

    // Worked case: the first getGenreFilter call runs the genre factory and stores its
    // GenreFilter, and a later injectSplash or injectSelectGenres call receives that same object
    // without the factory running again.
    this.provideGenreFilterProvider = DoubleCheck.provider(GenreFilterFactory.create(builder.module));

    this.provideFavoritesManagerProvider = DoubleCheck.provider(FavoritesManagerFactory.create(builder.module));

    this.provideLanguageFilterProvider = DoubleCheck.provider(LanguageFilterFactory.create(builder.module));

    this.provideBitrateFilterProvider = DoubleCheck.provider(BitrateFilterFactory.create(builder.module));

    this.provideMusicProviderProvider = DoubleCheck.provider(MusicProviderFactory.create(builder.module));

    this.provideRemoteConfigProvider = DoubleCheck.provider(RemoteConfigFactory.create(builder.module));

    this.provideMusicSourceProvider = DoubleCheck.provider(MusicSourceFactory.create(builder.module));

    this.provideNavigatorProvider = DoubleCheck.provider(NavigatorFactory.create(builder.module));

    this.provideStationRepositoryProvider = DoubleCheck.provider(StationRepositoryFactory.create(builder.module));

    this.provideCloudSyncProvider = DoubleCheck.provider(CloudSyncFactory.create(builder.module));

    this.provideRecordManagerProvider = DoubleCheck.provider(RecordManagerFactory.create(builder.module));
  }

  @Override
  public GenreFilter getGenreFilter() {
    // Returns the shared GenreFilter, the same one written into the station source, the record
    // media source, the base activities and the splash and genre screens.
    return provideGenreFilterProvider.get();
  }

  @Override
  public void injectStationSource(BradalioStationSource bradalioStationSource) {
    // Public entry points like this one delegate to a private helper and ignore the instance it
    // returns.
    injectStationSource2(bradalioStationSource);
  }

  /**
   * Writes the shared genre filter and station repository into the given source; the caller's
   * object is filled in place and the same reference comes back.
   */
  private BradalioStationSource injectStationSource2(BradalioStationSource instance) {
    StationSourceMembersInjector.injectGenreFilter(
        instance, provideGenreFilterProvider.get());
    StationSourceMembersInjector.injectStorage(instance, provideStationRepositoryProvider.get());
    return instance;
  }

  @Override
  public void injectFavoritesManager(FavoritesManager favoritesManager) {
    injectFavoritesManager2(favoritesManager);
  }

  /**
   * The FavoritesManager filled here shares its StationRepository and CloudSync with every other
   * class that receives those bindings; for CloudSync that includes the base activities and
   * SignInActivity.
   */
  private FavoritesManager injectFavoritesManager2(FavoritesManager instance) {
    FavoritesMembersInjector.injectStorage(instance, provideStationRepositoryProvider.get());
    FavoritesMembersInjector.injectCloudSync(instance, provideCloudSyncProvider.get());
    return instance;
  }

  @Override
  public void injectGenreFilter(GenreFilter genreFilter) {
    injectGenreFilter2(genreFilter);
  }

  private GenreFilter injectGenreFilter2(GenreFilter instance) {
    // The passed GenreFilter gets the shared StationRepository, the same object the genre and
    // bitrate screens receive.
    GenreFilterMembersInjector.injectStorage(instance, provideStationRepositoryProvider.get());
    return instance;
  }

  @Override
  public void injectRecordMediaSource(RecordMediaSource recordMediaSource) {
    injectRecordMediaSource2(recordMediaSource);
  }

  /**
   * Three independent writes, each from a different cached provider; the station repository fills
   * the notifier field, so that field and every storage field elsewhere point at one
   * StationRepository.
   */
  private RecordMediaSource injectRecordMediaSource2(RecordMediaSource instance) {
    RecordSourceInjector.injectFilter(instance, provideGenreFilterProvider.get());
    RecordSourceInjector.injectNotifier(instance, provideStationRepositoryProvider.get());
    RecordSourceInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public void injectPlayServicesPlayback(PlayServicesPlayback playServicesPlayback) {
    injectPlayServicesPlayback2(playServicesPlayback);
  }

  private PlayServicesPlayback injectPlayServicesPlayback2(PlayServicesPlayback instance) {
    // PlayServicesPlayback gets only the BitrateFilter, the same instance that
    // SelectBitrateActivity and getBitrateFilter expose.
    UpdatableInjector.injectBitrateFilter(instance, provideBitrateFilterProvider.get());
    return instance;
  }

  @Override
  public void injectPlaybackManager(PlaybackManager playbackManager) {
    injectPlaybackManager2(playbackManager);
  }

  private PlaybackManager injectPlaybackManager2(PlaybackManager instance) {
    // PlaybackManager gets only the shared StationRepository.
    SyncableInjector.injectStationRepository(instance, provideStationRepositoryProvider.get());
    return instance;
  }

  @Override
  public void injectAboutActivity(AboutActivity aboutActivity) {
    injectAboutActivity2(aboutActivity);
  }

  private AboutActivity injectAboutActivity2(AboutActivity instance) {
    // AboutActivity's player-controller field receives the shared Navigator.
    AboutActivityInjector.setPlayerController(instance, provideNavigatorProvider.get());
    return instance;
  }

  @Override
  public void injectStationListFragment(StationListFragment stationListFragment) {
    injectStationListFragment2(stationListFragment);
  }

  /**
   * The fragment's station source field receives the MusicProvider binding, not the MusicSource
   * binding; the navigator and record manager are the shared instances.
   */
  private StationListFragment injectStationListFragment2(StationListFragment instance) {
    StationListFragmentInjector.setNavigator(instance, provideNavigatorProvider.get());
    StationListFragmentInjector.setStationSource(instance, provideMusicProviderProvider.get());
    StationListFragmentInjector.setRecordManager(instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public void injectFullScreenPlayer(FullScreenPlayerActivity fullScreenPlayerActivity) {
    injectFullScreenPlayer2(fullScreenPlayerActivity);
  }

  /**
   * Base-class fields are written first, then this screen's own. Because each provider is cached,
   * the station source and station manager fields get one MusicProvider, and the two navigator
   * fields and the two record manager fields likewise hold the same objects.
   */
  private FullScreenPlayerActivity injectFullScreenPlayer2(FullScreenPlayerActivity instance) {
    BaseActivityInjector.injectGenreFilter(instance, provideGenreFilterProvider.get());
    BaseActivityInjector.injectPlayerController(instance, provideNavigatorProvider.get());
    BaseActivityInjector.injectCloudSync(instance, provideCloudSyncProvider.get());
    BaseActivityInjector.injectStationSource(instance, provideMusicProviderProvider.get());
    BaseActivityInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    FullScreenPlayerActivityInjector.injectStationManager(instance, provideMusicProviderProvider.get());
    FullScreenPlayerActivityInjector.injectNavigator(instance, provideNavigatorProvider.get());
    FullScreenPlayerActivityInjector.injectRecordManager(
        instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public void injectListRadio(ListRadioActivity listRadioActivity) {
    injectListRadio2(listRadioActivity);
  }

  /**
   * Identical to injectBaseActivity2: ListRadioActivity receives only the five base fields.
   */
  private ListRadioActivity injectListRadio2(ListRadioActivity instance) {
    BaseActivityInjector.injectGenreFilter(instance, provideGenreFilterProvider.get());
    BaseActivityInjector.injectPlayerController(instance, provideNavigatorProvider.get());
    BaseActivityInjector.injectCloudSync(instance, provideCloudSyncProvider.get());
    BaseActivityInjector.injectStationSource(instance, provideMusicProviderProvider.get());
    BaseActivityInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public void injectBaseActivity(BaseActivity baseActivity) {
    injectBaseActivity2(baseActivity);
  }

  /**
   * The five base fields shared by every activity filled through BaseActivityInjector: genre
   * filter, Navigator as player controller, CloudSync, MusicProvider as station source and
   * RecordManager.
   */
  private BaseActivity injectBaseActivity2(BaseActivity instance) {
    BaseActivityInjector.injectGenreFilter(instance, provideGenreFilterProvider.get());
    BaseActivityInjector.injectPlayerController(instance, provideNavigatorProvider.get());
    BaseActivityInjector.injectCloudSync(instance, provideCloudSyncProvider.get());
    BaseActivityInjector.injectStationSource(instance, provideMusicProviderProvider.get());
    BaseActivityInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public void injectPlaybackControls(PlaybackControlsFragment playbackControlsFragment) {
    injectPlaybackControls2(playbackControlsFragment);
  }

  /**
   * Fills the controls with the same MusicProvider, RecordManager and Navigator the activities
   * hold, so both sides see one set of objects.
   */
  private PlaybackControlsFragment injectPlaybackControls2(PlaybackControlsFragment instance) {
    PlaybackControlsMembersInjector.injectSource(instance, provideMusicProviderProvider.get());
    PlaybackControlsMembersInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    PlaybackControlsMembersInjector.injectNavigator(instance, provideNavigatorProvider.get());
    return instance;
  }

  @Override
  public void injectSelectBitrate(SelectBitrateActivity selectBitrateActivity) {
    injectSelectBitrate2(selectBitrateActivity);
  }

  private SelectBitrateActivity injectSelectBitrate2(SelectBitrateActivity instance) {
    SelectBitrateActivityInjector.injectNavigator(instance, provideNavigatorProvider.get());
    // BitrateFilter fills the bitrate repository field; it is the instance PlayServicesPlayback
    // also receives.
    SelectBitrateActivityInjector.injectBitrateRepository(instance, provideBitrateFilterProvider.get());
    SelectBitrateActivityInjector.injectStationRepository(instance, provideStationRepositoryProvider.get());
    return instance;
  }

  @Override
  public void injectSelectGenres(SelectGenresActivity selectGenresActivity) {
    injectSelectGenres2(selectGenresActivity);
  }

  private SelectGenresActivity injectSelectGenres2(SelectGenresActivity instance) {
    SelectGenresActivityInjector.injectNavigator(instance, provideNavigatorProvider.get());
    // Shares its GenreFilter with SplashActivity, the station sources and getGenreFilter.
    SelectGenresActivityInjector.injectGenreStore(instance, provideGenreFilterProvider.get());
    SelectGenresActivityInjector.injectStationRepository(instance, provideStationRepositoryProvider.get());
    return instance;
  }

  @Override
  public void injectSelectLanguages(SelectLanguagesActivity selectLanguagesActivity) {
    injectSelectLanguages2(selectLanguagesActivity);
  }

  private SelectLanguagesActivity injectSelectLanguages2(SelectLanguagesActivity instance) {
    // The LanguageFilter here and in injectSplash2 is one cached instance, the one
    // getLanguageFilter returns.
    SelectLanguagesActivityInjector.injectLanguageStore(instance, provideLanguageFilterProvider.get());
    SelectLanguagesActivityInjector.injectNavigator(instance, provideNavigatorProvider.get());
    return instance;
  }

  @Override
  public void injectSelectRadioTheme(SelectRadioThemeActivity selectRadioThemeActivity) {
    injectSelectRadioTheme2(selectRadioThemeActivity);
  }

  private SelectRadioThemeActivity injectSelectRadioTheme2(SelectRadioThemeActivity instance) {
    // Both theme screens receive only the shared Navigator, here through the theme helper field.
    SelectRadioThemeActivityInjector.injectThemeHelper(instance, provideNavigatorProvider.get());
    return instance;
  }

  @Override
  public void injectSelectTheme(SelectThemeActivity selectThemeActivity) {
    injectSelectTheme2(selectThemeActivity);
  }

  private SelectThemeActivity injectSelectTheme2(SelectThemeActivity instance) {
    // Same Navigator as injectSelectRadioTheme2, written through the helper field.
    SelectThemeActivityInjector.injectHelper(instance, provideNavigatorProvider.get());
    return instance;
  }

  @Override
  public void injectSignIn(SignInActivity signInActivity) {
    injectSignIn2(signInActivity);
  }

  private SignInActivity injectSignIn2(SignInActivity instance) {
    // CloudSync fills the auth repository field and is the same instance FavoritesManager receives
    // in injectFavoritesManager2, so sign-in and favorites hold one CloudSync.
    SignInActivityInjector.injectAuthRepository(instance, provideCloudSyncProvider.get());
    SignInActivityInjector.injectFavoritesStore(instance, provideFavoritesManagerProvider.get());
    return instance;
  }

  @Override
  public void injectSplash(SplashActivity splashActivity) {
    injectSplash2(splashActivity);
  }

  private SplashActivity injectSplash2(SplashActivity instance) {
    // Splash receives the language, genre and favorites singletons that the selection screens,
    // SignInActivity and the getters also hand out.
    SplashActivityInjector.injectLanguageStore(instance, provideLanguageFilterProvider.get());
    SplashActivityInjector.injectGenreStore(instance, provideGenreFilterProvider.get());
    SplashActivityInjector.injectFavoritesStore(instance, provideFavoritesManagerProvider.get());
    return instance;
  }

  @Override
  public void injectFixedRecordDialog(FixedRecordDialog recordingFragment) {
    injectFixedRecordDialog2(recordingFragment);
  }

  private FixedRecordDialog injectFixedRecordDialog2(FixedRecordDialog instance) {
    // The dialog gets the shared MusicProvider and RecordManager, the same ones the player screens
    // hold.
    FixedRecordDialogMembersInjector.injectMusicProvider(instance, provideMusicProviderProvider.get());
    FixedRecordDialogMembersInjector.injectRecordManager(instance, provideRecordManagerProvider.get());
    return instance;
  }

  @Override
  public MusicProvider getMusicProvider() {
    // Getters return the cached objects, so code without injected fields reaches the same
    // instances the injected classes hold; if a getter is the first request for a binding, the
    // binding is built at that point.
    return provideMusicProviderProvider.get();
  }

  @Override
  public MusicSource getMusicSource() {
    // The cached MusicSource is the BradalioStationSource built by AppModule.provideMusicSource.
    return provideMusicSourceProvider.get();
  }

  @Override
  public StationRepository getStationRepository() {
    // Same StationRepository as every storage, notifier and repository field set above.
    return provideStationRepositoryProvider.get();
  }

  @Override
  public RecordManager getRecordManager() {
    return provideRecordManagerProvider.get();
  }

  @Override
  public BitrateFilter getBitrateFilter() {
    return provideBitrateFilterProvider.get();
  }

  @Override
  public LanguageFilter getLanguageFilter() {
    return provideLanguageFilterProvider.get();
  }

  @Override
  public FavoritesManager getFavoritesManager() {
    return provideFavoritesManagerProvider.get();
  }

  public static final class Builder {
    /**
     * Carries the AppModule into the component; module is private and assigned only in build.
     */
    private AppModule module;

    private Builder() {}

    public RadioComponent build() {
      // Building twice from one Builder reuses the first AppModule, yet each component keeps its
      // own DoubleCheck caches, so the two share cached objects only where the module methods
      // themselves return shared ones.
      if (module == null) {
        this.module = new AppModule();
      }
      return new DaggerRadioComponent(this);
    }
  }
}

/*
 * Declares the contract of the dependency graph. One group of methods fills the fields of an
 * object the caller already created, such as an activity, fragment, playback class or library
 * source; another group returns shared objects directly. DaggerRadioComponent implements it and
 * caches each binding, so every inject and get method for a type hands out the same instance
 * within one component.
 */
package com.bradalio.radio.di;

import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.library.FavoritesManager;
import com.bradalio.radio.library.GenreFilter;
import com.bradalio.radio.library.LanguageFilter;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.MusicSource;
import com.bradalio.radio.library.BradalioStationSource;
import com.bradalio.radio.library.RecordMediaSource;
import com.bradalio.radio.playback.PlayServicesPlayback;
import com.bradalio.radio.playback.PlaybackManager;
import com.bradalio.radio.record.RecordManager;
import com.bradalio.radio.ui.AboutActivity;
import com.bradalio.radio.ui.BaseActivity;
import com.bradalio.radio.ui.FixedRecordDialog;
import com.bradalio.radio.ui.FullScreenPlayerActivity;
import com.bradalio.radio.ui.ListRadioActivity;
import com.bradalio.radio.ui.PlaybackControlsFragment;
import com.bradalio.radio.ui.SelectBitrateActivity;
import com.bradalio.radio.ui.SelectGenresActivity;
import com.bradalio.radio.ui.SelectLanguagesActivity;
import com.bradalio.radio.ui.SelectRadioThemeActivity;
import com.bradalio.radio.ui.SelectThemeActivity;
import com.bradalio.radio.ui.SignInActivity;
import com.bradalio.radio.ui.SplashActivity;
import com.bradalio.radio.ui.StationListFragment;
import com.bradalio.radio.util.StationRepository;

public interface RadioComponent {
	/**
	 * Inject methods take an existing object and fill its fields in place; they return nothing, so
	 * the caller keeps using the object it passed.
	 */
	void injectStationSource(BradalioStationSource bradalioStationSource);

	void injectFavoritesManager(FavoritesManager favoritesManager);

	void injectGenreFilter(GenreFilter genreFilter);

	void injectRecordMediaSource(RecordMediaSource recordMediaSource);

	void injectPlayServicesPlayback(PlayServicesPlayback playServicesPlayback);
	void injectPlaybackManager(PlaybackManager playbackManager);

	void injectAboutActivity(AboutActivity aboutActivity);
	void injectStationListFragment(StationListFragment stationListFragment);
	void injectFullScreenPlayer(FullScreenPlayerActivity fullScreenPlayerActivity);
	void injectListRadio(ListRadioActivity listRadioActivity);
	/**
	 * Takes a BaseActivity and fills only the genre filter, player controller, cloud sync, station
	 * source and record manager fields.
	 */
	void injectBaseActivity(BaseActivity baseActivity);
	void injectPlaybackControls(PlaybackControlsFragment playbackControlsFragment);
	void injectSelectBitrate(SelectBitrateActivity selectBitrateActivity);
	void injectSelectGenres(SelectGenresActivity selectGenresActivity);
	void injectSelectLanguages(SelectLanguagesActivity selectLanguagesActivity);
	void injectSelectRadioTheme(SelectRadioThemeActivity selectRadioThemeActivity);
	void injectSelectTheme(SelectThemeActivity selectThemeActivity);
	void injectSignIn(SignInActivity signInActivity);
	void injectSplash(SplashActivity splashActivity);
	void injectFixedRecordDialog(FixedRecordDialog recordingFragment);

	/**
	 * Getters return the shared instances directly, for code that no inject method fills; within
	 * one component, repeated calls return the same object.
	 */
	MusicProvider getMusicProvider();
	MusicSource getMusicSource();
	StationRepository getStationRepository();
	RecordManager getRecordManager();
	BitrateFilter getBitrateFilter();
	LanguageFilter getLanguageFilter();
	GenreFilter getGenreFilter();
	FavoritesManager getFavoritesManager();
}

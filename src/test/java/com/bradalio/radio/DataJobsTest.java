/*
 * Robolectric tests of the data loading that the app's start runs. Each test takes the
 * MusicProvider from the app component, calls initialize() and idles the main looper so results
 * posted there arrive. It then checks the catalogue from a local station server, favourites stored
 * on the device or in a Firebase database, the bitrate filter, and the remote-config flags. A new
 * app start is simulated by assigning a freshly built Dagger component to RadioApplication's
 * appComponent, which yields a new provider. setUp resets cloud state and starts the station
 * server before every test.
 */
package com.bradalio.radio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bradalio.radio.di.DaggerRadioComponent;
import com.bradalio.radio.library.BitrateFilter;
import com.bradalio.radio.library.CloudSync;
import com.bradalio.radio.library.MusicProvider;
import com.bradalio.radio.library.Station;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.RemoteConfigServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import example.stations.StationServer;

/** The data jobs as the app's start runs them: the component's MusicProvider.initialize(). */
@RunWith(RobolectricTestRunner.class)
public class DataJobsTest {

    private StationServer server;

    @Before
    public void setUp() {
        TestSupport.resetCloud();
        server = TestSupport.useStationServer();
    }

    /**
     * Builds a station's id as the decimal hashCode of its stream URL on the test server, for
     * example base + "/stream/st03". Every lookup below depends on the provider keying stations
     * the same way.
     */
    private String mediaId(String station) {
        return String.valueOf((server.getBaseUrl() + "/stream/" + station).hashCode());
    }

    private static MusicProvider startedProvider() {
        MusicProvider provider = RadioApplication.getAppComponent().getMusicProvider();
        provider.initialize();
        // Running the main looper's queued tasks lets anything the start posted there finish
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return provider;
    }

    @Test
    public void catalogueLoadsFromStationServer() {
        MusicProvider provider = startedProvider();

        assertTrue(provider.isInitialized());
        // The ids are built as "st0" + i, so the loop covers exactly st01 to st07.
        for (int i = 1; i <= 7; i++) {
            assertEquals("st0" + i, provider.getTrackInfo(mediaId("st0" + i)).getId());
        }
        Station jazz = provider.getTrackInfo(mediaId("st03"));
        assertEquals("Jazz Abend", jazz.getName());
        assertEquals(Station.Genre.Jazz, jazz.getGenre());
        // a list bitrate of 0 is taken as 128
        assertEquals(Integer.valueOf(128), jazz.getBitrates().get(0).getBitrate());
    }

    @Test
    public void signedOutFavouritesStayOnDeviceAcrossStarts() {
        MusicProvider provider = startedProvider();
        provider.setFavorite(mediaId("st02"), true);
        // the list saves the favourites when it stops
        provider.saveFavorites();

        // the next start of the app builds a new component on the same device
        RadioApplication.getInstance().appComponent = DaggerRadioComponent.builder().build();
        MusicProvider next = startedProvider();

        assertTrue(next.isFavorite(mediaId("st02")));
        // Exactly one favourite, so nothing else was carried over from the first start.
        assertEquals(1, next.getFavorites().size());

        // the last favourite removed stays removed
        next.setFavorite(mediaId("st02"), false);
        next.saveFavorites();
        RadioApplication.getInstance().appComponent = DaggerRadioComponent.builder().build();
        // An emptied saved set must load as empty rather than bring back the earlier favourite.
        assertTrue(startedProvider().getFavorites().isEmpty());
    }

    /** With no language picked, a genre's tracks come back once the bitrate filter lets them through again. */
    @Test
    public void genreTracksComeBackWhenTheBitrateFilterIsOpenedAgain() {
        MusicProvider provider = startedProvider();
        RadioApplication.getAppComponent().getLanguageFilter().getLanguages().clear();
        // Disabling the 0-128 range hides the Tales station at 96 kbps. Re-enabling it brings the
        // station back.
        BitrateFilter.BitrateRange low = new BitrateFilter.BitrateRange("low", 0, 128);
        low.setEnabled(false);
        BitrateFilter bitrates = RadioApplication.getAppComponent().getBitrateFilter();
        bitrates.setRanges(Arrays.asList(low, new BitrateFilter.BitrateRange("high", 128, 1000)));
        assertFalse(provider.getTracksByCategory("Tales").iterator().hasNext());   // Kids Tales: 96 kbps

        low.setEnabled(true);
        bitrates.setRanges(Arrays.asList(low, new BitrateFilter.BitrateRange("high", 128, 1000)));
        assertTrue(provider.getTracksByCategory("Tales").iterator().hasNext());
    }

    @Test
    public void signedInFavouritesFollowTheCloudSet() {
        // Signs in with a test ID token. The uid decides the database path used below.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                TestSupport.idToken("uid-1", "ann@example.com", "Ann"), null));
        DatabaseReference cloud = FirebaseDatabase.getInstance().getReference()
                .child("user-favorites").child("uid-1");
        // The cloud list is seeded before the provider starts, so initialize() finds it there.
        cloud.setValue(Arrays.asList(mediaId("st01")));

        MusicProvider provider = startedProvider();
        assertTrue(provider.isFavorite(mediaId("st01")));

        provider.setFavorite(mediaId("st04"), true);
        // Idling lets the provider's write reach the database before it is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(Arrays.asList(mediaId("st01"), mediaId("st04"))),
                new HashSet<>(read(cloud)));

        // Writes index 2 directly into the stored list. The next idle delivers the change to the
        // provider.
        cloud.child("2").setValue(mediaId("st05"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(provider.isFavorite(mediaId("st05")));

        // removing the list's first item shifts the others: only that one leaves the cloud set
        List<String> now = new ArrayList<>(read(cloud));
        provider.setFavorite(now.remove(0), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new HashSet<>(now), new HashSet<>(read(cloud)));
        // The provider's own set must match the cloud list after the shift.
        assertEquals(new HashSet<>(now), provider.getFavorites());
    }

    @Test
    public void signedInWithoutCloudAnswerFavouritesComeFromTheDevice() throws Exception {
        startedProvider().setFavorite(mediaId("st02"), true);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(
                TestSupport.idToken("uid-2", "bob@example.com", "Bob"), null));

        // A new component is started without idling, so the cloud query's reply stays undelivered.
        RadioApplication.getInstance().appComponent = DaggerRadioComponent.builder().build();
        MusicProvider next = RadioApplication.getAppComponent().getMusicProvider();
        next.initialize();
        // Right after initialize(), the device favourite is not yet reported.
        assertFalse(next.isFavorite(mediaId("st02")));
        // the cloud's answer waits on the main looper, which is not run: the wait runs out
        Thread.sleep(3000);
        assertTrue(next.isFavorite(mediaId("st02")));
    }

    @Test
    public void remoteConfigFlagsReachTheApp() {
        // nothing published: the app's defaults hold
        startedProvider();
        assertTrue(CloudSync.isPlaySaveRecordsEnabled(false));

        // Clears the first run's cloud state and builds a new component, so the next initialize()
        // fetches the flags again.
        TestSupport.resetCloud();
        RadioApplication.getInstance().appComponent = DaggerRadioComponent.builder().build();
        // The flags are published as strings to the fake remote-config server before the start.
        RemoteConfigServer.publish("temporary_ad_blocking", "true");
        RemoteConfigServer.publish("enable_play_save_records", "false");

        startedProvider();

        // One flag is read through a static on RadioApplication, the other through CloudSync.
        assertTrue(RadioApplication.isAdsDisabled());
        assertFalse(CloudSync.isPlaySaveRecordsEnabled(false));
    }

    @SuppressWarnings("unchecked")
    private static List<String> read(DatabaseReference ref) {
        // The listener fills this list, and idling the main looper delivers the single-value
        // event, so out holds one snapshot value when it is read. If no event arrives, get(0)
        // throws IndexOutOfBoundsException.
        final List<Object> out = new ArrayList<>();
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out.add(snapshot.getValue());
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return (List<String>) out.get(0);
    }
}

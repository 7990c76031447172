/*
 * Assigns GenreFilter's package-private storage field from outside, for dependency injection of
 * the repository.
 */
package com.bradalio.radio.library;


import com.bradalio.radio.util.StationRepository;

public final class GenreFilterMembersInjector {
  public static void injectStorage(GenreFilter genreFilter, StationRepository stationRepository) {
    genreFilter.storage = stationRepository;
  }
}

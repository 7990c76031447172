/*
 * Adapts a framework PreferenceActivity to AppCompat by routing lifecycle callbacks, title
 * changes, menu inflation and every content-view call to one AppCompatDelegate. The delegate is
 * created lazily by getDelegate, and every override reaches it only through that accessor.
 * onCreate hands control to the delegate before the superclass, installing the view factory first.
 * The other lifecycle hooks run the superclass first and the delegate second. Subclasses reach the
 * AppCompat action bar through getAppCompatActionBar instead of the framework accessor.
 */
package com.bradalio.radio.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A {@link PreferenceActivity} that forwards its lifecycle and content view calls
 * to an {@link AppCompatDelegate}, so it can use the AppCompat action bar.
 */
public abstract class AppCompatPreferenceActivity extends PreferenceActivity {
    /**
     * Null until the first getDelegate call. Afterwards the same delegate serves the whole
     * lifetime of the activity.
     */
    private AppCompatDelegate delegate;

    private AppCompatDelegate getDelegate() {
        if (delegate == null) {
            // The null second argument means the delegate is given no AppCompatCallback for action
            // mode events.
            delegate = AppCompatDelegate.create(this, null);
        }
        return delegate;
    }

    /**
     * A separate name, so the framework getActionBar is not overridden and stays available
     * alongside the AppCompat one.
     */
    public ActionBar getAppCompatActionBar() {
        return getDelegate().getSupportActionBar();
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().addContentView(view, params);
    }

    @Override
    public MenuInflater getMenuInflater() {
        return getDelegate().getMenuInflater();
    }

    @Override
    public void invalidateOptionsMenu() {
        getDelegate().invalidateOptionsMenu();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        getDelegate().onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // installViewFactory has to run before super.onCreate, and before any inflation, for
        // AppCompat to substitute its widgets into the inflated views. The delegate's onCreate
        // also comes before the superclass for the same reason.
        getDelegate().installViewFactory();
        getDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().onDestroy();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // Copies each framework title change into the delegate, so the AppCompat action bar shows
        // the same title.
        getDelegate().setTitle(title);
    }

    @Override
    public void setContentView(int layoutResID) {
        // All three setContentView forms, and addContentView, go through the delegate, so content
        // lands inside its decor beneath the action bar.
        getDelegate().setContentView(layoutResID);
    }

    @Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }

}

package com.bradalio.radio.library;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

class CloudChildListener implements ChildEventListener {

    final CloudSync cloud;

    CloudChildListener(CloudSync sync) {
        cloud = sync;
    }

    /**
     * Added, changed and removed children make CloudSync compare the favorites with the cloud
     * list. The other callbacks are ignored.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildAdded);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) {
        // A changed index of the stored list may mean an item added or removed elsewhere.
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildAdded);
    }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildRemoved);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {    }

    @Override
    public void onCancelled(DatabaseError databaseError) { }
}

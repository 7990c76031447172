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
     * Only b and the single-argument a change favorites, by forwarding ChildAdded and
     * ChildRemoved. The other callbacks are ignored.
     */
    @Override
    public void onChildAdded(DataSnapshot dataSnapshot, String previousChildKey) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildAdded);
    }

    @Override
    public void onChildChanged(DataSnapshot dataSnapshot, String previousChildKey) { }

    @Override
    public void onChildRemoved(DataSnapshot dataSnapshot) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildRemoved);
    }

    @Override
    public void onChildMoved(DataSnapshot dataSnapshot, String previousChildKey) {    }

    @Override
    public void onCancelled(DatabaseError databaseError) { }
}

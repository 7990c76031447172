package com.bradalio.radio.library;

import com.google.firebase.database.a_2;
import com.google.firebase.database.b_2;
import com.google.firebase.database.c_2;

class CloudChildListener implements a_2 {

    final CloudSync cloud;

    CloudChildListener(CloudSync sync) {
        cloud = sync;
    }

    /**
     * Only b and the single-argument a change favorites, by forwarding ChildAdded and
     * ChildRemoved. The other callbacks are ignored.
     */
    @Override
    public void b(b_2 dataSnapshot, String previousChildKey) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildAdded);
    }

    @Override
    public void a(b_2 dataSnapshot, String previousChildKey) { }

    @Override
    public void a(b_2 dataSnapshot) {
        cloud.handleChildEvent(dataSnapshot, CloudSync.ChildEventType.ChildRemoved);
    }

    @Override
    public void c(b_2 dataSnapshot, String previousChildKey) {    }

    @Override
    public void a(c_2 databaseError) { }
}

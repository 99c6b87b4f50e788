package com.melvolix.poppy.manager;

import b.b.a.h_2;
import b.b.a.j;

final class ConnectionCallback implements j {

    @Override
    public void a(h_2 connection) {
        // Sets the shared PushConnection instance first, then hands that instance to the
        // connection.
        PushConnection.instance = new PushConnection(connection);
        connection.a(PushConnection.instance);
    }
}

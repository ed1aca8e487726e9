/*
 * Immutable event value pairing a command string with a Location; both are fixed in the
 * constructor and only read afterwards.
 */
package de.talraro.talraro.util.EventBusMessages;

import android.location.Location;

public class CINLocationMessageEvent {

    private final String mCommand;
    private final Location mLocation;

    public CINLocationMessageEvent(String command, Location location) {
        mCommand = command;
        mLocation = location;
    }

    public String getCommand() {
        return mCommand;
    }

    public Location getLocation() {
        return mLocation;
    }

}

/*
 * A chosen station arrives as a ContactInfo, the same type that HomeNavigator.openRadioStation
 * takes.
 */
package app.listeners;

import app.media.ContactInfo;

/**
 * Host of RadioScreenFragment.
 */
public interface KidsListener {
    void openStation(ContactInfo station);
}

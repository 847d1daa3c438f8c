// Stand-in for Polar MediaVoice: the identifiers of one ad event, as its pixels report them.
package me.polar.mediavoice;

import java.util.UUID;

final class MVAEvent {

    private final String mAicID;
    private final String mEventID;
    private final String mSessionID;
    private final UUID mUserID;
    private final String mVicID;

    MVAEvent(final String aicID, final String eventID, final String sessionID, final UUID userID,
             final String vicID) {
        mAicID = aicID;
        mEventID = eventID;
        mSessionID = sessionID;
        mUserID = userID;
        mVicID = vicID;
    }

    String getAicID() {
        return mAicID;
    }

    String getEventID() {
        return mEventID;
    }

    String getSessionID() {
        return mSessionID;
    }

    UUID getUserID() {
        return mUserID;
    }

    String getVicID() {
        return mVicID;
    }

    @Override
    public String toString() {
        return "event " + mEventID + " (session " + mSessionID + ")";
    }
}

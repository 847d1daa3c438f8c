/*
 * Holds the favourite category enum and the callback interfaces through which the playlist save
 * and delete tasks report, from onPostExecute, either success or a failure reason of their own
 * enum type.
 */
package com.example.news12volleydownloader.playlistcomponents;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;

import java.util.ArrayList;

public class PlaylistListeners {

    public enum FAVOURITE_TYPE { STORIES, LINKS, PHOTOS, VIDEOS }

    public interface GetPlaylistArchive {
        void getPhotoArchive(ArrayList<CO_MediaItem> photoArchiveItems);
        void getVideoArchive(ArrayList<CO_MediaItem> videoArchiveItems);
    }

    public interface SavedItemsChecker {
        void onItemSaveButtonClick();
        void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON result);
    }

    public interface RemoveSavedItem {
        void onItemRemoved();
        void onFailed(PlaylistDeleteItems.FAILED_REASON result);
    }
}

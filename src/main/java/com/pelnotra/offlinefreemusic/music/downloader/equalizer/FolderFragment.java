package com.pelnotra.offlinefreemusic.music.downloader.equalizer;

import com.pelnotra.offlinefreemusic.music.downloader.data.Song;
import com.pelnotra.offlinefreemusic.music.downloader.fragment.GenresFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The Genres tab's list over folders: a row per directory holding songs, passed on as bFOLDER.
 */
public class FolderFragment extends GenresFragment {

    public FolderFragment() {
        category = "FOLDER";
        emptyText = "No Folder Found";
        extraName = "bFOLDER";
    }

    /**
     * The first song of each folder, the directory holding its file, in list order.
     */
    @Override
    protected ArrayList<Song> getGroups(ArrayList<Song> songLst) {
        ArrayList<Song> folders = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (Song item : songLst) {
            if (seen.add(new File(item.getDataPath()).getParent())) {
                folders.add(item);
            }
        }
        return folders;
    }

    /**
     * The shown folder name, the last part of its path.
     */
    @Override
    protected String getGroupName(Song item) {
        return new File(item.getDataPath()).getParentFile().getName();
    }
}

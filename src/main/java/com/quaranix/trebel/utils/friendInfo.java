/*
 * Holds one friend's data as a map of string fields plus lists of maps for playlists and news, all
 * created empty by the constructor.
 */
package com.quaranix.trebel.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class friendInfo {
    public HashMap<String, String> friend;
    public List<HashMap<String, String>> playLists;
    public List<HashMap<String, String>> news;

    public friendInfo() {
        friend = new HashMap<String, String>();
        playLists = new ArrayList<HashMap<String, String>>();
        news = new ArrayList<HashMap<String, String>>();
    }
}

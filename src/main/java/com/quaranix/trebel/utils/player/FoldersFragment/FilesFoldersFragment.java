package com.quaranix.trebel.utils.player.FoldersFragment;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The files of one folder (the "path" argument, else external storage), by name. AsyncCopyMoveTask
 * shows its progress over this screen and refreshes the list when a copy or move ends.
 */
public class FilesFoldersFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle a_B_SavedInstanceState) {
		super.onActivityCreated(a_B_SavedInstanceState);
		refreshListView();
	}

	public void refreshListView() {
		String l_ST_Path = getArguments() != null ? getArguments().getString("path") : null;
		File[] l_F_Files = (l_ST_Path != null ? new File(l_ST_Path) : Environment.getExternalStorageDirectory()).listFiles();
		ArrayList<String> l_L_Names = new ArrayList<String>();
		if (l_F_Files != null) {
			for (File l_F_File : l_F_Files) {
				l_L_Names.add(l_F_File.getName());
			}
		}
		Collections.sort(l_L_Names, String.CASE_INSENSITIVE_ORDER);
		setListAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, l_L_Names));
	}
}

package com.quaranix.trebel.utils.player;

import android.database.Cursor;
import android.widget.AlphabetIndexer;

/**
 * The fast-scroll index of the contact lists: one section per letter of the alphabet string, over
 * the cursor's name column.
 */
public class MusicAlphabetIndexer extends AlphabetIndexer {

	public MusicAlphabetIndexer(Cursor a_C_Cursor, int a_int_SortedColumnIndex, CharSequence a_CS_Alphabet) {
		super(a_C_Cursor, a_int_SortedColumnIndex, a_CS_Alphabet);
	}
}

package com.quaranix.trebel;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * The device's address book in the platform's contacts provider, from the data file -Dcontacts
 * names (src/test/resources/contacts.txt unless told): a contact a line, "name; numbers; address".
 * A contact's _id is its line's number among the contacts, its first number's row _id too, and
 * its further numbers' row _ids are its _id times ten plus their place (Dan Reed's second: 31).
 */
public class TestContacts extends ContentProvider {

	private static final List<String[]> CONTACTS = new ArrayList<>();

	public static void install() {
		CONTACTS.clear();
		try {
			for (String l_ST_Line : Files.readAllLines(Paths.get(System.getProperty("contacts", "src/test/resources/contacts.txt")))) {
				if (!l_ST_Line.trim().isEmpty() && !l_ST_Line.startsWith("#"))
					CONTACTS.add(l_ST_Line.split(" *; *"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** The contacts, or the numbers or addresses of the contact (or the row) the one selection argument names. */
	@Override
	public Cursor query(Uri a_U_Uri, String[] a_ST_Projection, String a_ST_Selection, String[] a_ST_Args, String a_ST_Sort) {
		boolean l_b_Phones = a_U_Uri.equals(Phone.CONTENT_URI), l_b_Emails = a_U_Uri.equals(Email.CONTENT_URI);
		MatrixCursor l_C = new MatrixCursor(l_b_Phones || l_b_Emails || a_ST_Projection == null
				? new String[] { "_id", "contact_id", "data1", "data2", "display_name" } : a_ST_Projection);
		if (!l_b_Phones && !l_b_Emails && !a_U_Uri.equals(Contacts.CONTENT_URI)) {
			return l_C;
		}
		for (int c = 1; c <= CONTACTS.size(); c++) {
			String[] l_ST_Contact = CONTACTS.get(c - 1), l_ST_Numbers = l_ST_Contact[1].split(" *, *");
			String l_ST_Id = String.valueOf(c);
			if (l_b_Emails && (a_ST_Args == null || a_ST_Args[0].equals(l_ST_Id)))
				l_C.addRow(new Object[] { l_ST_Id, l_ST_Id, l_ST_Contact[2], Phone.TYPE_MOBILE, l_ST_Contact[0] });
			// a number: its contact's, or asked for by its own row _id
			for (int n = 0; l_b_Phones && n < l_ST_Numbers.length; n++) {
				String l_ST_Row = n == 0 ? l_ST_Id : String.valueOf(c * 10 + n);
				if (a_ST_Args == null || a_ST_Args[0].equals(a_ST_Selection.startsWith("_id") ? l_ST_Row : l_ST_Id))
					l_C.addRow(new Object[] { l_ST_Row, l_ST_Id, l_ST_Numbers[n], Phone.TYPE_MOBILE, l_ST_Contact[0] });
			}
			if (!l_b_Phones && !l_b_Emails)
				l_C.newRow().add("_id", l_ST_Id).add(Contacts.DISPLAY_NAME, l_ST_Contact[0]).add(Contacts.DISPLAY_NAME_PRIMARY, l_ST_Contact[0])
						.add(Contacts.SORT_KEY_PRIMARY, l_ST_Contact[0]).add(Contacts.HAS_PHONE_NUMBER, 1).add(Contacts.LOOKUP_KEY, "lookup" + l_ST_Id);
		}
		return l_C;
	}

	@Override
	public String getType(Uri a_U_Uri) {
		return null;
	}

	@Override
	public Uri insert(Uri a_U_Uri, ContentValues a_CV_Values) {
		return null;
	}

	@Override
	public int delete(Uri a_U_Uri, String a_ST_Selection, String[] a_ST_Args) {
		return 0;
	}

	@Override
	public int update(Uri a_U_Uri, ContentValues a_CV_Values, String a_ST_Selection, String[] a_ST_Args) {
		return 0;
	}
}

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

import org.robolectric.Robolectric;

/** A phone's address book for the invite tests: three contacts with one address each, the last with two numbers. */
public class TestContacts extends ContentProvider {

	// _id, name, number, address[, second number, its row _id]
	private static final String[][] CONTACTS = { { "1", "Bob Stone", "555-0101", "bob@example.com" }, { "2", "Cleo Park", "555-0102", "cleo@example.com" },
			{ "3", "Dan Reed", "555-0103", "dan@example.com", "555-0113", "31" } };

	public static void install() {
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
		for (String[] l_ST_Contact : CONTACTS) {
			if (l_b_Phones || l_b_Emails) {
				if (a_ST_Args == null || a_ST_Args[0].equals(l_ST_Contact[0])) {
					l_C.addRow(new Object[] { l_ST_Contact[0], l_ST_Contact[0], l_ST_Contact[l_b_Phones ? 2 : 3], Phone.TYPE_MOBILE, l_ST_Contact[1] });
				}
				// a second number: its contact's, or asked for by its own row _id
				if (l_b_Phones && l_ST_Contact.length > 4 && (a_ST_Args == null || a_ST_Args[0].equals(a_ST_Selection.startsWith("_id") ? l_ST_Contact[5] : l_ST_Contact[0]))) {
					l_C.addRow(new Object[] { l_ST_Contact[5], l_ST_Contact[0], l_ST_Contact[4], Phone.TYPE_MOBILE, l_ST_Contact[1] });
				}
				continue;
			}
			MatrixCursor.RowBuilder l_RB_Row = l_C.newRow();
			l_RB_Row.add("_id", l_ST_Contact[0]).add(Contacts.DISPLAY_NAME, l_ST_Contact[1]).add(Contacts.DISPLAY_NAME_PRIMARY, l_ST_Contact[1])
					.add(Contacts.SORT_KEY_PRIMARY, l_ST_Contact[1]).add(Contacts.HAS_PHONE_NUMBER, 1).add(Contacts.LOOKUP_KEY, "lookup" + l_ST_Contact[0]);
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

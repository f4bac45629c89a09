// Stand-in for Google+ sharing (com.google.android.gms.plus.PlusShare): its Builder makes a plain
// ACTION_SEND intent of the given type whose text carries the message and then the content link.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {

		private String m_ST_Type;
		private CharSequence m_CS_Text;
		private Uri m_U_ContentUrl;

		public Builder(Context a_CNT_Context) {
		}

		public Builder setType(String a_ST_Type) {
			m_ST_Type = a_ST_Type;
			return this;
		}

		public Builder setText(CharSequence a_CS_Text) {
			m_CS_Text = a_CS_Text;
			return this;
		}

		public Builder setContentUrl(Uri a_U_ContentUrl) {
			m_U_ContentUrl = a_U_ContentUrl;
			return this;
		}

		public Intent getIntent() {
			Intent l_I_Intent = new Intent(Intent.ACTION_SEND);
			l_I_Intent.setType(m_ST_Type);
			String l_ST_Text = m_CS_Text == null ? "" : m_CS_Text.toString();
			if (m_U_ContentUrl != null)
				l_ST_Text = l_ST_Text.isEmpty() ? m_U_ContentUrl.toString() : l_ST_Text + " " + m_U_ContentUrl;
			l_I_Intent.putExtra(Intent.EXTRA_TEXT, l_ST_Text);
			return l_I_Intent;
		}
	}
}

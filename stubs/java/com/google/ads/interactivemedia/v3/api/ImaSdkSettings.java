// Stand-in for the IMA SDK's ImaSdkSettings: the settings an ads loader is made with.
package com.google.ads.interactivemedia.v3.api;

public class ImaSdkSettings {

	private String m_ST_Language = "en";

	public void setLanguage(String a_ST_Language) {
		m_ST_Language = a_ST_Language;
	}
}

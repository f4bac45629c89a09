/*
 * String keys flagging that registration finished and that the token was sent to the server.
 */
package com.quaranix.trebel.utils.GCM;

public class QuickstartPreferences {

    // Registration Complete
    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    // Server send Complete
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}

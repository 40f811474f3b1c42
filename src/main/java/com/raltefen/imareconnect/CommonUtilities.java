package com.raltefen.imareconnect;

/**
 * Holds the push registration endpoint, GCM sender id and log tag shared by the activities and the
 * GCM service.
 */
public final class CommonUtilities {
	// server registration url
	 static final String SERVER_URL = System.getProperty("imareconnect.server.url", "http://push.example/IMAREService.svc/UpdReg");
	// server transaction url (WebUtilities.doTrans); no default address
	 static final String TRANS_URL = System.getProperty("imareconnect.trans.url");
	// Google project id
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "IMARE";
	public static final String EXTRA_MESSAGE = "sent by IME iConnect";

}

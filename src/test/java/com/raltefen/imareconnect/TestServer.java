package com.raltefen.imareconnect;

/**
 * The push server stand-in (stubs/PushServer.java, in the unnamed package), started once in each
 * Robolectric sandbox, with the app's settings pointed at it. CommonUtilities reads the settings
 * once, so a test class that reaches the server calls start() before anything else.
 */
final class TestServer {
	private static final Class<?> server;

	static {
		try {
			// A class in the unnamed package can't be imported, so it is reached only through
			// reflection.
			server = Class.forName("PushServer");
			String url = "http://127.0.0.1:" + server.getMethod("start", int.class).invoke(null, 0)
					+ "/IMAREService.svc/";
			System.setProperty("imareconnect.server.url", url + "UpdReg");
			System.setProperty("imareconnect.trans.url", url + "DoTrans");
		} catch (ReflectiveOperationException e) {
			// A failure here fails the class load. Every later use then throws
			// NoClassDefFoundError.
			throw new ExceptionInInitializerError(e);
		}
	}

	private TestServer() {
	}

	/** Loading this class is what starts the server. */
	static void start() {
	}

	static String token(String deviceId) throws ReflectiveOperationException {
		return (String) server.getMethod("token", String.class).invoke(null, deviceId);
	}
}

package com.raltefen.imareconnect;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpUtilities {

	public HttpUtilities() {
		super();
	}

	/**
	 * Reads the whole response body as text, which also releases the connection.
	 */
	public String request(HttpResponse response) throws IOException {
		return EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
	}

}

/*
 * Reads a tier profile for the tier display: one HTTP GET of the profile address with a short
 * timeout, answering the body of a successful response and null for any other status. A network
 * failure or an interrupt comes out as UncheckedIOException.
 */
package neutron.adapter.common.badges;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;

/** Fetches tier profiles over HTTP. */
final class TierProfiles {
	static final HttpClient CLIENT = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10))
			.followRedirects(HttpClient.Redirect.NORMAL).build();

	private TierProfiles() {}

	static String fetch(URI profile) {
		HttpResponse<String> response = get(HttpRequest.newBuilder(profile));
		return response.statusCode() / 100 == 2 ? response.body() : null;
	}

	/** Sends the GET with a 15 second timeout and reads the body as text. */
	static HttpResponse<String> get(HttpRequest.Builder request) {
		try {
			return CLIENT.send(request.timeout(Duration.ofSeconds(15)).GET().build(), HttpResponse.BodyHandlers.ofString());
		} catch (IOException failure) {
			throw new UncheckedIOException(failure);
		} catch (InterruptedException interrupted) {
			Thread.currentThread().interrupt();
			throw new UncheckedIOException(new InterruptedIOException("Profile request interrupted"));
		}
	}
}

// Part of the Twitter stand-in (stubs/): twitter4j 4.0.x sends media uploads to a fixed upload host
// with no setting; this HttpClient, named by the system property twitter4j.http.httpClient, sends
// them to the stand-in's REST base instead.
package twitter4j;

import twitter4j.conf.ConfigurationContext;

public class StandInHttpClient extends HttpClientImpl {
	private static final long serialVersionUID = 1L;
	private static final String UPLOAD = "https://upload.twitter.com/1.1/";

	public StandInHttpClient(HttpClientConfiguration conf) {
		super(conf);
	}

	@Override
	public HttpResponse handleRequest(HttpRequest req) throws TwitterException {
		if (req.getURL().startsWith(UPLOAD)) {
			req = new HttpRequest(req.getMethod(), ConfigurationContext.getInstance().getRestBaseURL()
					+ req.getURL().substring(UPLOAD.length()), req.getParameters(), req.getAuthorization(),
					req.getRequestHeaders());
		}
		return super.handleRequest(req);
	}
}

// Stand-in for the platform's DefaultHttpClient (Android's legacy Apache HTTP, which no registry serves): Apache HttpClient 4.5's client from the served jar, with the platform's one change, that routes take their proxy from the system's proxy settings, as the app's other clients do.
package org.apache.http.impl.client;

import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpVersion;
import org.apache.http.client.protocol.RequestAddCookies;
import org.apache.http.client.protocol.RequestAuthCache;
import org.apache.http.client.protocol.RequestClientConnControl;
import org.apache.http.client.protocol.RequestDefaultHeaders;
import org.apache.http.client.protocol.RequestProxyAuthentication;
import org.apache.http.client.protocol.RequestTargetAuthentication;
import org.apache.http.client.protocol.ResponseProcessCookies;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.params.SyncBasicHttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.RequestContent;
import org.apache.http.protocol.RequestExpectContinue;
import org.apache.http.protocol.RequestTargetHost;
import org.apache.http.protocol.RequestUserAgent;
import org.apache.http.util.VersionInfo;

@SuppressWarnings("deprecation")
public class DefaultHttpClient extends AbstractHttpClient {

	public DefaultHttpClient() {
		super(null, null);
	}

	@Override
	protected HttpParams createHttpParams() {
		HttpParams params = new SyncBasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		HttpProtocolParams.setContentCharset(params, HTTP.DEF_CONTENT_CHARSET.name());
		HttpConnectionParams.setTcpNoDelay(params, true);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpProtocolParams.setUserAgent(params, VersionInfo.getUserAgent("Apache-HttpClient", "org.apache.http.client", DefaultHttpClient.class));
		return params;
	}

	@Override
	protected BasicHttpProcessor createHttpProcessor() {
		BasicHttpProcessor processor = new BasicHttpProcessor();
		for (HttpRequestInterceptor interceptor : new HttpRequestInterceptor[] { new RequestDefaultHeaders(), new RequestContent(),
				new RequestTargetHost(), new RequestClientConnControl(), new RequestUserAgent(), new RequestExpectContinue(),
				new RequestAddCookies(), new RequestAuthCache(), new RequestTargetAuthentication(), new RequestProxyAuthentication() }) {
			processor.addInterceptor(interceptor);
		}
		processor.addInterceptor(new ResponseProcessCookies());
		return processor;
	}

	/** The platform's route planner: the proxy that the system's ProxySelector gives for the target. */
	@Override
	protected HttpRoutePlanner createHttpRoutePlanner() {
		return new ProxySelectorRoutePlanner(getConnectionManager().getSchemeRegistry(), null);
	}
}

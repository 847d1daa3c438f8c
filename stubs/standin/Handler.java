// Stand-in servers: one request handler of the feed stand-in (FeedServer routes every proxied host to these).
package standin;

import java.io.IOException;
import java.util.Map;

public interface Handler {

	/** Answers the request, or returns null when it is not this handler's. */
	Reply handle(String method, String host, String path, Map<String, String> query,
			Map<String, String> headers, byte[] body) throws IOException;

	final class Reply {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=UTF-8", json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
		}
	}
}

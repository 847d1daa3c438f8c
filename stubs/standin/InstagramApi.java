// Stand-in for the Instagram API v1 (host instagram.feeds.example: implicit sign-in page and recent media) and its image host (/instagram/media/ on the feed stand-in's own address): serves its stored user and media.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * The sign-in page (/oauth/authorize/?client_id=..&redirect_uri=..&response_type=token) asks the
 * configured user to allow the app; its "authorize" link is redirect_uri#access_token=TOKEN, the
 * implicit flow's hand-back. A token names its user by its prefix ("1574083.<hex>"). With it,
 * /v1/users/self/media/recent/ and /v1/media/popular answer the stored media. Images are served
 * from the feed stand-in's own address (localhost, port http.proxyPort). Media come from
 * instagram.json in the data folder.
 */
public class InstagramApi implements Handler {

	public static final String HOST = "instagram.feeds.example";
	private static final String MEDIA_PATH = "/instagram/media/";
	private static final int[] SIZES = { 150, 306, 640 };
	private static final String[] SIZE_NAMES = { "thumbnail", "low_resolution", "standard_resolution" };

	private final String userId, username, fullName;
	private final JsonArray media;
	private final SecureRandom random = new SecureRandom();

	public InstagramApi() {
		File file = new File(System.getProperty("standin.data", "stubs/standin/data"), "instagram.json");
		try {
			JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			JsonObject user = data.getAsJsonObject("user");
			userId = user.get("id").getAsString();
			username = user.get("username").getAsString();
			fullName = user.get("full_name").getAsString();
			media = data.getAsJsonArray("media");
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + file, e);
		} catch (RuntimeException e) {
			throw new IllegalStateException("Bad data in " + file, e);
		}
	}

	@Override
	public synchronized Reply handle(String method, String host, String path, Map<String, String> query,
			Map<String, String> headers, byte[] body) throws IOException {
		String hostName = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		if ((hostName.equals("localhost") || hostName.equals("127.0.0.1")) && path.startsWith(MEDIA_PATH)) {
			return image(path.substring(MEDIA_PATH.length()));
		}
		if (!hostName.equals(HOST)) {
			return null;
		}
		String call = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
		if (call.equals("/oauth/authorize")) {
			return authorizePage(query);
		}
		// /v1/media/popular answers the same stored media of the one configured user, where the
		// real endpoint gave popular media from many users.
		if (call.equals("/v1/users/self/media/recent") || call.equals("/v1/media/popular")) {
			String token = query == null ? null : query.get("access_token");
			if (token == null || !token.startsWith(userId + ".")) {
				return error(400, "OAuthAccessTokenException", "The access_token provided is invalid.");
			}
			// Every stored item comes back in one page: count, min_id and max_id are ignored and
			// pagination stays empty, unlike the real API, which pages results with next_url.
			return Reply.json(feed().toString());
		}
		return error(404, "APINotFoundError", "this request path does not exist");
	}

	private Reply authorizePage(Map<String, String> query) {
		String clientId = query == null ? null : query.get("client_id");
		String redirectUri = query == null ? null : query.get("redirect_uri");
		// Only the presence of client_id and redirect_uri is checked and response_type is ignored;
		// the real endpoint rejects an unregistered client or a redirect_uri that differs from the
		// registered one.
		if (clientId == null || clientId.isEmpty() || redirectUri == null || redirectUri.isEmpty()) {
			return html(400, "<p>Invalid client_id or redirect_uri.</p>");
		}
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder token = new StringBuilder(userId).append('.');
		for (byte b : bytes) {
			token.append(String.format("%02x", b));
		}
		String link = redirectUri + "#access_token=" + token;
		return html(200, "<p>" + escape(username) + ", allow " + escape(clientId)
				+ " to see your photos?</p>\n<a id=\"authorize\" href=\"" + escape(link) + "\">Authorize</a>");
	}

	private JsonObject feed() {
		String imageBase = "http://localhost:" + System.getProperty("http.proxyPort", String.valueOf(FeedServer.PORT)) + MEDIA_PATH;
		JsonObject from = new JsonObject();
		from.addProperty("id", userId);
		from.addProperty("username", username);
		from.addProperty("full_name", fullName);
		from.addProperty("profile_picture", imageBase + "user_" + userId + "_150.png");
		JsonArray data = new JsonArray();
		for (int i = media.size() - 1; i >= 0; i--) {
			JsonObject stored = media.get(i).getAsJsonObject();
			String id = stored.get("id").getAsString();
			String createdTime = stored.get("created_time").getAsString();
			JsonObject images = new JsonObject();
			for (int s = 0; s < SIZES.length; s++) {
				JsonObject image = new JsonObject();
				image.addProperty("url", imageBase + id + "_" + SIZES[s] + ".png");
				image.addProperty("width", SIZES[s]);
				image.addProperty("height", SIZES[s]);
				images.add(SIZE_NAMES[s], image);
			}
			JsonObject caption = new JsonObject();
			caption.addProperty("id", id + "1");
			caption.addProperty("created_time", createdTime);
			caption.addProperty("text", stored.get("caption").getAsString());
			caption.add("from", from);
			JsonObject item = new JsonObject();
			item.addProperty("id", id + "_" + userId);
			item.addProperty("type", "image");
			item.addProperty("created_time", createdTime);
			item.addProperty("link", "http://" + HOST + "/p/" + id + "/");
			item.add("images", images);
			item.add("caption", caption);
			item.add("user", from);
			data.add(item);
		}
		JsonObject meta = new JsonObject();
		meta.addProperty("code", 200);
		JsonObject json = new JsonObject();
		json.add("pagination", new JsonObject());
		json.add("meta", meta);
		json.add("data", data);
		return json;
	}

	/** name is "<media id>_<size>.png", one of the sizes the feed names. */
	private Reply image(String name) throws IOException {
		for (int size : SIZES) {
			if (name.endsWith("_" + size + ".png")) {
				return Images.png(name.substring(0, name.length() - ("_" + size + ".png").length()), size);
			}
		}
		return new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int code, String type, String message) {
		JsonObject meta = new JsonObject();
		meta.addProperty("error_type", type);
		meta.addProperty("code", code);
		meta.addProperty("error_message", message);
		JsonObject json = new JsonObject();
		json.add("meta", meta);
		return new Reply(code, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(int status, String content) {
		String page = "<!DOCTYPE html>\n<html><head><title>Instagram</title></head><body>\n" + content + "\n</body></html>\n";
		return new Reply(status, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;").replace(">", "&gt;");
	}
}

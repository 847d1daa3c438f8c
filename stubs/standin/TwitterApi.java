// Stand-in for the Twitter REST API v1.1, its OAuth token endpoints and profile images (host api.twitter.example), and for the app's follow-status service: serves its stored users and tweets.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Answers what twitter4j 4.0.7 asks of api.twitter.example: user timeline, search, update status,
 * retweet, show user, verify credentials, show and create friendship, and OAuth's out-of-band
 * (PIN) flow. There is no real OAuth: the authorization page approves the configured account at
 * once, signatures are not checked, and a token names its user by its numeric prefix
 * ("2001-..."), as Twitter's tokens do. Also answers the follow-status service that
 * GetFollowingUser posts to (FOLLOW_STATUS_PATH on FOLLOW_STATUS_HOST). Stored users, follows and tweets
 * come from twitter.json in the data folder; posts, retweets and follows are kept in memory for
 * the life of this object.
 */
public class TwitterApi implements Handler {

	public static final String HOST = "api.twitter.example";
	/** Host and path of the follow-status service. */
	public static final String FOLLOW_STATUS_HOST = "twitter.newsfeed.example";
	public static final String FOLLOW_STATUS_PATH = "/twitter/following";

	private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
	private static final Pattern MENTION = Pattern.compile("@(\\w+)");
	private static final Pattern URL = Pattern.compile("https?://\\S+");
	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"([^\"]*)\"");

	private static class User {
		long id;
		String screenName, name, description;
		boolean verified;
		Date createdAt;
		final Set<Long> following = new LinkedHashSet<Long>();
	}

	private static class Tweet {
		long id, userId, retweetOf;
		String text;
		Date createdAt;
	}

	private final Map<Long, User> users = new LinkedHashMap<Long, User>();
	private final List<Tweet> tweets = new ArrayList<Tweet>();
	/** Request tokens issued, each with the verifier its authorization gave (null until then). */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	private final User account;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
	private final SecureRandom random = new SecureRandom();

	public TwitterApi() {
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		File file = new File(System.getProperty("standin.data", "stubs/standin/data"), "twitter.json");
		try {
			JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
			for (JsonElement element : data.getAsJsonArray("users")) {
				JsonObject u = element.getAsJsonObject();
				User user = new User();
				user.id = u.get("id").getAsLong();
				user.screenName = u.get("screen_name").getAsString();
				user.name = u.get("name").getAsString();
				user.description = u.has("description") ? u.get("description").getAsString() : "";
				user.verified = u.has("verified") && u.get("verified").getAsBoolean();
				user.createdAt = dateFormat.parse(u.get("created_at").getAsString());
				users.put(user.id, user);
			}
			if (data.has("following")) {
				for (Map.Entry<String, JsonElement> follows : data.getAsJsonObject("following").entrySet()) {
					for (JsonElement target : follows.getValue().getAsJsonArray()) {
						findByName(follows.getKey()).following.add(findByName(target.getAsString()).id);
					}
				}
			}
			for (JsonElement element : data.getAsJsonArray("tweets")) {
				JsonObject t = element.getAsJsonObject();
				Tweet tweet = new Tweet();
				tweet.id = t.get("id").getAsLong();
				tweet.userId = findByName(t.get("user").getAsString()).id;
				tweet.text = t.get("text").getAsString();
				tweet.createdAt = dateFormat.parse(t.get("created_at").getAsString());
				tweets.add(tweet);
			}
			account = findByName(data.get("account").getAsString());
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot read " + file, e);
		} catch (ParseException | RuntimeException e) {
			throw new IllegalStateException("Bad data in " + file, e);
		}
	}

	@Override
	public synchronized Reply handle(String method, String host, String path, Map<String, String> query,
			Map<String, String> headers, byte[] body) throws IOException {
		String hostName = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.US);
		if (hostName.equals(FOLLOW_STATUS_HOST) && path.equals(FOLLOW_STATUS_PATH)) {
			return followStatus(form(body));
		}
		if (!hostName.equals(HOST)) {
			return null;
		}
		if (path.startsWith("/img/") && path.endsWith(".png")) {
			return Images.png(path.substring("/img/".length()).replace("_normal", ""), 48);
		}
		if (path.equals("/oauth/request_token") && method.equals("POST")) {
			return requestToken(headers);
		}
		if (path.equals("/oauth/authorize") && method.equals("GET")) {
			return authorize(query == null ? null : query.get("oauth_token"));
		}
		if (path.equals("/oauth/access_token") && method.equals("POST")) {
			return accessToken(headers, form(body));
		}
		if (path.startsWith("/1.1/") && path.endsWith(".json")) {
			User me = authenticated(headers);
			if (me == null) {
				return error(401, 89, "Invalid or expired token.");
			}
			Map<String, String> params = new HashMap<String, String>();
			if (query != null) {
				params.putAll(query);
			}
			params.putAll(form(body));
			return api(method, path.substring("/1.1/".length(), path.length() - ".json".length()), params, me);
		}
		return error(404, 34, "Sorry, that page does not exist.");
	}

	private Reply api(String method, String call, Map<String, String> params, User me) {
		boolean post = method.equals("POST");
		if (!post && call.equals("account/verify_credentials")) {
			return Reply.json(userJson(me, me).toString());
		}
		if (!post && call.equals("users/show")) {
			User user = find(params, "user_id", "screen_name");
			return user == null ? error(404, 50, "User not found.") : Reply.json(userJson(user, me).toString());
		}
		if (!post && call.equals("statuses/user_timeline")) {
			User user = find(params, "user_id", "screen_name");
			if (user == null) {
				return error(404, 34, "Sorry, that page does not exist.");
			}
			List<Tweet> list = new ArrayList<Tweet>();
			for (Tweet tweet : tweets) {
				if (tweet.userId == user.id) {
					list.add(tweet);
				}
			}
			return Reply.json(statusArray(list, count(params, 20, 200), me).toString());
		}
		if (!post && call.equals("search/tweets")) {
			return search(params, me);
		}
		if (post && call.equals("statuses/update")) {
			String status = params.get("status");
			// Any non-empty status is stored, however long and even if it repeats an earlier one;
			// the real endpoint refuses text over its character limit (code 186) and duplicate
			// statuses (code 187).
			if (status == null || status.trim().isEmpty()) {
				return error(400, 170, "Missing required parameter: status.");
			}
			return Reply.json(statusJson(addTweet(me, status, 0), me).toString());
		}
		if (post && call.startsWith("statuses/retweet/")) {
			return retweet(call.substring("statuses/retweet/".length()), me);
		}
		if (!post && call.equals("friendships/show")) {
			User source = find(params, "source_id", "source_screen_name");
			User target = find(params, "target_id", "target_screen_name");
			if (source == null || target == null) {
				return error(404, 50, "User not found.");
			}
			JsonObject relationship = new JsonObject();
			relationship.add("source", relationEnd(source, target));
			relationship.add("target", relationEnd(target, source));
			JsonObject json = new JsonObject();
			json.add("relationship", relationship);
			return Reply.json(json.toString());
		}
		if (post && call.equals("friendships/create")) {
			User target = find(params, "user_id", "screen_name");
			if (target == null) {
				return error(404, 108, "Cannot find specified user.");
			}
			if (target == me) {
				return error(403, 158, "You can't follow yourself.");
			}
			me.following.add(target.id);
			return Reply.json(userJson(target, me).toString());
		}
		return error(404, 34, "Sorry, that page does not exist.");
	}

	private Reply search(Map<String, String> params, User me) {
		String q = params.get("q");
		if (q == null || q.trim().isEmpty()) {
			return error(400, 25, "Query parameters are missing.");
		}
		List<Tweet> found = new ArrayList<Tweet>();
		for (Tweet tweet : tweets) {
			String haystack = (tweet.text + " @" + users.get(tweet.userId).screenName).toLowerCase(Locale.US);
			boolean all = true;
			// Each term only needs to appear as a substring of the lower-cased text or of "@" plus
			// the author's screen name, so "cat" matches "category"; Twitter's search matches
			// whole words and reads operators, so "cat OR dog" here requires all three of "cat",
			// "or" and "dog".
			for (String term : q.trim().toLowerCase(Locale.US).split("\\s+")) {
				all &= haystack.contains(term);
			}
			if (all) {
				found.add(tweet);
			}
		}
		JsonArray statuses = statusArray(found, count(params, 15, 100), me);
		long maxId = statuses.size() > 0 ? statuses.get(0).getAsJsonObject().get("id").getAsLong() : 0;
		JsonObject metadata = new JsonObject();
		metadata.addProperty("completed_in", 0.001);
		metadata.addProperty("max_id", maxId);
		metadata.addProperty("max_id_str", String.valueOf(maxId));
		metadata.addProperty("query", q);
		metadata.addProperty("refresh_url", "?since_id=" + maxId + "&q=" + q);
		metadata.addProperty("count", statuses.size());
		metadata.addProperty("since_id", 0);
		metadata.addProperty("since_id_str", "0");
		JsonObject json = new JsonObject();
		json.add("statuses", statuses);
		json.add("search_metadata", metadata);
		return Reply.json(json.toString());
	}

	private Reply retweet(String idText, User me) {
		Tweet original = null;
		try {
			original = findTweet(Long.parseLong(idText));
		} catch (NumberFormatException e) {
			// no such status
		}
		if (original == null) {
			return error(404, 144, "No status found with that ID.");
		}
		if (original.retweetOf != 0) {
			original = findTweet(original.retweetOf);
		}
		if (retweetBy(original.id, me) != null) {
			return error(403, 327, "You have already retweeted this Tweet.");
		}
		String text = "RT @" + users.get(original.userId).screenName + ": " + original.text;
		return Reply.json(statusJson(addTweet(me, text, original.id), me).toString());
	}

	/** The app's follow-status service: one entry per known screen name, with its connection to the token's user. */
	private Reply followStatus(Map<String, String> form) {
		User me = byToken(form.get("oauth_token"));
		if (me == null) {
			return error(401, 89, "Invalid or expired token.");
		}
		JsonArray result = new JsonArray();
		String names = form.get("screen_names");
		for (String name : (names == null ? "" : names).split(",")) {
			User user = findByName(name);
			if (user != null) {
				JsonObject entry = new JsonObject();
				entry.addProperty("name", user.screenName);
				entry.addProperty("screen_name", user.screenName);
				entry.addProperty("id", user.id);
				entry.addProperty("id_str", String.valueOf(user.id));
				entry.addProperty("connection", me.following.contains(user.id) ? "following" : "none");
				result.add(entry);
			}
		}
		return Reply.json(result.toString());
	}

	private Reply requestToken(Map<String, String> headers) {
		String authorization = header(headers, "Authorization");
		if (authorization == null || !authorization.contains("oauth_consumer_key=")) {
			return error(401, 32, "Could not authenticate you.");
		}
		String token = randomHex();
		requestTokens.put(token, null);
		return formReply("oauth_token=" + token + "&oauth_token_secret=" + randomHex() + "&oauth_callback_confirmed=true");
	}

	/**
	 * The authorization page: the configured account approves at once (there is no sign-in form)
	 * and the page shows the PIN, the verifier of the out-of-band flow.
	 */
	private Reply authorize(String token) {
		if (token == null || !requestTokens.containsKey(token)) {
			return new Reply(403, "text/html; charset=UTF-8", "<html><body><p>Invalid request token.</p></body></html>".getBytes(StandardCharsets.UTF_8));
		}
		String verifier = String.valueOf(1000000 + random.nextInt(9000000));
		requestTokens.put(token, verifier);
		String page = "<html><body><p>@" + account.screenName + " authorized the app. Enter this PIN to complete the authorization:</p>"
				+ "<code id=\"oauth_pin\">" + verifier + "</code></body></html>";
		return new Reply(200, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	/** Grants the configured account an access token for an authorized request token and its verifier. */
	private Reply accessToken(Map<String, String> headers, Map<String, String> form) {
		String token = tokenOf(headers);
		String verifier = token == null ? null : requestTokens.get(token);
		if (verifier == null || !verifier.equals(form.get("oauth_verifier"))) {
			return error(401, 89, "Invalid request token.");
		}
		requestTokens.remove(token);
		return formReply("oauth_token=" + account.id + "-" + randomHex() + "&oauth_token_secret=" + randomHex()
				+ "&user_id=" + account.id + "&screen_name=" + account.screenName);
	}

	private JsonArray statusArray(List<Tweet> list, int count, User me) {
		List<Tweet> sorted = new ArrayList<Tweet>(list);
		sorted.sort((a, b) -> Long.compare(b.id, a.id));
		JsonArray array = new JsonArray();
		for (int i = 0; i < sorted.size() && i < count; i++) {
			array.add(statusJson(sorted.get(i), me));
		}
		return array;
	}

	/** A status as the v1.1 API gives it to the user me. */
	private JsonObject statusJson(Tweet tweet, User me) {
		long originalId = tweet.retweetOf != 0 ? tweet.retweetOf : tweet.id;
		int retweetCount = 0;
		for (Tweet t : tweets) {
			if (t.retweetOf == originalId) {
				retweetCount++;
			}
		}
		Tweet myRetweet = retweetBy(originalId, me);
		JsonObject json = new JsonObject();
		json.addProperty("created_at", dateFormat.format(tweet.createdAt));
		json.addProperty("id", tweet.id);
		json.addProperty("id_str", String.valueOf(tweet.id));
		json.addProperty("text", tweet.text);
		json.addProperty("source", "web");
		json.addProperty("truncated", false);
		json.add("entities", entities(tweet.text));
		json.add("user", userJson(users.get(tweet.userId), me));
		if (tweet.retweetOf != 0) {
			json.add("retweeted_status", statusJson(findTweet(tweet.retweetOf), me));
		}
		json.addProperty("retweet_count", retweetCount);
		// Likes are not kept: favorite_count and favorited are fixed at 0 and false, and source
		// and lang are fixed too, where the real API reports each tweet's own values.
		json.addProperty("favorite_count", 0);
		json.addProperty("favorited", false);
		json.addProperty("retweeted", myRetweet != null);
		if (myRetweet != null) {
			JsonObject retweet = new JsonObject();
			retweet.addProperty("id", myRetweet.id);
			retweet.addProperty("id_str", String.valueOf(myRetweet.id));
			json.add("current_user_retweet", retweet);
		}
		json.addProperty("lang", "en");
		return json;
	}

	private JsonObject entities(String text) {
		JsonArray hashtags = new JsonArray();
		// Java's \w matches only ASCII letters, digits and underscore, so a hashtag in another
		// script is cut short or missed, and an all-digit one such as #123 is still listed;
		// Twitter accepts non-ASCII letters in hashtags and skips all-digit ones.
		Matcher m = HASHTAG.matcher(text);
		while (m.find()) {
			JsonObject hashtag = entity(m);
			hashtag.addProperty("text", m.group(1));
			hashtags.add(hashtag);
		}
		JsonArray mentions = new JsonArray();
		m = MENTION.matcher(text);
		while (m.find()) {
			User user = findByName(m.group(1));
			if (user != null) {
				JsonObject mention = entity(m);
				mention.addProperty("screen_name", user.screenName);
				mention.addProperty("name", user.name);
				mention.addProperty("id", user.id);
				mention.addProperty("id_str", String.valueOf(user.id));
				mentions.add(mention);
			}
		}
		JsonArray urls = new JsonArray();
		m = URL.matcher(text);
		while (m.find()) {
			JsonObject url = entity(m);
			url.addProperty("url", m.group());
			// Links are given as written; the real API wraps each in a t.co link, so there url
			// differs from expanded_url.
			url.addProperty("expanded_url", m.group());
			url.addProperty("display_url", m.group().replaceFirst("^https?://", ""));
			urls.add(url);
		}
		JsonObject json = new JsonObject();
		json.add("hashtags", hashtags);
		json.add("symbols", new JsonArray());
		json.add("user_mentions", mentions);
		json.add("urls", urls);
		return json;
	}

	/** An entity with the indices of the match. */
	private static JsonObject entity(Matcher m) {
		JsonArray indices = new JsonArray();
		// Indices count UTF-16 chars, so after each emoji or other character outside the Basic
		// Multilingual Plane they run one higher than Twitter's, which counts code points.
		indices.add(m.start());
		indices.add(m.end());
		JsonObject entity = new JsonObject();
		entity.add("indices", indices);
		return entity;
	}

	/** A user as the v1.1 API gives it to the user me. */
	private JsonObject userJson(User user, User me) {
		int followers = 0, statuses = 0;
		for (User u : users.values()) {
			if (u.following.contains(user.id)) {
				followers++;
			}
		}
		for (Tweet t : tweets) {
			if (t.userId == user.id) {
				statuses++;
			}
		}
		String image = "http://" + HOST + "/img/" + user.screenName + "_normal.png";
		JsonObject json = new JsonObject();
		json.addProperty("id", user.id);
		json.addProperty("id_str", String.valueOf(user.id));
		json.addProperty("name", user.name);
		json.addProperty("screen_name", user.screenName);
		// Location, protected, listed_count, favourites_count and default_profile are fixed
		// values, not taken from the account as on Twitter.
		json.addProperty("location", "");
		json.addProperty("description", user.description);
		json.addProperty("protected", false);
		json.addProperty("verified", user.verified);
		json.addProperty("followers_count", followers);
		json.addProperty("friends_count", user.following.size());
		json.addProperty("listed_count", 0);
		json.addProperty("favourites_count", 0);
		json.addProperty("statuses_count", statuses);
		json.addProperty("created_at", dateFormat.format(user.createdAt));
		json.addProperty("lang", "en");
		json.addProperty("profile_image_url", image);
		json.addProperty("profile_image_url_https", image);
		json.addProperty("default_profile", true);
		json.addProperty("default_profile_image", false);
		json.addProperty("following", me.following.contains(user.id));
		json.addProperty("follow_request_sent", false);
		json.addProperty("notifications", false);
		return json;
	}

	private static JsonObject relationEnd(User user, User other) {
		JsonObject json = new JsonObject();
		json.addProperty("id", user.id);
		json.addProperty("id_str", String.valueOf(user.id));
		json.addProperty("screen_name", user.screenName);
		json.addProperty("following", user.following.contains(other.id));
		json.addProperty("followed_by", other.following.contains(user.id));
		return json;
	}

	private Tweet addTweet(User user, String text, long retweetOf) {
		Tweet tweet = new Tweet();
		for (Tweet t : tweets) {
			tweet.id = Math.max(tweet.id, t.id);
		}
		// A new id is one above the largest stored id, e.g. stored 100 and 105 give 106, whereas
		// Twitter's ids also encode the creation time.
		tweet.id++;
		tweet.userId = user.id;
		tweet.text = text;
		tweet.retweetOf = retweetOf;
		tweet.createdAt = new Date();
		tweets.add(tweet);
		return tweet;
	}

	private Tweet findTweet(long id) {
		for (Tweet tweet : tweets) {
			if (tweet.id == id) {
				return tweet;
			}
		}
		return null;
	}

	private Tweet retweetBy(long originalId, User user) {
		for (Tweet tweet : tweets) {
			if (tweet.retweetOf == originalId && tweet.userId == user.id) {
				return tweet;
			}
		}
		return null;
	}

	private User find(Map<String, String> params, String idKey, String nameKey) {
		if (params.get(idKey) != null) {
			try {
				return users.get(Long.parseLong(params.get(idKey)));
			} catch (NumberFormatException e) {
				return null;
			}
		}
		return findByName(params.get(nameKey));
	}

	/** Screen names match without case and with or without a leading "@". */
	private User findByName(String screenName) {
		if (screenName != null) {
			String name = screenName.trim().replaceFirst("^@", "");
			for (User user : users.values()) {
				if (user.screenName.equalsIgnoreCase(name)) {
					return user;
				}
			}
		}
		return null;
	}

	private User authenticated(Map<String, String> headers) {
		return byToken(tokenOf(headers));
	}

	private User byToken(String token) {
		if (token == null || token.indexOf('-') < 1) {
			return null;
		}
		try {
			return users.get(Long.parseLong(token.substring(0, token.indexOf('-'))));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static String tokenOf(Map<String, String> headers) {
		String authorization = header(headers, "Authorization");
		if (authorization == null) {
			return null;
		}
		Matcher m = OAUTH_TOKEN.matcher(authorization);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}

	private static String header(Map<String, String> headers, String name) {
		if (headers == null) {
			return null;
		}
		for (Map.Entry<String, String> entry : headers.entrySet()) {
			if (entry.getKey() != null && entry.getKey().equalsIgnoreCase(name)) {
				return entry.getValue();
			}
		}
		return null;
	}

	private static Map<String, String> form(byte[] body) {
		Map<String, String> form = new HashMap<String, String>();
		if (body != null && body.length > 0) {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return form;
	}

	private static int count(Map<String, String> params, int otherwise, int max) {
		try {
			return Math.min(Integer.parseInt(params.get("count")), max);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	private String randomHex() {
		byte[] bytes = new byte[16];
		random.nextBytes(bytes);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private static Reply formReply(String text) {
		return new Reply(200, "application/x-www-form-urlencoded", text.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply error(int status, int code, String message) {
		JsonObject error = new JsonObject();
		error.addProperty("code", code);
		error.addProperty("message", message);
		JsonArray errors = new JsonArray();
		errors.add(error);
		JsonObject json = new JsonObject();
		json.add("errors", errors);
		return new Reply(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}
}

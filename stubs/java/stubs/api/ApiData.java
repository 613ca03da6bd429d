/*
 * Reads the data file once into users and photos and answers ApiServer's lookups and JSON shapes
 * from them. Nothing is written back to the file, so a follow or unfollow lasts only as long as
 * this object.
 */
package stubs.api;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account behind {@link ApiServer}, the stand-in for the photo-sharing service's API: users,
 * who follows whom, and photos with their likes and comments, loaded from the data file.
 * Followers and counts are worked out from the follow lists on each call, so a follow or unfollow
 * shows everywhere at once. Callers hold the lock on this object.
 */
final class ApiData {
    static final class User {
        long id;
        String username, fullName, picture;
        boolean isPrivate;
        final List<Long> follows = new ArrayList<>();
    }

    static final class Media {
        String id, caption, image;
        long owner, created;
        JSONArray tags;
        final List<Long> likes = new ArrayList<>();
        final List<Comment> comments = new ArrayList<>();
    }

    record Comment(String id, long from, String text, long created) {
    }

    final long selfId;
    private final Map<Long, User> users = new LinkedHashMap<>();
    /** All photos, newest first. */
    private final List<Media> media = new ArrayList<>();
    /** Follow requests waiting on a private user, as "actor>target". */
    private final Set<String> requests = new HashSet<>();

    ApiData(File file) throws IOException, JSONException {
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        long now = System.currentTimeMillis() / 1000;
        selfId = json.getLong("self");
        JSONArray us = json.getJSONArray("users");
        for (int i = 0; i < us.length(); i++) {
            JSONObject o = us.getJSONObject(i);
            User u = new User();
            u.id = o.getLong("id");
            u.username = o.getString("username");
            u.fullName = o.getString("full_name");
            u.picture = o.getString("picture");
            u.isPrivate = o.optBoolean("private");
            JSONArray f = o.getJSONArray("follows");
            for (int j = 0; j < f.length(); j++) u.follows.add(f.getLong(j));
            users.put(u.id, u);
        }
        JSONArray ms = json.getJSONArray("media");
        int commentId = 1;
        for (int i = 0; i < ms.length(); i++) {
            JSONObject o = ms.getJSONObject(i);
            Media m = new Media();
            m.owner = o.getLong("owner");
            // The id comes from the photo's place in the file and its owner: the third photo (i =
            // 2) of user 7 gets "102_7", so reordering the file changes ids.
            m.id = (100 + i) + "_" + m.owner;
            // Times are counted back from load time: days 1.5 gives now minus 129600 seconds, so
            // every load gives new creation times.
            m.created = now - Math.round(o.getDouble("days") * 86400);
            m.caption = o.isNull("caption") ? null : o.getString("caption");
            m.tags = o.getJSONArray("tags");
            m.image = o.getString("image");
            JSONArray l = o.getJSONArray("likes");
            for (int j = 0; j < l.length(); j++) m.likes.add(l.getLong(j));
            JSONArray c = o.getJSONArray("comments");
            for (int j = 0; j < c.length(); j++) {
                JSONArray e = c.getJSONArray(j);
                // Comment ids count up from 1 across all photos, and the jth comment is dated j +
                // 1 hours after its photo.
                m.comments.add(new Comment(String.valueOf(commentId++), e.getLong(0), e.getString(1),
                        m.created + 3600L * (j + 1)));
            }
            media.add(m);
        }
        media.sort(Comparator.comparingLong((Media m) -> m.created).reversed());
    }

    User user(long id) {
        return users.get(id);
    }

    User byName(String username) {
        for (User u : users.values()) if (u.username.equals(username)) return u;
        return null;
    }

    List<User> follows(User u) {
        List<User> list = new ArrayList<>();
        // Follow ids with no matching user are skipped, so the count can be below the size of the
        // follow list.
        for (long id : u.follows) if (users.containsKey(id)) list.add(users.get(id));
        return list;
    }

    List<User> followers(User u) {
        List<User> list = new ArrayList<>();
        for (User o : users.values()) if (o.follows.contains(u.id)) list.add(o);
        return list;
    }

    /** A private user's lists and photos are seen only by the user and its followers. */
    boolean canSee(User viewer, User owner) {
        return !owner.isPrivate || viewer != null && (viewer.id == owner.id || viewer.follows.contains(owner.id));
    }

    List<Media> mediaOf(User u) {
        List<Media> list = new ArrayList<>();
        for (Media m : media) if (m.owner == u.id) list.add(m);
        return list;
    }

    /** Photos the user liked and may see, newest first. */
    List<Media> likedBy(User u) {
        List<Media> list = new ArrayList<>();
        for (Media m : media) if (m.likes.contains(u.id) && canSee(u, users.get(m.owner))) list.add(m);
        return list;
    }

    Media media(String id) {
        for (Media m : media) if (m.id.equals(id)) return m;
        return null;
    }

    /**
     * Follows or unfollows target for actor and answers the outgoing status: "follows",
     * "requested" (a private user, until it accepts) or "none".
     */
    String relationship(User actor, User target, String action) {
        String key = actor.id + ">" + target.id;
        if ("unfollow".equals(action)) {
            actor.follows.remove(target.id);
            requests.remove(key);
            return "none";
        }
        if (actor.follows.contains(target.id)) return "follows";
        if (target.isPrivate) {
            requests.add(key);
            return "requested";
        }
        actor.follows.add(target.id);
        return "follows";
    }

    JSONObject brief(User u, String base) throws JSONException {
        return new JSONObject().put("id", String.valueOf(u.id)).put("username", u.username)
                .put("full_name", u.fullName).put("profile_picture", base + u.picture);
    }

    JSONObject profile(User u, String base) throws JSONException {
        JSONObject counts = new JSONObject().put("media", mediaOf(u).size())
                .put("follows", follows(u).size()).put("followed_by", followers(u).size());
        return brief(u, base).put("counts", counts);
    }

    JSONObject mediaJson(Media m, String base) throws JSONException {
        User owner = users.get(m.owner);
        JSONObject url = new JSONObject().put("url", base + m.image);
        JSONObject json = new JSONObject().put("id", m.id).put("type", "image")
                .put("link", base + "p/" + m.id + "/").put("created_time", String.valueOf(m.created))
                .put("user", brief(owner, base)).put("tags", m.tags)
                .put("likes", new JSONObject().put("count", m.likes.size()))
                .put("comments", new JSONObject().put("count", m.comments.size()))
                .put("images", new JSONObject().put("thumbnail", url).put("standard_resolution", url));
        json.put("caption", m.caption == null ? JSONObject.NULL : new JSONObject().put("id", "c" + m.id)
                .put("text", m.caption).put("created_time", String.valueOf(m.created)).put("from", brief(owner, base)));
        return json;
    }

    JSONObject commentJson(Comment c, String base) throws JSONException {
        return new JSONObject().put("id", c.id()).put("created_time", String.valueOf(c.created()))
                .put("text", c.text()).put("from", brief(users.get(c.from()), base));
    }
}

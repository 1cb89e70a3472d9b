/*
 * Stand-in for the app's backend, which can't be had here. This class holds the seed data
 * (seed.json) and everything the app changes in memory, and answers each endpoint of
 * com.lanrero.sdk.analytics.ApiEndpoint from a table keyed by path. BackendServer carries the HTTP.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class BackendApi {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String MEDIA = "{base}/media/sample.wav";
    static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");

    interface Handler {
        Object handle(Req r);
    }

    /** A failed call: answered as {"code":code,"msg":msg,"data":data}. */
    static final class ApiError extends RuntimeException {
        final int code;
        final Object data;

        ApiError(int code, String msg) {
            this(code, msg, null);
        }

        ApiError(int code, String msg, Object data) {
            super(msg);
            this.code = code;
            this.data = data;
        }
    }

    /** One call: its parameters (JSON body or query) and the user named by the Cookie header. */
    static final class Req {
        final JsonObject p;
        final User user;
        String suffix = "";

        Req(JsonObject p, User user) {
            this.p = p;
            this.user = user;
        }

        String s(String k) {
            return str(p, k);
        }

        int i(String k, int def) {
            return has(k) ? num(p, k) : def;
        }

        boolean has(String k) {
            JsonElement e = p.get(k);
            return e != null && !e.isJsonNull() && !(e.isJsonPrimitive() && e.getAsString().isEmpty());
        }

        List<Integer> ints(String k) {
            List<Integer> list = new ArrayList<>();
            JsonElement e = p.get(k);
            if (e != null && e.isJsonArray()) {
                for (JsonElement x : e.getAsJsonArray()) list.add(x.getAsInt());
            } else if (e != null && e.isJsonPrimitive()) {
                for (String x : e.getAsString().replaceAll("[\\[\\] ]", "").split(",")) {
                    if (!x.isEmpty()) list.add(Integer.parseInt(x));
                }
            }
            return list;
        }

        User need() {
            if (user == null) throw new ApiError(401, "请先登录", obj("reason", "请先登录"));
            return user;
        }
    }

    /** A user: the profile keys the app reads, plus what the user has done. */
    static final class User {
        final int id;
        final JsonObject info;
        String sid = "", phone = "", thirdKey = "";
        final Map<Integer, Long> follows = new LinkedHashMap<>(); // video id -> follow time (s)
        final Set<Integer> likes = new HashSet<>(), following = new LinkedHashSet<>(), stars = new HashSet<>();
        final Set<Integer> cats = new LinkedHashSet<>(), likedNews = new HashSet<>();
        final LinkedHashSet<Integer> usedLabels = new LinkedHashSet<>();
        final Map<Integer, JsonObject> records = new LinkedHashMap<>();
        final Map<Integer, Integer> tasksDone = new HashMap<>(), donutsDone = new HashMap<>();
        String day = "", lastSign = "";
        int signDays, minutes;
        long updatesSeen;

        User(int id, JsonObject info) {
            this.id = id;
            this.info = info;
        }
    }

    final JsonObject data;
    final Map<String, Handler> routes = new HashMap<>();
    final Map<Integer, JsonObject> videos = new LinkedHashMap<>(), cats = new LinkedHashMap<>(), stars = new LinkedHashMap<>();
    final Map<Integer, JsonObject> labels = new LinkedHashMap<>(), news = new LinkedHashMap<>();
    final Map<Integer, JsonObject> comments = new LinkedHashMap<>(), danmaku = new LinkedHashMap<>();
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, User> sessions = new HashMap<>();
    final Map<String, String> smsCodes = new HashMap<>(), tokens = new HashMap<>();
    final Map<Integer, Map<Integer, Long>> commentLikes = new HashMap<>();
    final Map<Integer, Set<Integer>> danmuLikes = new HashMap<>(), danmuReports = new HashMap<>();
    final List<JsonObject> reports = new ArrayList<>();
    final Map<String, byte[]> files = new ConcurrentHashMap<>();
    int nextId = 1000, ver = 0;

    BackendApi() {
        try (InputStream in = BackendApi.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IllegalStateException("/backend/seed.json is not on the class path");
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        index("videos", "id", videos);
        index("categories", "id", cats);
        index("stars", "id", stars);
        index("labels", "id", labels);
        index("news", "id", news);
        index("comments", "id", comments);
        index("danmaku", "danmu_id", danmaku);
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject o = e.getAsJsonObject();
            users.put(num(o, "id"), new User(num(o, "id"), o));
        }
        routes();
    }

    private void index(String name, String key, Map<Integer, JsonObject> map) {
        for (JsonElement e : data.getAsJsonArray(name)) map.put(num(e.getAsJsonObject(), key), e.getAsJsonObject());
    }

    synchronized void addVideo(JsonObject v) {
        data.getAsJsonArray("videos").add(v);
        videos.put(num(v, "id"), v);
    }

    synchronized void removeVideo(int id) {
        data.getAsJsonArray("videos").remove(videos.remove(id));
    }

    JsonObject cfg() {
        return data.getAsJsonObject("config");
    }

    /** Answers one call with the envelope the app reads; null when no endpoint has this path. */
    synchronized JsonObject call(String path, JsonObject params, String cookieUid, String cookieSid) {
        String suffix = "";
        Handler h = routes.get(path);
        if (h == null && path.lastIndexOf('/') > 0) {
            h = routes.get(path.substring(0, path.lastIndexOf('/')));
            suffix = path.substring(path.lastIndexOf('/') + 1);
        }
        if (h == null) return null;
        User u = sessions.get(cookieSid);
        if (u != null && !String.valueOf(u.id).equals(cookieUid)) u = null;
        Req r = new Req(params, u);
        r.suffix = suffix;
        review();
        try {
            Object result = h.handle(r);
            return obj("code", 200, "msg", "", "data", result == null ? new JsonObject() : result);
        } catch (ApiError e) {
            return obj("code", e.code, "msg", e.getMessage(), "data", e.data == null ? "" : e.data);
        } catch (RuntimeException e) {
            return obj("code", 400, "msg", "bad request: " + e, "data", "");
        }
    }

    private void on(String path, Handler h) {
        routes.put(path, h);
    }

    // ------------------------------------------------------------------------------------ table

    private void routes() {
        // user, login, levels
        on("/client/common/sendCode", this::sendCode);
        on("/client/user/phoneLogin", this::phoneLogin);
        on("/client/user/thirdLogin", this::thirdLogin);
        on("/client/user/userInfo", r -> userInfo(r.need()));
        on("/client/user/updateUserInfo", this::updateUserInfo);
        on("/client/user/bindingPhone", this::bindPhone);
        on("/client/version/newVersion", r -> num(data.getAsJsonObject("version"), "ver") > r.i("ver", 0)
                ? data.getAsJsonObject("version").deepCopy() : new JsonObject());
        on("/client/version/config", r -> obj("store_mode", num(cfg(), "store_mode")));
        on("/client/log/getAuth", r -> cfg().getAsJsonObject("oss").deepCopy());
        on("/client/user/getUserLevels", r -> data.getAsJsonArray("levels").deepCopy());
        on("/client/user/tasks", this::levelTasks);
        on("/client/user/viewingTime", this::viewingTime);
        on("/client/user/userCredit", this::userCredit);
        on("/client/common/save/auth", r -> {
            User u = r.need();
            if (u.info.has("banned")) throw new ApiError(403, "没有权限", obj("reason", str(u.info, "banned")));
            return new JsonObject();
        });
        on("/client/common/checkReport", r -> str(cfg(), "report_flow"));
        on("/client/common/report", r -> report("flow", r));
        // categories, lists, detail
        on("/client/video/settings", r -> arr(cats.values().stream()
                .filter(c -> num(c, "parent_id") == 0 && num(c, "tp") != 100).map(c -> obj("id", num(c, "id"),
                        "category", str(c, "category"), "tp", num(c, "tp"), "show_tp", num(c, "show_tp"))).collect(Collectors.toList())));
        on("/client/video/catListNew", this::catList);
        on("/client/video/recommendListNew", this::recommend);
        on("/client/video/subCatList", this::subCatList);
        on("/client/video/svideoCatList", r -> arr(cats.values().stream().filter(c -> num(c, "parent_id") == 4)
                .map(c -> obj("id", num(c, "id"), "category", str(c, "category"), "name", str(c, "category"))).collect(Collectors.toList())));
        on("/client/video/module", this::modules);
        on("/client/video/banner", r -> arr(filter("banners", b -> !b.has("home") && num(b, "category_id") == r.i("category_id", -1))));
        on("/client/video/homeBannerNew", r -> arr(filter("banners", b -> num(b, "home") == r.i("type", 1))));
        on("/client/video/homeTagsNewest2", r -> tags(t -> num(t, "home") == r.i("type", 1)));
        on("/client/video/tagsNewest", r -> tags(t -> !t.has("home") && num(t, "category_id") == r.i("category_id", -1)));
        on("/client/video/tags", r -> tags(t -> !t.has("home") && num(t, "category_id") == r.i("category_id", -1)));
        on("/client/video/getVideoInfo", this::videoInfo);
        on("/client/video/dogeInfo", this::dogeInfo);
        on("/client/video/relatedVideos", this::related);
        on("/client/video/getHighlights", r -> arr(render(visible(v -> small(v)
                && labelsOf(v).stream().anyMatch(l -> num(l, "tp") == 2 && num(l, "video_id") == r.i("video_id", 0))), r.user)));
        on("/client/video/searchVideo", this::filterSearch);
        on("/client/video/wonderfulVideoList", r -> {
            JsonObject page = page(render(hot(visible(BackendApi::small)), r.user), r.s("new_start"), r.i("size", 10), false);
            page.addProperty("title", "精彩视频");
            page.addProperty("title2", "");
            return page;
        });
        on("/client/video/shortVideosByLabels", r -> {
            List<Integer> ids = r.ints("label_ids");
            return page(render(visible(v -> small(v) && num(v, "id") != r.i("video_id", 0) && labelsOf(v).stream()
                    .anyMatch(l -> ids.contains(num(l, "id")))), r.user), r.s("start"), r.i("size", 20), false);
        });
        on("/client/video/addVideoCounts", r -> {
            JsonObject v = video(r.i("video_id", 0));
            v.addProperty("view_counts", num(v, "view_counts") + 1);
            return obj("view_counts", num(v, "view_counts"));
        });
        on("/client/video/share/add", r -> {
            JsonObject v = video(r.i("video_id", 0));
            v.addProperty("share_count", num(v, "share_count") + 1);
            return obj("share_count", num(v, "share_count"));
        });
        on("/client/video/like", r -> {
            User u = r.need();
            int id = num(video(r.i("video_id", 0)), "id");
            if (r.i("state", 1) == 1) u.likes.add(id); else u.likes.remove(id);
            return obj("liked_count", num(renderVideo(videos.get(id), u, false, null), "liked_count"));
        });
        // schedules
        on("/client/video/dayschedule", r -> obj("list", schedule(r, false)));
        on("/client/video/monthschedule", r -> obj("list", schedule(r, true)));
        // search
        on("/client/video/hotSearch", r -> arr(filter("hot_search", h -> num(h, "type") == r.i("type", 0))));
        on("/client/video/search", r -> arr(render(visible(v -> !small(v) && matches(v, r.s("keyword"))), r.user)));
        on("/client/video/searchNew", r -> arr(render(visible(v -> small(v) && matches(v, r.s("keyword"))), r.user)));
        on("/client/union/search", this::searchAll);
        on("/client/video/videokeywordversion", r -> obj("version", num(cfg(), "keyword_version"), "oss_url", "{base}/pinyin/video.csv"));
        on("/client/video/minivideokeywordversion", r -> obj("version", num(cfg(), "small_keyword_version"), "oss_url", "{base}/pinyin/small.csv"));
        // follows, favourites, category collections
        on("/client/video/follow", r -> {
            User u = r.need();
            int id = num(video(r.i("video_id", 0)), "id");
            u.follows.putIfAbsent(id, now());
            return obj("follow_id", id);
        });
        on("/client/video/delFollowVideo", r -> {
            User u = r.need();
            if (!r.ints("video_ids").isEmpty()) u.follows.keySet().removeAll(r.ints("video_ids"));
            else if (r.p.has("del_all")) u.follows.clear();
            return new JsonObject();
        });
        on("/client/video/followVideoList", this::followList);
        on("/client/video/videoIsUpdate", r -> {
            User u = r.user;
            boolean update = u != null && u.follows.entrySet().stream().anyMatch(f -> videos.containsKey(f.getKey())
                    && num(videos.get(f.getKey()), "publish_time") > Math.max(f.getValue(), u.updatesSeen));
            return obj("has_update", update ? 1 : 0);
        });
        on("/client/video/cat/collect", r -> {
            r.need().cats.add(num(category(r.i("category_id", 0)), "id"));
            return new JsonObject();
        });
        on("/client/video/cat/collectDel", r -> {
            r.need().cats.remove(r.i("category_id", 0));
            return new JsonObject();
        });
        on("/client/video/cat/collectList", r -> {
            List<JsonElement> list = new ArrayList<>(); // a guest has none
            for (int id : r.user == null ? new ArrayList<Integer>() : reversed(r.user.cats)) {
                JsonObject c = cats.get(id);
                List<JsonObject> vs = catVideos(id);
                String cover = c.has("cover") ? str(c, "cover") : vs.isEmpty() ? "{base}/img/category.png" : str(vs.get(0), "h_cover");
                list.add(obj("category_id", id, "title", str(c, "category"), "cover", cover));
            }
            return page(list, r.s("new_start"), r.i("size", 20), false);
        });
        // up users
        on("/client/user/upUser", r -> upUser(user(r.i("user_id", 0)), r.user));
        on("/client/user/userFollow", r -> {
            User u = r.need();
            User up = user(r.i("following_id", 0));
            if (r.i("state", 1) == 1) u.following.add(up.id); else u.following.remove(up.id);
            return obj("followed", u.following.contains(up.id) ? 1 : 0);
        });
        on("/client/user/upUserShortVideos", r -> page(render(visible(v -> small(v)
                && num(v, "up_user_id") == r.i("up_user_id", 0)), r.user), r.s("start"), r.i("size", 20), false));
        // play records
        on("/client/video/record/report", this::reportRecords);
        on("/client/video/record/sync", this::syncRecords);
        on("/client/video/record/del", r -> {
            User u = r.need();
            if (!r.ints("video_ids").isEmpty()) u.records.keySet().removeAll(r.ints("video_ids"));
            else if (r.p.has("del_all")) u.records.clear();
            return new JsonObject();
        });
        // ads
        on("/client/advert/getAds", r -> arr(!cfg().get("ads_enabled").getAsBoolean() ? new ArrayList<>() : filter("ads",
                a -> num(a, "tp") == r.i("tp", 0) && (!a.has("category_id") || num(a, "category_id") == r.i("category_id", 0))
                        && (!a.has("video_id") || num(a, "video_id") == r.i("video_id", 0)))));
        // community, stars, news, donuts
        on("/client/community/firstPage", this::communityHome);
        on("/client/community/entNewsLikes", r -> {
            User u = r.need();
            int id = num(newsItem(Integer.parseInt(r.suffix)), "id");
            if (!u.likedNews.remove(id)) u.likedNews.add(id);
            return obj("likes", num(renderNews(news.get(id), u), "likes"), "liked", u.likedNews.contains(id) ? 1 : 0);
        });
        on("/client/community/starNews", r -> {
            List<JsonObject> list = visible(v -> small(v) && !starsOf(v).isEmpty());
            return page(render("hot".equals(r.s("sort_type")) ? hot(list) : newest(list), r.user), r.s("new_start"), r.i("size", 20), false);
        });
        on("/client/community/entNews", r -> {
            List<JsonObject> list = new ArrayList<>(news.values());
            list.sort("hot".equals(r.s("sort_type")) ? Comparator.comparingInt((JsonObject n) -> -num(renderNews(n, null), "likes"))
                    : Comparator.comparingLong((JsonObject n) -> -num(n, "add_time")));
            return page(list.stream().map(n -> renderNews(n, r.user)).collect(Collectors.toList()), r.s("new_start"), r.i("size", 20), true);
        });
        on("/client/community/donutsTask", r -> data.getAsJsonArray("donut_tasks").deepCopy());
        on("/client/community/handleTask", this::donutTask);
        on("/client/community/starInfo", r -> renderStar(star(Integer.parseInt(r.suffix)), r.user));
        on("/client/community/worksList", r -> page(render(visible(v -> !small(v)
                && starsOf(v).contains(r.i("star_id", 0))), r.user), r.s("new_start"), r.i("size", 20), true));
        on("/client/video/starShortVideos", r -> page(render(visible(v -> small(v)
                && starsOf(v).contains(r.i("star_id", 0))), r.user), r.s("start"), r.i("size", 20), false));
        on("/client/video/starRelatedVideos", r -> obj("list", render(visible(v -> small(v)
                && num(v, "id") != r.i("video_id", 0) && starsOf(v).contains(r.i("star_id", 0))), r.user)));
        on("/client/community/followStatus", r -> {
            User u = r.need();
            int id = num(star(r.i("star_id", 0)), "id");
            if (!u.stars.remove(id)) u.stars.add(id);
            return obj("followed", u.stars.contains(id) ? 1 : 0);
        });
        on("/client/community/donuts", this::sendDonuts);
        on("/client/community/starSearch", r -> obj("stars", arr(stars.values().stream()
                .filter(s -> has(str(s, "name"), r.s("keyword"))).map(s -> renderStar(s, r.user)).collect(Collectors.toList()))));
        // uploads and works
        on("/client/user/video/require", r -> obj("credit_require", num(cfg(), "credit_require")));
        on("/client/user/category/list", r -> arr(cats.values().stream().filter(c -> num(c, "parent_id") == 0 && num(c, "tp") != 100)
                .filter(c -> cats.values().stream().anyMatch(s -> num(s, "parent_id") == num(c, "id")))
                .map(c -> obj("id", num(c, "id"), "category", str(c, "category"), "nickname", str(c, "nickname"), "sub_cats",
                        arr(cats.values().stream().filter(s -> num(s, "parent_id") == num(c, "id")).map(s -> obj("id", num(s, "id"),
                                "category", str(s, "category"), "nickname", str(s, "nickname"), "parent_id", num(c, "id"))).collect(Collectors.toList()))))
                .collect(Collectors.toList())));
        on("/client/user/label/history", r -> arr(r.user == null ? new ArrayList<>()
                : reversed(r.user.usedLabels).stream().map(id -> renderLabel(labels.get(id))).collect(Collectors.toList())));
        on("/client/user/label/hot", r -> arr(labels.values().stream().sorted(Comparator.comparingInt(l -> -num(l, "uses")))
                .limit(20).map(this::renderLabel).collect(Collectors.toList())));
        on("/client/video/genLabel", this::genLabel);
        on("/client/user/image/token", r -> obj("token", token(r)));
        on("/client/user/video/token", r -> obj("token", token(r)));
        on("/client/user/video/add", this::addWork);
        on("/client/user/video/update", this::updateWork);
        on("/client/user/video/list", this::works);
        on("/client/user/video/info", r -> obj("info", renderWork(ownWork(r))));
        on("/client/user/video/del", r -> {
            videos.remove(num(ownWork(r), "id"));
            return new JsonObject();
        });
        // danmaku
        on("/client/video/getWordsList", r -> obj("word", str(cfg(), "shield_words")));
        on("/client/video/publishDanmaku", this::sendDanmu);
        on("/client/video/getVideoDanmaku", this::danmuList);
        on("/client/video/likeVideoDanmaku", r -> {
            User u = r.need();
            int id = num(danmu(r.i("danmu_id", 0)), "danmu_id");
            Set<Integer> likes = danmuLikes.computeIfAbsent(id, k -> new HashSet<>());
            if (r.i("state", 1) == 1) likes.add(u.id); else likes.remove(u.id);
            return obj("like_num", likes.size());
        });
        on("/client/video/reportVideoDanmaku", r -> {
            User u = r.need();
            int id = num(danmu(r.i("danmu_id", 0)), "danmu_id");
            if (!danmuReports.computeIfAbsent(id, k -> new HashSet<>()).add(u.id)) throw new ApiError(601, "已经举报过了");
            return report("danmaku", r);
        });
        // comments
        on("/client/comment/video/allcount", r -> obj("all_comment_num", comments.values().stream()
                .filter(c -> num(c, "tp") == r.i("tp", 0) && num(c, "obj_id") == r.i("id", 0)).count()));
        on("/client/comment/video/getcomments", r -> commentList(0, r.i("video_id", 0), r));
        on("/client/comment/star/getcomments", r -> commentList(2, r.i("star_id", 0), r));
        on("/client/comment/video/sublist", r -> obj("sublist", arr(slice(replies(num(comment(r.i("comment_id", 0)), "id")).stream()
                .map(c -> renderReply(c, r.user)).collect(Collectors.toList()), r.i("offset", 0), r.i("max_num", 20)))));
        on("/client/comment/video/new", this::postComment);
        on("/client/comment/star/new", this::postComment);
        on("/client/comment/video/like", r -> {
            User u = r.need();
            int id = num(comment(r.i("comment_id", 0)), "id");
            Map<Integer, Long> likes = commentLikes.computeIfAbsent(id, k -> new LinkedHashMap<>());
            if (r.i("state", 1) == 1) likes.putIfAbsent(u.id, now()); else likes.remove(u.id);
            return obj("like_num", likeNum(comments.get(id)));
        });
        on("/client/comment/video/user/allcomment", this::myComments);
        on("/client/comment/video/user/commentliked", this::likedComments);
        on("/client/comment/video/getcomment", r -> {
            JsonObject c = comment(r.i("comment_id", 0));
            User from = users.get(num(c, "from_user_id"));
            return obj("comment", obj("id", num(c, "id"), "video_id", num(c, "obj_id"), "content", str(c, "content"),
                    "create_time", num(c, "create_time"), "from_user_id", num(c, "from_user_id"), "user_name", name(from),
                    "avatar", avatar(from), "is_follow", r.user != null && r.user.following.contains(num(c, "from_user_id")) ? 1 : 0,
                    "like_num", likeNum(c), "sub_num", replies(num(c, "id")).size()));
        });
        on("/client/comment/complain", r -> {
            r.need();
            comment(r.i("comment_id", 0));
            return report("comment", r);
        });
    }

    // ------------------------------------------------------------------------------ user, login

    private Object sendCode(Req r) {
        String phone = r.s("phone");
        if (phone.length() < 5) throw new ApiError(2002, "手机号格式错误");
        smsCodes.put(phone, str(cfg(), "sms_code"));
        System.out.println("[backend] verification code for " + phone + ": " + str(cfg(), "sms_code"));
        return new JsonObject();
    }

    private void checkCode(Req r) {
        if (!r.s("code").equals(smsCodes.get(r.s("phone")))) throw new ApiError(2003, "验证码错误");
    }

    private Object phoneLogin(Req r) {
        checkCode(r);
        smsCodes.remove(r.s("phone"));
        User u = users.values().stream().filter(x -> x.phone.equals(r.s("phone"))).findFirst().orElse(null);
        if (u == null) {
            u = newUser("用户" + r.s("phone").substring(r.s("phone").length() - 4));
            u.phone = r.s("phone");
        }
        return login(u);
    }

    private Object thirdLogin(Req r) {
        if (!r.has("code")) throw new ApiError(2001, "授权失败");
        int type = r.i("type", 1);
        String key = type + ":" + (r.has("openid") ? r.s("openid") : r.s("code"));
        User u = users.values().stream().filter(x -> x.thirdKey.equals(key)).findFirst().orElse(null);
        if (u == null) {
            u = newUser((type == 1 ? "微信用户" : type == 2 ? "QQ用户" : "微博用户") + (nextId + 1));
            u.thirdKey = key;
        }
        return login(u);
    }

    private User newUser(String name) {
        JsonObject info = cfg().getAsJsonObject("new_user").deepCopy();
        info.addProperty("user_name", name);
        User u = new User(++nextId, info);
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        sessions.remove(u.sid);
        u.sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(u.sid, u);
        JsonObject o = userInfo(u);
        o.addProperty("sid", u.sid);
        return o;
    }

    JsonObject userInfo(User u) {
        today(u);
        JsonObject o = u.info.deepCopy();
        o.remove("followed_count");
        o.addProperty("id", String.valueOf(u.id));
        o.addProperty("app_uid", String.valueOf(u.id));
        o.addProperty("devid", "");
        o.addProperty("mobile", u.phone);
        if (!o.has("email")) o.addProperty("email", "");
        o.addProperty("avatar", avatar(u));
        o.addProperty("cover", o.has("cover") ? str(o, "cover") : str(cfg(), "default_cover"));
        for (String k : new String[]{"city", "birthday", "sign"}) if (!o.has(k)) o.addProperty(k, "");
        int credit = num(o, "credit");
        JsonObject cur = null, next = null;
        for (JsonElement e : data.getAsJsonArray("levels")) {
            JsonObject l = e.getAsJsonObject();
            if (num(l, "credit") <= credit) cur = l;
            else if (next == null) next = l;
        }
        if (cur == null) cur = data.getAsJsonArray("levels").get(0).getAsJsonObject();
        if (next == null) next = cur;
        o.addProperty("credit", credit);
        o.addProperty("level_id", num(cur, "id"));
        o.addProperty("curr_level_name", str(cur, "name"));
        o.addProperty("curr_level_credit", num(cur, "credit"));
        o.addProperty("next_level_name", str(next, "name"));
        o.addProperty("next_level_credit", num(next, "credit"));
        o.addProperty("is_singed", u.lastSign.equals(u.day) ? 1 : 0);
        o.addProperty("max_sign_credit", num(cfg(), "max_sign_credit"));
        o.addProperty("donuts", num(o, "donuts"));
        JsonArray tasks = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("donut_tasks")) {
            int id = num(e.getAsJsonObject(), "task_id");
            int count = u.donutsDone.getOrDefault(id, 0);
            if (count > 0) tasks.add(obj("user_id", u.id, "task_id", id, "donuts", count * num(e.getAsJsonObject(), "donuts"), "count", count));
        }
        o.add("donuts_task_info", tasks);
        o.add("bbs", obj("user_name", str(o, "user_name"), "password", "", "email", "", "bbs_uid", u.id));
        return o;
    }

    private Object updateUserInfo(Req r) {
        User u = r.need();
        if (r.has("nickname")) u.info.addProperty("user_name", r.s("nickname"));
        if (r.has("gender")) u.info.addProperty("gender", r.i("gender", 0));
        for (String k : new String[]{"birthday", "city"}) if (r.has(k)) u.info.addProperty(k, r.s(k));
        if (r.p.has("sign")) u.info.addProperty("sign", r.s("sign"));
        if (r.has("avatar")) u.info.addProperty("avatar", saveImage(u, "avatar", r.s("avatar")));
        if (r.has("cover")) u.info.addProperty("cover", saveImage(u, "cover", r.s("cover")));
        if (r.i("reset_cover", 0) == 1) u.info.remove("cover");
        return userInfo(u);
    }

    private String saveImage(User u, String kind, String encoded) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(encoded);
        } catch (IllegalArgumentException e) {
            bytes = encoded.getBytes(StandardCharsets.UTF_8);
        }
        String key = "user/" + kind + "/" + u.id + "_" + (++nextId) + ".png";
        files.put(key, bytes);
        return "{base}/files/" + key;
    }

    private Object bindPhone(Req r) {
        User u = r.need();
        checkCode(r);
        User owner = users.values().stream().filter(x -> x.phone.equals(r.s("phone"))).findFirst().orElse(null);
        if (owner != null && owner != u) {
            if (!r.has("keep_uid")) return obj("result", 0, "duplicated_user", obj("id", owner.id));
            // The kept account takes the phone and the other's sign-in; the other one is dropped.
            User kept = r.i("keep_uid", 0) == owner.id ? owner : u, dropped = kept == owner ? u : owner;
            if (kept.thirdKey.isEmpty()) kept.thirdKey = dropped.thirdKey;
            users.remove(dropped.id);
            sessions.remove(dropped.sid);
            u = kept;
        }
        smsCodes.remove(r.s("phone"));
        u.phone = r.s("phone");
        JsonObject o = login(u);
        o.addProperty("result", 1);
        o.add("userinfo", obj("id", String.valueOf(u.id), "sid", u.sid));
        return o;
    }

    private void today(User u) {
        String d = LocalDate.now(ZONE).toString();
        if (!d.equals(u.day)) {
            u.day = d;
            u.tasksDone.clear();
            u.donutsDone.clear();
            u.minutes = 0;
        }
    }

    private int signCredit(User u) {
        boolean signedToday = u.lastSign.equals(u.day);
        boolean streak = u.lastSign.equals(LocalDate.now(ZONE).minusDays(1).toString());
        int days = signedToday ? u.signDays : streak ? u.signDays + 1 : 1;
        return Math.min(days, num(cfg(), "max_sign_credit"));
    }

    private Object levelTasks(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int done = 0;
            if (r.user != null) {
                today(r.user);
                done = r.user.tasksDone.getOrDefault(num(t, "id"), 0);
                if (num(t, "id") == 6) t.addProperty("credit", signCredit(r.user));
            }
            t.addProperty("finish_num", done);
            t.addProperty("is_finish", done >= num(t, "all_num") ? 1 : 0);
            list.add(t);
        }
        return list;
    }

    /** Counts one step of a credit task for today and adds its credit; false when already complete. */
    private boolean award(User u, int taskId) {
        today(u);
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            int done = u.tasksDone.getOrDefault(taskId, 0);
            if (num(t, "id") != taskId || done >= num(t, "all_num")) continue;
            u.tasksDone.put(taskId, done + 1);
            u.info.addProperty("credit", num(u.info, "credit") + (taskId == 6 ? signCredit(u) : num(t, "credit")));
            return true;
        }
        return false;
    }

    private Object viewingTime(Req r) {
        User u = r.need();
        today(u);
        u.minutes += Math.max(0, r.i("minute", 0));
        for (JsonElement e : data.getAsJsonArray("tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (t.has("minutes") && u.minutes >= num(t, "minutes")) award(u, num(t, "id"));
        }
        return obj("minutes", u.minutes, "credit", num(u.info, "credit"));
    }

    private Object userCredit(Req r) {
        User u = r.need();
        today(u);
        int type = r.i("type", 0);
        if (type == 6) {
            if (u.lastSign.equals(u.day)) throw new ApiError(2005, "今日已签到");
            boolean streak = u.lastSign.equals(LocalDate.now(ZONE).minusDays(1).toString());
            award(u, 6);
            u.signDays = streak ? u.signDays + 1 : 1;
            u.lastSign = u.day;
        } else {
            award(u, type);
        }
        return obj("credit", num(u.info, "credit"));
    }

    private JsonObject report(String kind, Req r) {
        JsonObject o = r.p.deepCopy();
        o.addProperty("kind", kind);
        o.addProperty("reporter", r.user == null ? 0 : r.user.id);
        reports.add(o);
        return new JsonObject();
    }

    // ---------------------------------------------------------------------------------- videos

    static boolean small(JsonObject v) {
        return num(v, "display_tp") == 4;
    }

    JsonObject video(int id) {
        JsonObject v = videos.get(id);
        if (v == null) throw new ApiError(404, "视频不存在");
        return v;
    }

    JsonObject category(int id) {
        JsonObject c = cats.get(id);
        if (c == null) throw new ApiError(404, "分类不存在");
        return c;
    }

    /** Works still in review or rejected are only seen by their owner, in the works list. */
    List<JsonObject> visible(Predicate<JsonObject> f) {
        return videos.values().stream().filter(v -> !v.has("work_state") || num(v, "work_state") == 1).filter(f).collect(Collectors.toList());
    }

    static List<JsonObject> hot(List<JsonObject> list) {
        list.sort(Comparator.comparingInt(v -> -num(v, "view_counts")));
        return list;
    }

    static List<JsonObject> newest(List<JsonObject> list) {
        list.sort(Comparator.comparingLong(v -> -num(v, "publish_time")));
        return list;
    }

    boolean under(int catId, int c) {
        for (int i = 0; i < 5 && catId != 0; i++) {
            if (catId == c) return true;
            catId = cats.containsKey(catId) ? num(cats.get(catId), "parent_id") : 0;
        }
        return false;
    }

    /** A category's videos: a topic lists its own, the timing type lists the coming ones, others their tree. */
    List<JsonObject> catVideos(int c) {
        JsonObject cat = cats.get(c);
        if (cat != null && cat.has("videos")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : cat.getAsJsonArray("videos")) {
                JsonObject v = videos.get(e.getAsInt());
                if (v != null && (!v.has("work_state") || num(v, "work_state") == 1)) list.add(v);
            }
            return list;
        }
        if (cat != null && num(cat, "tp") == 4 && num(cat, "show_tp") == 11) return visible(v -> num(v, "screen_time") > now());
        return visible(v -> under(num(v, "category_id"), c));
    }

    List<JsonObject> labelsOf(JsonObject v) {
        List<JsonObject> list = new ArrayList<>();
        if (v.has("labels")) for (JsonElement e : v.getAsJsonArray("labels")) if (labels.containsKey(e.getAsInt())) list.add(labels.get(e.getAsInt()));
        return list;
    }

    Set<Integer> starsOf(JsonObject v) {
        Set<Integer> set = new LinkedHashSet<>();
        if (v.has("stars")) for (JsonElement e : v.getAsJsonArray("stars")) set.add(e.getAsInt());
        for (JsonObject l : labelsOf(v)) if (num(l, "tp") == 3) set.add(num(l, "star_id"));
        return set;
    }

    JsonObject renderLabel(JsonObject l) {
        return obj("id", num(l, "id"), "name", str(l, "name"), "nickname", str(l, "name"), "tp", num(l, "tp"),
                "video_id", num(l, "video_id"), "star_id", num(l, "star_id"), "MapVideoId", num(l, "video_id"));
    }

    List<JsonElement> render(List<JsonObject> list, User u) {
        return list.stream().map(v -> (JsonElement) renderVideo(v, u, false, null)).collect(Collectors.toList());
    }

    /** A ResourceBean as the app reads it, with the asking user's follow/like state; full adds episodes and streams. */
    JsonObject renderVideo(JsonObject v, User u, boolean full, String episode) {
        int id = num(v, "id");
        JsonObject o = v.deepCopy();
        for (String k : new String[]{"pinyin", "episodes", "vcodes", "stars", "labels", "media", "work_state", "work_time", "reason", "detail_type"}) o.remove(k);
        JsonArray ls = new JsonArray();
        for (JsonObject l : labelsOf(v)) ls.add(renderLabel(l));
        o.add("labels", ls);
        boolean followed = u != null && u.follows.containsKey(id);
        long fans = users.values().stream().filter(x -> x.follows.containsKey(id)).count();
        long likes = num(v, "likes") + users.values().stream().filter(x -> x.likes.contains(id)).count();
        o.addProperty("followed", followed ? 1 : 0);
        o.addProperty("is_collected", followed);
        o.addProperty("followed_count", fans);
        o.addProperty("collects", fans);
        o.addProperty("likes", likes);
        o.addProperty("liked_count", likes);
        o.addProperty("liked", u != null && u.likes.contains(id) ? 1 : 0);
        if (followed) {
            o.addProperty("follow_id", id);
            o.addProperty("follow_time", u.follows.get(id));
        }
        User up = users.get(num(v, "up_user_id"));
        if (up != null) {
            o.addProperty("up_username", name(up));
            o.addProperty("up_avatar", avatar(up));
            o.addProperty("up_followed", u != null && u.following.contains(up.id) ? 1 : 0);
        }
        JsonObject rec = u == null ? null : u.records.get(id);
        JsonArray eps = episodes(v, rec);
        if (rec != null) {
            o.addProperty("video_episode_id", num(rec, "video_episode_id"));
            for (JsonElement e : eps) {
                if (num(e.getAsJsonObject(), "video_episode_id") == num(rec, "video_episode_id")) {
                    o.addProperty("episode_record", str(e.getAsJsonObject(), "episode"));
                }
            }
        }
        if (full && eps.size() > 0) {
            JsonObject cur = null;
            for (JsonElement e : eps) {
                JsonObject x = e.getAsJsonObject();
                boolean asked = episode != null && (episode.equals(str(x, "episode")) || episode.equals(str(x, "video_episode_id")));
                boolean played = episode == null && rec != null && num(rec, "video_episode_id") == num(x, "video_episode_id");
                if (asked || played) cur = x;
            }
            if (cur == null) cur = eps.get(0).getAsJsonObject();
            o.add("sub_list", eps);
            o.addProperty("episode", str(cur, "episode"));
            o.addProperty("video_episode_id", num(cur, "video_episode_id"));
            o.addProperty("oss_url", str(cur, "oss_url"));
            o.add("stream", cur.get("stream").deepCopy());
        }
        return o;
    }

    /** Episode ids are video id * 100 + position (video 3 has 301, 302, 303). */
    JsonArray episodes(JsonObject v, JsonObject rec) {
        JsonArray list = new JsonArray();
        JsonArray names = v.getAsJsonArray("episodes");
        User up = users.get(num(v, "up_user_id"));
        String url = v.has("media") ? str(v, "media") : MEDIA;
        for (int i = 0; names != null && i < names.size(); i++) {
            int eid = num(v, "id") * 100 + i + 1;
            String ep = names.get(i).getAsString();
            String title = num(v, "display_tp") == 2 ? str(v, "name") + " 第" + ep + "集"
                    : num(v, "display_tp") == 3 ? str(v, "name") + " " + ep + "期" : str(v, "name");
            JsonArray streams = data.getAsJsonArray("streams").deepCopy();
            for (JsonElement s : streams) { // each line its own address (the first one the plain file)
                int vtype = num(s.getAsJsonObject(), "vtype");
                s.getAsJsonObject().addProperty("url", url + (vtype > 1 ? "?vtype=" + vtype : ""));
            }
            list.add(obj("video_episode_id", eid, "name", title, "episode", ep, "oss_url", url, "h_cover", str(v, "h_cover"),
                    "v_cover", str(v, "v_cover"), "remain_time", rec != null && num(rec, "video_episode_id") == eid ? num(rec, "remain_time") : 0,
                    "director", str(v, "director"), "cast", str(v, "cast"), "up_name", up == null ? "" : name(up),
                    "isdownload", num(v, "isdownload"), "vcode", v.has("vcodes") ? v.getAsJsonArray("vcodes").get(i).getAsString() : "",
                    "cloudtype", "", "stream", streams));
        }
        return list;
    }

    /**
     * A page: has_next, new_start (the next offset; a number where the app reads one) and list.
     * config.page_cap, when set, caps the size of every page, as a loaded server does.
     */
    JsonObject page(List<JsonElement> items, String start, int size, boolean numeric) {
        int from = 0;
        try {
            from = Math.max(0, Integer.parseInt(start.trim()));
        } catch (NumberFormatException ignored) {
        }
        if (size <= 0) size = 20;
        if (cfg().has("page_cap")) size = Math.min(size, num(cfg(), "page_cap"));
        int to = Math.min(items.size(), from + size);
        boolean next = to < items.size();
        JsonObject o = obj("has_next", next ? 1 : 0, "list", slice(items, from, size));
        o.add("new_start", numeric ? new JsonPrimitive(to) : new JsonPrimitive(next ? String.valueOf(to) : ""));
        return o;
    }

    static <T> List<T> slice(List<T> list, int from, int size) {
        from = Math.max(0, Math.min(from, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, size))));
    }

    private Object catList(Req r) {
        int c = r.i("category_id", 0);
        JsonObject cat = cats.get(c);
        JsonObject page = page(render(catVideos(c), r.user), r.s("new_start"), r.i("size", 20), false);
        page.addProperty("title", cat == null ? "" : str(cat, "category"));
        page.addProperty("title2", cat == null ? "" : str(cat, "nickname"));
        page.addProperty("collected", r.user != null && r.user.cats.contains(c) ? 1 : 0);
        page.add("category_first", obj("is_end", num(page, "has_next") == 1 ? 0 : 1));
        return page;
    }

    private Object recommend(Req r) {
        JsonArray list = new JsonArray();
        for (int id : r.ints("category_ids")) {
            JsonObject c = cats.get(id);
            List<JsonObject> vs = c == null ? new ArrayList<>() : catVideos(id);
            if (vs.isEmpty()) continue;
            list.add(obj("category_id", id, "tp", num(c, "tp"), "show_tp", num(c, "show_tp"), "list", render(slice(vs, 0, 6), r.user)));
        }
        return obj("recommendations", list);
    }

    private Object subCatList(Req r) {
        JsonArray list = new JsonArray();
        for (int id : r.ints("category_ids")) {
            JsonObject c = cats.get(id);
            if (c == null) continue;
            JsonObject page = page(render(catVideos(id), r.user), "", 6, false);
            list.add(obj("id", id, "category", str(c, "category"), "name", str(c, "category"), "nickname", str(c, "nickname"),
                    "video_list", page.get("list"), "has_next", page.get("has_next"), "new_start", page.get("new_start")));
        }
        return list;
    }

    private Object modules(Req r) {
        boolean ads = cfg().get("ads_enabled").getAsBoolean();
        return arr(filter("modules", m -> num(m, "category_id") == r.i("category_id", 0) && (ads || num(m, "type") != -100)));
    }

    private JsonArray tags(Predicate<JsonObject> f) {
        JsonArray list = new JsonArray();
        for (JsonObject t : filter("tags", f)) {
            t.remove("home");
            list.add(t);
        }
        return list;
    }

    /** Deep copies of the seed array's items that pass f. */
    List<JsonObject> filter(String name, Predicate<JsonObject> f) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray(name)) if (f.test(e.getAsJsonObject())) list.add(e.getAsJsonObject().deepCopy());
        return list;
    }

    private Object videoInfo(Req r) {
        JsonObject v = video(Integer.parseInt(r.suffix));
        boolean own = r.user != null && num(v, "up_user_id") == r.user.id;
        if (v.has("work_state") && num(v, "work_state") != 1 && !own) throw new ApiError(404, "视频不存在");
        return renderVideo(v, r.user, true, r.has("episode") ? r.s("episode") : null);
    }

    /**
     * The offline player SDK's info of the episode with this vcode (DogeLib's NativeBridge asks for it):
     * its name, duration in ms (the served WAV lasts 500 ms), default vtype and streams.
     */
    private Object dogeInfo(Req r) {
        for (JsonObject v : videos.values()) {
            for (JsonElement e : episodes(v, null)) {
                JsonObject ep = e.getAsJsonObject();
                if (!r.has("vcode") || !r.s("vcode").equals(str(ep, "vcode"))) continue;
                JsonArray streams = new JsonArray();
                int vtype = 0;
                for (JsonElement x : ep.getAsJsonArray("stream")) {
                    JsonObject s = x.getAsJsonObject();
                    if (vtype == 0 || s.get("default").getAsBoolean()) vtype = num(s, "vtype");
                    streams.add(obj("definationName", str(s, "name"), "format", str(s, "format"), "size", num(s, "size"),
                            "url", str(s, "url"), "vcode", str(ep, "vcode"), "vtype", num(s, "vtype")));
                }
                return obj("videoname", str(ep, "name"), "duration", 500, "default_vtype", vtype, "streams", streams);
            }
        }
        throw new ApiError(404, "视频不存在");
    }

    private Object related(Req r) {
        JsonObject v = videos.get(r.i("video_id", 0));
        int cat = r.i("category_id", v == null ? 0 : num(v, "category_id"));
        int top = cat;
        while (cats.containsKey(top) && num(cats.get(top), "parent_id") != 0) top = num(cats.get(top), "parent_id");
        int t = top;
        return arr(render(slice(hot(visible(x -> num(x, "id") != r.i("video_id", 0) && under(num(x, "category_id"), t))), 0, r.i("num", 10)), r.user));
    }

    private Object filterSearch(Req r) {
        List<JsonObject> list = visible(v -> !small(v));
        JsonObject page = new JsonObject();
        for (JsonElement row : data.getAsJsonArray("filters")) {
            for (String key : row.getAsJsonObject().keySet()) {
                String want = r.s(key);
                page.addProperty(key, want);
                if (want.isEmpty()) continue;
                list.removeIf(v -> !want.equals(key.equals("displayTp") ? String.valueOf(num(v, "display_tp"))
                        : key.equals("year") ? String.valueOf(Instant.ofEpochSecond(num(v, "screen_time")).atZone(ZONE).getYear()) : str(v, key)));
            }
        }
        JsonObject p = page(render(list, r.user), String.valueOf(r.i("start", 0)), r.i("size", 18), false);
        for (String k : page.keySet()) p.add(k, page.get(k));
        p.add("condition", data.getAsJsonArray("filters").deepCopy());
        return p;
    }

    private List<JsonElement> schedule(Req r, boolean month) {
        LocalDate today = LocalDate.now(ZONE);
        String date = r.s("date");
        List<JsonElement> list = new ArrayList<>();
        List<JsonObject> entries = filter("schedules", s -> true);
        entries.sort(Comparator.comparingInt((JsonObject s) -> num(s, "day")).thenComparing(s -> str(s, "time")));
        for (JsonObject s : entries) {
            LocalDate day = today.plusDays(num(s, "day"));
            boolean inRange = month ? (date.length() >= 7 ? day.toString().startsWith(date.substring(0, 7))
                    : !day.isBefore(today) && day.isBefore(today.plusDays(31)))
                    : day.toString().equals(date.isEmpty() ? today.toString() : date);
            JsonObject v = videos.get(num(s, "video_id"));
            if (!inRange || v == null || (r.has("category_id") && r.i("category_id", 0) > 0 && !under(num(v, "category_id"), r.i("category_id", 0)))) continue;
            String[] hm = str(s, "time").split(":");
            LocalDateTime at = day.atTime(Integer.parseInt(hm[0]), Integer.parseInt(hm[1]));
            JsonObject o = renderVideo(v, r.user, false, null);
            o.addProperty("time_stamp", at.atZone(ZONE).toEpochSecond());
            o.addProperty("timestr", str(s, "time"));
            o.addProperty("template_color", str(s, "template_color"));
            o.addProperty("template_img", str(s, "template_img"));
            list.add(o);
        }
        return list;
    }

    /** The followed videos, newest follow first; a guest gets an empty page. */
    private Object followList(Req r) {
        User u = r.user;
        if (u == null) return page(new ArrayList<>(), "", 1, false);
        u.updatesSeen = now();
        int type = r.i("video_type", -1);
        List<Map.Entry<Integer, Long>> follows = new ArrayList<>(u.follows.entrySet());
        follows.sort(Comparator.comparingLong(e -> -e.getValue()));
        List<JsonObject> list = new ArrayList<>();
        for (Map.Entry<Integer, Long> f : follows) {
            JsonObject v = videos.get(f.getKey());
            if (v != null && (type < 0 || (type == 4) == small(v))) list.add(v);
        }
        return page(render(list, u), r.s("new_start"), r.i("size", 20), false);
    }

    // --------------------------------------------------------------------------------- search

    static boolean has(String text, String keyword) {
        return !keyword.isEmpty() && text.toLowerCase().contains(keyword.toLowerCase());
    }

    static String initials(String pinyin) {
        StringBuilder b = new StringBuilder();
        for (String s : pinyin.trim().split("\\s+")) if (!s.isEmpty()) b.append(s.charAt(0));
        return b.toString();
    }

    boolean matches(JsonObject v, String kw) {
        String kwNoSpace = kw.replace(" ", "");
        return has(str(v, "name"), kw) || has(str(v, "cast"), kw) || has(str(v, "director"), kw)
                || has(str(v, "pinyin").replace(" ", ""), kwNoSpace) || has(initials(str(v, "pinyin")), kwNoSpace);
    }

    private Object searchAll(Req r) {
        String kw = r.s("keyword");
        boolean zsgy = false;
        for (JsonElement e : cfg().getAsJsonArray("zsgy_keywords")) zsgy |= has(kw, e.getAsString());
        return obj("zsgy", zsgy,
                "stars", stars.values().stream().filter(s -> has(str(s, "name"), kw)).map(s -> renderStar(s, r.user)).collect(Collectors.toList()),
                "videos", render(visible(v -> !small(v) && matches(v, kw)), r.user),
                "short_video_list", render(visible(v -> small(v) && matches(v, kw)), r.user),
                "ent_news_list", news.values().stream().filter(n -> has(str(n, "title"), kw)).map(n -> renderNews(n, r.user)).collect(Collectors.toList()),
                "act_list", filter("activities", a -> has(str(a, "title") + str(a, "content"), kw)),
                "user_list", users.values().stream().filter(x -> num(x.info, "is_up") == 1 && has(name(x), kw))
                        .map(x -> upUser(x, r.user)).collect(Collectors.toList()));
    }

    /** The two keyword files PinyinLoader imports: header name,pinyin,short_pinyin. */
    String pinyinCsv(boolean small) {
        StringBuilder b = new StringBuilder("name,pinyin,short_pinyin\n");
        synchronized (this) {
            for (JsonObject v : visible(x -> small(x) == small && x.has("pinyin"))) {
                b.append(str(v, "name").replace(",", " ")).append(',').append(str(v, "pinyin").replace(" ", ""))
                        .append(',').append(initials(str(v, "pinyin"))).append('\n');
            }
        }
        return b.toString();
    }

    // ---------------------------------------------------------------------------- users, stars

    User user(int id) {
        User u = users.get(id);
        if (u == null) throw new ApiError(404, "用户不存在");
        return u;
    }

    String name(User u) {
        return u == null ? "用户" : str(u.info, "user_name");
    }

    String avatar(User u) {
        return u != null && u.info.has("avatar") ? str(u.info, "avatar") : str(cfg(), "default_avatar");
    }

    JsonObject upUser(User up, User viewer) {
        long fans = num(up.info, "followed_count") + users.values().stream().filter(x -> x.following.contains(up.id)).count();
        return obj("id", up.id, "user_name", name(up), "avatar", avatar(up), "sign", str(up.info, "sign"),
                "followed", viewer != null && viewer.following.contains(up.id) ? 1 : 0, "is_up", num(up.info, "is_up"),
                "followed_count", fans, "following_count", up.following.size());
    }

    JsonObject star(int id) {
        JsonObject s = stars.get(id);
        if (s == null) throw new ApiError(404, "明星不存在");
        return s;
    }

    JsonObject renderStar(JsonObject s, User u) {
        int id = num(s, "id");
        JsonObject o = s.deepCopy();
        o.addProperty("fans_count", num(s, "fans_count") + users.values().stream().filter(x -> x.stars.contains(id)).count());
        o.addProperty("followed", u != null && u.stars.contains(id) ? 1 : 0);
        return o;
    }

    JsonObject newsItem(int id) {
        JsonObject n = news.get(id);
        if (n == null) throw new ApiError(404, "资讯不存在");
        return n;
    }

    JsonObject renderNews(JsonObject n, User u) {
        int id = num(n, "id");
        JsonObject o = n.deepCopy();
        o.addProperty("likes", num(n, "likes") + users.values().stream().filter(x -> x.likedNews.contains(id)).count());
        o.addProperty("liked", u != null && u.likedNews.contains(id) ? 1 : 0);
        return o;
    }

    private Object communityHome(Req r) {
        List<JsonObject> top = slice(hot(visible(v -> !small(v))), 0, 5);
        JsonArray videosTop = new JsonArray();
        for (int i = 0; i < top.size(); i++) {
            videosTop.add(obj("video_id", num(top.get(i), "id"), "rank", i + 1, "name", str(top.get(i), "name"), "h_cover", str(top.get(i), "h_cover")));
        }
        List<JsonObject> ns = new ArrayList<>(news.values());
        ns.sort(Comparator.comparingLong(n -> -num(n, "add_time")));
        return obj("banners", data.getAsJsonArray("community_banners").deepCopy(), "notice", data.getAsJsonArray("activities").deepCopy(),
                "videos", videosTop, "news", ns.stream().map(n -> renderNews(n, r.user)).collect(Collectors.toList()));
    }

    private Object donutTask(Req r) {
        User u = r.need();
        today(u);
        int type = r.i("task_type", 0);
        for (JsonElement e : data.getAsJsonArray("donut_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (num(t, "task_id") != type) continue;
            int done = u.donutsDone.getOrDefault(type, 0);
            if (done >= num(t, "times")) throw new ApiError(3002, "今日任务已完成");
            u.donutsDone.put(type, done + 1);
            u.info.addProperty("donuts", num(u.info, "donuts") + num(t, "donuts"));
            return obj("donuts", num(u.info, "donuts"), "count", done + 1);
        }
        throw new ApiError(404, "任务不存在");
    }

    private Object sendDonuts(Req r) {
        User u = r.need();
        JsonObject s = star(r.i("star_id", 0));
        int n = r.i("num", 0);
        if (n <= 0) throw new ApiError(3003, "数量错误");
        if (num(u.info, "donuts") < n) throw new ApiError(3001, "甜甜圈不足");
        u.info.addProperty("donuts", num(u.info, "donuts") - n);
        s.addProperty("donuts", num(s, "donuts") + n);
        s.addProperty("popularity", num(s, "popularity") + n);
        return obj("donuts", num(u.info, "donuts"), "star_donuts", num(s, "donuts"));
    }

    // ----------------------------------------------------------------------------- play records

    private Object reportRecords(Req r) {
        User u = r.need();
        JsonElement list = r.p.get("list");
        if (list != null && list.isJsonArray()) {
            for (JsonElement e : list.getAsJsonArray()) {
                JsonObject x = e.getAsJsonObject();
                int id = num(x, "video_id");
                if (!videos.containsKey(id)) continue;
                JsonObject rec = obj("video_id", id, "category_id", num(x, "category_id"), "video_episode_id", num(x, "video_episode_id"),
                        "remain_time", num(x, "remain_time"), "record_time", num(x, "record_time"), "ver", ++ver);
                u.records.remove(id);
                u.records.put(id, rec);
            }
        }
        return obj("ver", ver);
    }

    private Object syncRecords(Req r) {
        User u = r.need();
        int since = r.i("ver", 0);
        List<JsonObject> recs = u.records.values().stream().filter(x -> num(x, "ver") > since)
                .sorted(Comparator.comparingInt(x -> num(x, "ver"))).limit(Math.max(1, r.i("size", 100))).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (JsonObject rec : recs) {
            JsonObject v = videos.get(num(rec, "video_id"));
            if (v == null) continue;
            JsonObject o = renderVideo(v, u, false, null);
            for (String k : rec.keySet()) if (!k.equals("video_id")) o.add(k, rec.get(k));
            list.add(o);
        }
        return obj("list", list);
    }

    // ------------------------------------------------------------------------- uploads, works

    private String token(Req r) {
        r.need();
        if (!r.has("key")) throw new ApiError(4001, "缺少key");
        String policy = GSON.toJson(obj("scope", "local:" + r.s("key"), "deadline", now() + 3600));
        String token = "local:" + UUID.randomUUID().toString().replace("-", "") + ":"
                + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
        tokens.put(token, r.s("key"));
        return token;
    }

    /** The Qiniu-style form upload: stores the file under its key and answers what WorkSubmitter reads. */
    synchronized JsonObject upload(String token, String key, byte[] bytes) {
        // Tokens here are only looked up in the table this class filled, so the deadline written
        // into the policy is never checked. Qiniu's upload service refuses a token whose deadline
        // has passed.
        if (!tokens.containsKey(token)) throw new ApiError(401, "invalid token");
        if (key == null || key.isEmpty()) key = tokens.get(token);
        files.put(key, bytes);
        int w = 0, h = 0;
        if (bytes.length > 24 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G') {
            w = java.nio.ByteBuffer.wrap(bytes, 16, 8).getInt();
            h = java.nio.ByteBuffer.wrap(bytes, 20, 4).getInt();
        }
        String hash;
        try {
            // The hash is the URL-safe Base64 of a plain SHA-1 over the whole file. Qiniu's etag
            // instead puts a marker byte ahead of the SHA-1, and for files over 4 MB it hashes the
            // SHA-1s of the 4 MB blocks.
            hash = Base64.getUrlEncoder().encodeToString(java.security.MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return obj("key", key, "hash", hash, "qiniu_key", key, "qiniu_url", "{base}/files/" + key,
                "upload_file_id", ++nextId, "width", w, "height", h, "size", bytes.length);
    }

    private Object genLabel(Req r) {
        int tp = r.i("tp", 1), videoId = tp == 2 ? r.i("video_id", 0) : 0, starId = tp == 3 ? r.i("star_id", 0) : 0;
        String name = r.s("name");
        if (name.isEmpty()) throw new ApiError(4001, "标签不能为空");
        JsonObject label = labels.values().stream().filter(l -> num(l, "tp") == tp && str(l, "name").equals(name)
                && num(l, "video_id") == videoId && num(l, "star_id") == starId).findFirst().orElse(null);
        if (label == null) {
            label = obj("id", ++nextId, "name", name, "tp", tp, "video_id", videoId, "star_id", starId, "uses", 0);
            labels.put(num(label, "id"), label);
        }
        if (r.user != null) {
            r.user.usedLabels.remove(num(label, "id"));
            r.user.usedLabels.add(num(label, "id"));
        }
        return obj("label", renderLabel(label));
    }

    private void applyWork(JsonObject v, Req r) {
        if (r.has("category_id")) v.addProperty("category_id", r.i("category_id", 0));
        if (r.has("name")) {
            v.addProperty("name", r.s("name"));
            v.addProperty("title", r.s("name"));
        }
        if (r.p.has("detail_desc")) v.addProperty("desc", r.s("detail_desc"));
        if (r.has("detail_type")) v.addProperty("detail_type", r.i("detail_type", 1));
        if (r.p.has("label_ids")) {
            JsonArray ls = new JsonArray();
            for (int id : r.ints("label_ids")) {
                if (!labels.containsKey(id)) continue;
                ls.add(id);
                labels.get(id).addProperty("uses", num(labels.get(id), "uses") + 1);
            }
            v.add("labels", ls);
        }
        v.addProperty("work_state", 3);
        v.addProperty("work_time", System.currentTimeMillis());
        v.addProperty("reason", "");
    }

    private Object addWork(Req r) {
        User u = r.need();
        if (!files.containsKey(r.s("qiniu_key"))) throw new ApiError(4004, "文件不存在");
        if (!r.has("name")) throw new ApiError(4001, "标题不能为空");
        int id = ++nextId;
        JsonObject v = obj("id", id, "display_tp", 4, "episodes", arr(List.of("1")), "episode_all", 1, "episode_now", "1", "ended", 2,
                "state", 1, "publish_time", now(), "screen_time", now(), "view_counts", 0, "likes", 0, "share_count", 0, "up_user_id", u.id,
                "media", r.s("qiniu_url"), "h_cover", r.s("h_cover"), "v_cover", r.s("v_cover"), "s_cover", r.s("s_cover"),
                "duration", r.i("duration", 0), "width", r.i("width", 0), "height", r.i("height", 0), "size", r.i("size", 0));
        applyWork(v, r);
        videos.put(id, v);
        return obj("video_id", id);
    }

    private JsonObject ownWork(Req r) {
        User u = r.need();
        JsonObject v = video(r.i("video_id", 0));
        if (!v.has("work_state") || num(v, "up_user_id") != u.id) throw new ApiError(403, "不是你的作品");
        return v;
    }

    private Object updateWork(Req r) {
        applyWork(ownWork(r), r);
        return new JsonObject();
    }

    /** Review: a work waits review_delay_ms, then passes, or is rejected when it holds a shield word. */
    private void review() {
        long now = System.currentTimeMillis();
        for (JsonObject v : videos.values()) {
            if (num(v, "work_state") != 3 || now - v.get("work_time").getAsLong() < num(cfg(), "review_delay_ms")) continue;
            boolean bad = false;
            for (String w : str(cfg(), "shield_words").split(",")) bad |= !w.isEmpty() && (str(v, "name") + str(v, "desc")).contains(w);
            v.addProperty("work_state", bad ? 2 : 1);
            v.addProperty("reason", bad ? "内容含有违规词" : "");
        }
    }

    JsonObject renderWork(JsonObject v) {
        int id = num(v, "id");
        JsonArray ls = new JsonArray();
        for (JsonObject l : labelsOf(v)) {
            int tp = num(l, "tp");
            ls.add(obj("tp", tp, "id", tp == 2 ? num(l, "video_id") : tp == 3 ? num(l, "star_id") : num(l, "id"), "name", str(l, "name")));
        }
        JsonObject shown = renderVideo(v, null, false, null);
        JsonObject cat = cats.get(num(v, "category_id"));
        return obj("id", id, "state", num(v, "work_state"), "reason", str(v, "reason"), "name", str(v, "name"),
                "h_cover", str(v, "h_cover"), "v_cover", str(v, "v_cover"), "s_cover", str(v, "s_cover"), "create_time", num(v, "publish_time"),
                "view_counts", num(v, "view_counts"), "liked_count", num(shown, "liked_count"), "followed_count", num(shown, "followed_count"),
                "share_count", num(v, "share_count"), "danmu_count", danmaku.values().stream().filter(d -> num(d, "video_episode_id") / 100 == id).count(),
                "comment_count", comments.values().stream().filter(c -> num(c, "tp") == 0 && num(c, "obj_id") == id).count(),
                "detail_desc", str(v, "desc"), "episode_now", str(v, "episode_now"), "tp", num(v, "detail_type"),
                "cat_id", num(v, "category_id"), "category", cat == null ? "" : str(cat, "category"), "episode_oss_url", str(v, "media"), "labels", ls);
    }

    private Object works(Req r) {
        User u = r.need();
        List<JsonObject> mine = videos.values().stream().filter(v -> v.has("work_state") && num(v, "up_user_id") == u.id)
                .sorted(Comparator.comparingLong(v -> -v.get("work_time").getAsLong())).collect(Collectors.toList());
        int tp = r.i("tp", 1);
        List<JsonElement> list = mine.stream().filter(v -> tp == 1 ? num(v, "work_state") == 1 : num(v, "work_state") != 1)
                .map(v -> (JsonElement) renderWork(v)).collect(Collectors.toList());
        JsonObject page = page(list, r.s("new_start"), r.i("size", 20), false);
        page.addProperty("denied_total", mine.stream().filter(v -> num(v, "work_state") == 2).count());
        page.addProperty("work_total", mine.stream().filter(v -> num(v, "work_state") == 1).count());
        return page;
    }

    // ---------------------------------------------------------------------------------- danmaku

    JsonObject danmu(int id) {
        JsonObject d = danmaku.get(id);
        if (d == null) throw new ApiError(404, "弹幕不存在");
        return d;
    }

    private Object sendDanmu(Req r) {
        User u = r.need();
        if (!r.has("message")) throw new ApiError(4001, "弹幕不能为空");
        int id = ++nextId;
        danmaku.put(id, obj("danmu_id", id, "video_episode_id", r.i("video_episode_id", 0), "offset", r.i("offset", 0),
                "message", r.s("message"), "color", r.has("color") ? r.s("color") : "FFFFFF", "danmu_user_id", u.id));
        return obj("danmu_id", id);
    }

    private Object danmuList(Req r) {
        int ep = r.i("video_episode_id", 0), from = r.i("offset", 0), to = from + r.i("duration", 20);
        JsonArray list = new JsonArray();
        danmaku.values().stream().filter(d -> num(d, "video_episode_id") == ep && num(d, "offset") >= from && num(d, "offset") < to)
                .sorted(Comparator.comparingInt(d -> num(d, "offset"))).limit(r.i("limit", 500)).forEach(d -> {
                    JsonObject o = d.deepCopy();
                    o.remove("video_episode_id");
                    int id = num(d, "danmu_id");
                    o.addProperty("like_flag", r.user != null && danmuLikes.getOrDefault(id, Set.of()).contains(r.user.id) ? 1 : 0);
                    o.addProperty("report_flag", r.user != null && danmuReports.getOrDefault(id, Set.of()).contains(r.user.id) ? 1 : 0);
                    list.add(o);
                });
        return obj("end_offset", to, "list", list);
    }

    // --------------------------------------------------------------------------------- comments

    JsonObject comment(int id) {
        JsonObject c = comments.get(id);
        if (c == null) throw new ApiError(404, "评论不存在");
        return c;
    }

    int likeNum(JsonObject c) {
        return num(c, "like_num") + commentLikes.getOrDefault(num(c, "id"), Map.of()).size();
    }

    List<JsonObject> replies(int id) {
        return comments.values().stream().filter(c -> num(c, "father_comment_id") == id)
                .sorted(Comparator.comparingLong(c -> num(c, "create_time"))).collect(Collectors.toList());
    }

    JsonObject renderReply(JsonObject c, User u) {
        User from = users.get(num(c, "from_user_id")), to = users.get(num(c, "to_user_id"));
        JsonObject target = comments.get(num(c, "reply_id"));
        return obj("id", num(c, "id"), "content", str(c, "content"), "create_time", num(c, "create_time"),
                "from_user_id", num(c, "from_user_id"), "from_user_name", name(from), "from_user_avatar", avatar(from),
                "to_user_id", num(c, "to_user_id"), "to_user_name", to == null ? "" : name(to), "to_user_avatar", to == null ? "" : avatar(to),
                "is_like", u != null && commentLikes.getOrDefault(num(c, "id"), Map.of()).containsKey(u.id) ? 1 : 0, "like_num", likeNum(c),
                "parent_comment_id", num(c, "father_comment_id"), "reply_comment_id", num(c, "reply_id"),
                "reply_content", target == null ? "" : str(target, "content"));
    }

    JsonObject renderComment(JsonObject c, User u) {
        JsonObject o = renderReply(c, u);
        int obj = num(c, "obj_id"), tp = num(c, "tp");
        List<JsonObject> subs = replies(num(c, "id"));
        o.addProperty("tp", tp);
        o.addProperty("obj_id", obj);
        o.addProperty("video_id", tp == 0 ? obj : 0);
        o.addProperty("is_follow", u != null && u.following.contains(num(c, "from_user_id")) ? 1 : 0);
        o.addProperty("sub_num", subs.size());
        o.add("sub_comments", arr(slice(subs, 0, 3).stream().map(s -> renderReply(s, u)).collect(Collectors.toList())));
        JsonObject target = tp == 0 ? videos.get(obj) : stars.get(obj);
        o.addProperty("commentTitle", target == null ? "" : str(target, "name"));
        return o;
    }

    private Object commentList(int tp, int objId, Req r) {
        List<JsonObject> list = comments.values().stream().filter(c -> num(c, "tp") == tp && num(c, "obj_id") == objId
                && num(c, "father_comment_id") == 0).collect(Collectors.toList());
        Comparator<JsonObject> newest = Comparator.comparingLong((JsonObject c) -> -num(c, "create_time")).thenComparingInt(c -> -num(c, "id"));
        list.sort(r.i("sort_by", 0) == 1 ? newest : Comparator.comparingInt((JsonObject c) -> -likeNum(c)).thenComparing(newest));
        return obj("comment_list", slice(list, r.i("offset", 0), r.i("max_num", 30)).stream().map(c -> renderComment(c, r.user)).collect(Collectors.toList()));
    }

    private Object postComment(Req r) {
        User u = r.need();
        int tp = r.i("tp", 0), objId = r.i("obj_id", 0);
        if (tp == 0) video(objId); else star(objId);
        if (!r.has("content")) throw new ApiError(4001, "评论不能为空");
        int father = 0, to = 0, reply = 0;
        if (r.i("comment_type", 0) == 1) {
            JsonObject f = comment(r.i("father_comment_id", 0));
            father = num(f, "father_comment_id") != 0 ? num(f, "father_comment_id") : num(f, "id");
            reply = comments.containsKey(r.i("reply_id", 0)) ? r.i("reply_id", 0) : num(f, "id");
            to = r.i("to_user_id", num(comments.get(reply), "from_user_id"));
        }
        int id = ++nextId;
        comments.put(id, obj("id", id, "tp", tp, "obj_id", objId, "from_user_id", u.id, "content", r.s("content"), "create_time", now(),
                "father_comment_id", father, "to_user_id", to, "reply_id", reply, "like_num", 0));
        return obj("comment_id", id);
    }

    private Object myComments(Req r) {
        User u = r.need();
        boolean toMe = r.i("comment_type", 0) == 1;
        List<JsonObject> list = comments.values().stream().filter(c -> toMe ? num(c, "to_user_id") == u.id && num(c, "from_user_id") != u.id
                : num(c, "from_user_id") == u.id).sorted(Comparator.comparingLong(c -> -num(c, "create_time"))).collect(Collectors.toList());
        return obj("comment_list", slice(list, r.i("offset", 0), r.i("max_num", 20)).stream().map(c -> {
            JsonObject target = comments.get(num(c, "reply_id"));
            return obj("id", num(c, "id"), "content", str(c, "content"), "create_time", num(c, "create_time"),
                    "from_user_name", name(users.get(num(c, "from_user_id"))),
                    "to_user_name", users.containsKey(num(c, "to_user_id")) ? name(users.get(num(c, "to_user_id"))) : "",
                    "parent_comment_id", num(c, "father_comment_id"), "parent_content", target == null ? "" : str(target, "content"));
        }).collect(Collectors.toList()));
    }

    private Object likedComments(Req r) {
        User u = r.need();
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments.values()) {
            if (num(c, "from_user_id") != u.id) continue;
            for (Map.Entry<Integer, Long> like : commentLikes.getOrDefault(num(c, "id"), Map.of()).entrySet()) {
                User by = users.get(like.getKey());
                list.add(obj("id", num(c, "id"), "liked_by_user_id", String.valueOf(like.getKey()), "liked_by_user_name", name(by),
                        "liked_by_user_avatar", avatar(by), "create_time", like.getValue(), "to_user_name", name(u), "content", str(c, "content")));
            }
        }
        list.sort(Comparator.comparingLong(x -> -num(x, "create_time")));
        return obj("liked_list", slice(list, r.i("offset", 0), r.i("max_num", 20)));
    }

    // ------------------------------------------------------------------------------ H5 pages

    /** The community guide page: a news item (type 1), activity (2) or community banner, with the like bridge. */
    synchronized String guidePage(Map<String, String> q) {
        int id = parseInt(q.get("id"));
        String type = q.getOrDefault("type", "");
        User viewer = users.get(parseInt(q.get("uid")));
        JsonObject item = type.equals("1") ? news.get(id) : null;
        for (String name : new String[]{"activities", "community_banners"}) {
            for (JsonElement e : data.getAsJsonArray(name)) {
                if (item == null && num(e.getAsJsonObject(), "id") == id && (!type.equals("2") || name.equals("activities"))) item = e.getAsJsonObject();
            }
        }
        if (item == null) return html("内容不存在", "", "");
        String text = item.has("content") ? str(item, "content") : str(item, "text");
        String like = "";
        if (type.equals("1")) {
            int likes = num(renderNews(item, viewer), "likes");
            like = "<p><button onclick=\"like()\">赞 <span id=\"likes\">" + likes + "</span></button></p><script>var item={id:" + id
                    + ",likes:" + likes + "};function like(){if(window.Android){Android.like(JSON.stringify(item));}}"
                    + "function likeCallback(s){var o=JSON.parse(s);if(o.result){item.likes=o.like;"
                    + "document.getElementById('likes').innerText=o.like;}}</script>";
        }
        return html(str(item, "title"), text, like);
    }

    String h5(String name) {
        JsonArray p = data.getAsJsonObject("pages").getAsJsonArray(name);
        return p == null ? null : html(p.get(0).getAsString(), p.get(1).getAsString(),
                name.equals("advice") ? "<form method=\"post\"><textarea name=\"text\"></textarea><button>提交</button></form>" : "");
    }

    synchronized void feedback(String text) {
        reports.add(obj("kind", "advice", "text", text));
    }

    static String html(String title, String text, String extra) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
                + esc(title) + "</title></head><body><h2>" + esc(title) + "</h2><p>" + esc(text) + "</p>" + extra + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---------------------------------------------------------------------------------- JSON

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static <T> List<T> reversed(Collection<T> c) {
        List<T> list = new ArrayList<>(c);
        java.util.Collections.reverse(list);
        return list;
    }

    static int num(JsonObject o, String k) {
        JsonElement e = o.get(k);
        if (e == null || !e.isJsonPrimitive()) return 0;
        JsonPrimitive p = e.getAsJsonPrimitive();
        if (p.isBoolean()) return p.getAsBoolean() ? 1 : 0;
        if (p.isNumber()) return p.getAsInt();
        return parseInt(p.getAsString());
    }

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], tree(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Collection<?> c) {
        JsonArray a = new JsonArray();
        for (Object x : c) a.add(tree(x));
        return a;
    }

    static JsonElement tree(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) return arr((Collection<?>) v);
        return new JsonPrimitive(String.valueOf(v));
    }
}

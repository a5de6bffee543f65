// Stand-in for the app's backend web API: the state (users, settings, statistics, likes, comments,
// groups) and the 37 actions of web/WebManager, computed from that state and the request. What the
// real server would e-mail is written to the log and kept for ApiServer.lastActivationKey/lastResetCode.
// Cities, driving schools and groups come from server-data.json beside this file.
package com.norbevan.ppdukraineexam.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.ToIntFunction;
import java.util.stream.Collectors;

final class ApiState {

    static final Map<String, String> ACTIVATION_MAILS = new ConcurrentHashMap<>();
    static final Map<String, String> RESET_MAILS = new ConcurrentHashMap<>();
    private static final String DATA_FILE = "server-data.json";
    private static final String[] COUNTERS = {"ea", "ta", "sea", "seawe", "stawe", "peosbe", "pefsbe", "peits",
            "peiom", "peitm", "peifm", "peism", "tfir", "tsir", "ttir", "tfifir", "teir", "efir", "esir", "etir",
            "efifir", "eeir", "reac", "eeac", "rtac", "etac", "nsq", "nrq", "ttt", "tttiem", "lsnc"};
    private static final Set<String> CATEGORIES = Set.of("A1", "B1", "C1", "D1", "C1E", "D1E", "A", "B", "C", "D",
            "T", "BE", "CE", "DE");
    private static final int NO_TIME = 1200, MAX_DEVICES = 3, PER_PAGE = 10, TOP = 100;
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();

    record StoredFile(String contentType, byte[] bytes) {}

    static final class ApiError extends RuntimeException {
        ApiError(String message) {
            super(message);
        }
    }

    static final class User {
        int id, regionId, cityId, drivingSchoolId, driversLicense, insurance = 1, bankType, groupId, monthBase;
        String email, password, name, phone, carModel, avatar, locale, categories = "B;", activationKey, resetCode;
        String month = "", lastVisit;
        boolean activated;
        final Set<String> devices = new LinkedHashSet<>();
        final Set<Integer> favorites = new TreeSet<>();
        final Map<String, Integer> achievements = new TreeMap<>();
        final Map<String, Integer> counters = new HashMap<>();
        int bestTime = NO_TIME, bestMonthTime = NO_TIME;
        final Set<Integer> done = new LinkedHashSet<>(), errors = new LinkedHashSet<>();
    }

    static final class Comment {
        int id, userId, parentId, questionId, bankType;
        String text, createdAt, updatedAt;
        List<String> images = new ArrayList<>();
        final Map<Integer, Integer> votes = new HashMap<>();
    }

    final String baseUrl;
    private final JsonObject data;
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Comment> comments = new LinkedHashMap<>();
    private final Map<Integer, Map<Integer, Integer>> questionVotes = new HashMap<>();
    private final Map<String, StoredFile> files = new ConcurrentHashMap<>();

    ApiState(String baseUrl) {
        this.baseUrl = baseUrl;
        this.data = loadData();
    }

    private static JsonObject loadData() {
        try (InputStream in = ApiState.class.getResourceAsStream(DATA_FILE);
             Reader reader = in != null ? new InputStreamReader(in, StandardCharsets.UTF_8)
                     : Files.newBufferedReader(Paths.get("stubs/com/norbevan/ppdukraineexam/stubs/server", DATA_FILE))) {
            return new JsonParser().parse(reader).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("cannot read " + DATA_FILE, e);
        }
    }

    StoredFile file(String name) {
        return files.get(name);
    }

    /** Runs one action and returns its JSON reply; a failed check answers {"ERROR": message}. */
    synchronized String call(String method, JsonObject d, Map<String, ApiServer.Upload> uploads) {
        JsonElement reply;
        try {
            reply = dispatch(method == null ? "" : method, d, uploads);
        } catch (ApiError e) {
            reply = obj("ERROR", e.getMessage());
        }
        String json = GSON.toJson(reply);
        ApiServer.log(method + " -> " + (json.length() > 300 ? json.substring(0, 300) + "..." : json));
        return json;
    }

    private JsonElement dispatch(String method, JsonObject d, Map<String, ApiServer.Upload> uploads) {
        switch (method) {
            case "emailIsFree": return obj("RESULT", byEmail(str(d, "email")) == null);
            case "registerUser": return registerUser(d);
            case "resendActivationEmail": {
                User u = byEmail(str(d, "email"));
                if (u == null) throw new ApiError("email not registered");
                if (u.activated) throw new ApiError("email already activated");
                mailActivation(u);
                return ok("ok");
            }
            case "activateUser": {
                User u = users.values().stream().filter(x -> x.activationKey != null
                        && x.activationKey.equals(str(d, "activationKey"))).findFirst().orElse(null);
                if (u == null) throw new ApiError("activation key is wrong");
                addDevice(u, str(d, "deviceId"));
                u.activated = true;
                u.activationKey = null;
                return login(u);
            }
            case "pRemindStep1": {
                User u = byEmail(str(d, "email"));
                if (u == null) throw new ApiError("email not registered");
                u.resetCode = String.format("%06d", RANDOM.nextInt(1_000_000));
                RESET_MAILS.put(u.email, u.resetCode);
                ApiServer.log("MAIL to " + u.email + ": your password reset code is " + u.resetCode);
                return ok("ok");
            }
            case "changePasswordUsingCode": {
                User u = byEmail(str(d, "email"));
                String code = str(d, "code");
                if (u == null || u.resetCode == null || !u.resetCode.equals(code)) throw new ApiError("wrong code");
                u.password = required(d, "password");
                u.resetCode = null;
                return ok("ok");
            }
            case "loginUser": return loginUser(d);
            case "updateUserPersonalData": return updatePersonalData(auth(d), d, uploads);
            case "changePassword": {
                User u = auth(d);
                if (!u.password.equals(str(d, "oldPassword"))) throw new ApiError("password incorrect");
                u.password = required(d, "newPassword");
                return ok("ok");
            }
            case "isHasSiteProAccount": auth(d); return ok("0");
            case "getUserQuestionsCategories": return ok(auth(d).categories);
            case "updateUserQuestionsCategories": {
                User u = auth(d);
                StringBuilder categories = new StringBuilder();
                for (String name : String.valueOf(str(d, "newCategories")).split(";")) {
                    if (name.trim().isEmpty()) continue;
                    if (!CATEGORIES.contains(name.trim())) throw new ApiError("unknown category " + name);
                    categories.append(name.trim()).append(';');
                }
                u.categories = categories.toString();
                return ok("ok");
            }
            case "getLocale": return ok(auth(d).locale);
            case "updateLocale": {
                User u = auth(d);
                u.locale = locale(str(d, "newLocale"), null);
                return ok("ok");
            }
            case "getQuestionBankType": return ok(String.valueOf(auth(d).bankType));
            case "updateQuestionBankType": {
                User u = auth(d);
                int type = num(d, "newType", -1);
                if (type != 0 && type != 1) throw new ApiError("unknown question bank type");
                u.bankType = type;
                return ok("ok");
            }
            case "getLastQuestionsUpdate": return ok(data.get("lastQuestionsUpdate").getAsString());
            case "getFavoritesQuestions": {
                User u = users.get(num(d, "userId", 0));
                if (u == null || !u.activated) throw new ApiError("device id mismatch");
                return ok(join(u.favorites));
            }
            case "updateQuestionsFavoritesStatus": {
                User u = auth(d);
                for (Map.Entry<String, Integer> change : pairs(str(d, "changes")).entrySet()) {
                    int id = toInt(change.getKey());
                    if (change.getValue() == 1) u.favorites.add(id); else u.favorites.remove(id);
                }
                return ok(join(u.favorites));
            }
            case "getUserStatistics": return statistics(auth(d));
            case "updateUserStatistics": return updateStatistics(auth(d), d);
            case "getUserAchievements": return ok(joinMap(auth(d).achievements));
            case "updateAchievementStatistics": {
                User u = auth(d);
                for (Map.Entry<String, Integer> change : pairs(str(d, "changes")).entrySet()) {
                    if (change.getValue() < 0 || change.getValue() > 2) throw new ApiError("unknown achievement status");
                    u.achievements.merge(change.getKey(), change.getValue(), Math::max);
                }
                return ok(joinMap(u.achievements));
            }
            case "getJsonStatistics": return rating(d);
            case "getUsersCount": return obj("total", users.size());
            case "rateEntity": {
                User u = auth(d);
                if (!"question".equals(str(d, "entityType"))) throw new ApiError("unknown entity type");
                int id = num(d, "entityId", 0);
                vote(questionVotes.computeIfAbsent(id, k -> new HashMap<>()), u.id, num(d, "status", -1));
                return result(questionStatus(id, u));
            }
            case "getQuestionRateStatus": return result(questionStatus(num(d, "questionId", 0), optionalUser(d)));
            case "getEntityRateStatus": {
                User u = optionalUser(d);
                JsonArray list = new JsonArray();
                for (String id : String.valueOf(str(d, "entityIds")).split(",")) {
                    if (!id.trim().isEmpty()) list.add(questionStatus(toInt(id.trim()), u));
                }
                return result(list);
            }
            case "getJsonComments": return questionComments(d);
            case "getUserComments": return userComments(d);
            case "addComment": return addComment(auth(d), d, uploads);
            case "updateComment": {
                User u = auth(d);
                Comment c = comments.get(num(d, "commentId", 0));
                if (c == null) throw new ApiError("comment not found");
                if (c.userId != u.id) throw new ApiError("not your comment");
                c.text = commentText(d, uploads);
                c.images = store(uploads);
                c.updatedAt = now();
                return ok("ok");
            }
            case "rateComment": {
                User u = auth(d);
                Comment c = comments.get(num(d, "commentId", 0));
                if (c == null) throw new ApiError("comment not found");
                vote(c.votes, u.id, num(d, "status", -1));
                return obj("likesCount", count(c.votes, 2), "dislikesCount", count(c.votes, 1));
            }
            case "getMyGroup": return myGroup(auth(d), locale(str(d, "locale"), "uk"));
            case "leaveGroup": {
                User u = auth(d);
                if (u.groupId == 0) throw new ApiError("not in a group");
                u.groupId = 0;
                return ok("ok");
            }
            case "getCitiesByRegion": {
                JsonObject region = find(data.getAsJsonArray("regions"), "id", num(d, "regionId", 0));
                if (region == null) throw new ApiError("unknown region");
                return result(named(region.getAsJsonArray("cities"), locale(str(d, "locale"), "uk"), null, 0));
            }
            case "getDrivingSchoolsByCity":
                return result(named(data.getAsJsonArray("schools"), locale(str(d, "locale"), "uk"), "cityId", num(d, "cityId", 0)));
            default:
                throw new ApiError("unknown method " + method);
        }
    }

    // ---- account

    private JsonElement registerUser(JsonObject d) {
        String email = normEmail(required(d, "email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+")) throw new ApiError("email is wrong");
        if (byEmail(email) != null) throw new ApiError("email is busy");
        User u = new User();
        u.id = users.size() + 1;
        u.email = email;
        u.password = required(d, "password");
        u.name = str(d, "name");
        u.cityId = num(d, "cityId", 0);
        u.regionId = regionOfCity(u.cityId);
        u.locale = locale(str(d, "locale"), "uk");
        for (JsonElement group : data.getAsJsonArray("groups")) {
            for (JsonElement member : group.getAsJsonObject().getAsJsonArray("members")) {
                if (normEmail(member.getAsString()).equals(email)) u.groupId = group.getAsJsonObject().get("id").getAsInt();
            }
        }
        users.put(u.id, u);
        mailActivation(u);
        return ok("ok");
    }

    private void mailActivation(User u) {
        if (u.activationKey == null) u.activationKey = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
        ACTIVATION_MAILS.put(u.email, u.activationKey);
        ApiServer.log("MAIL to " + u.email + ": activate your account: https://pdd-site.example/?activate=" + u.activationKey);
    }

    private JsonElement loginUser(JsonObject d) {
        User u = byEmail(str(d, "email"));
        if (u == null) throw new ApiError("email not registered");
        boolean social = d.has("is_from_social") && d.get("is_from_social").getAsBoolean();
        if (!social && !u.password.equals(str(d, "password"))) throw new ApiError("password incorrect");
        if (!u.activated) throw new ApiError("email not activated");
        String device = str(d, "deviceId");
        if (!u.devices.contains(device)) {
            if (num(d, "is_manual_input", 0) != 1) throw new ApiError("device id mismatch");
            addDevice(u, device);
        }
        return login(u);
    }

    private static void addDevice(User u, String device) {
        if (device == null || device.isEmpty()) throw new ApiError("device id is empty");
        if (!u.devices.contains(device) && u.devices.size() >= MAX_DEVICES) throw new ApiError("too many device ids");
        u.devices.add(device);
    }

    private JsonObject login(User u) {
        u.lastVisit = now();
        // site PRO accounts are never granted and purchase tokens are not validated here
        return obj("ID", u.id, "fio", u.name, "regionId", u.regionId, "cityId", u.cityId, "drivingSchoolId",
                u.drivingSchoolId, "groupId", u.groupId, "phone", u.phone, "driversLicense", u.driversLicense,
                "carModel", u.carModel, "insurance", u.insurance, "avatarSrc", u.avatar,
                "ihspa", 0, "ProLeft", 0L, "tknVldtn", 0);
    }

    private JsonElement updatePersonalData(User u, JsonObject d, Map<String, ApiServer.Upload> uploads) {
        if (d.has("name")) u.name = str(d, "name");
        if (d.has("cityId")) u.cityId = num(d, "cityId", 0);
        if (d.has("regionId")) u.regionId = num(d, "regionId", 0);
        if (d.has("phone")) u.phone = str(d, "phone");
        if (d.has("drivingSchoolId")) u.drivingSchoolId = num(d, "drivingSchoolId", 0);
        if (d.has("driversLicense")) u.driversLicense = num(d, "driversLicense", 0) == 1 ? 1 : 0;
        if (d.has("carModel")) u.carModel = str(d, "carModel");
        if (d.has("insurance")) u.insurance = Math.max(1, Math.min(4, num(d, "insurance", 1)));
        ApiServer.Upload avatar = uploads.get("avatar");
        if (avatar != null) u.avatar = store(avatar);
        return obj("RESULT", "ok", "avatarUrl", u.avatar);
    }

    // ---- statistics and rating

    private JsonObject statistics(User u) {
        rollMonth(u);
        JsonObject o = obj("btep", u.bestTime, "btepitm", u.bestMonthTime, "dqs", u.done, "eqs", u.errors);
        for (String key : COUNTERS) o.addProperty(key, u.counters.getOrDefault(key, 0));
        return o;
    }

    private JsonObject updateStatistics(User u, JsonObject d) {
        rollMonth(u);
        int before = position(u);
        for (String key : COUNTERS) {
            if (d.has(key)) u.counters.merge(key, Math.max(0, num(d, key, 0)), Integer::sum);
        }
        int time = num(d, "btep", NO_TIME);
        if (time > 0 && time < NO_TIME) u.bestTime = Math.min(u.bestTime, time);
        time = num(d, "btepitm", NO_TIME);
        if (time > 0 && time < NO_TIME) u.bestMonthTime = Math.min(u.bestMonthTime, time);
        for (int id : ids(d.get("dqs"))) {
            u.errors.remove(id);
            u.done.add(id);
        }
        for (int id : ids(d.get("eqs"))) {
            u.done.remove(id);
            u.errors.add(id);
        }
        JsonObject o = statistics(u);
        if (num(d, "isRated", 0) == 1) o.addProperty("rbaa", before + ":" + position(u));
        return o;
    }

    /** A new month starts the monthly rating from the current points and clears the month's best time. */
    private static void rollMonth(User u) {
        String month = new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date());
        if (!month.equals(u.month)) {
            u.month = month;
            u.monthBase = points(u);
            u.bestMonthTime = NO_TIME;
        }
    }

    /** Rating points from the totals, weighted as the app's UserStatisticsController.getRating (without achievements). */
    private static int points(User u) {
        ToIntFunction<String> c = key -> u.counters.getOrDefault(key, 0);
        return c.applyAsInt("tfir") * 2 + c.applyAsInt("tsir") * 3 + c.applyAsInt("ttir") * 4
                + c.applyAsInt("tfifir") * 5 + c.applyAsInt("teir") * 6
                + c.applyAsInt("efir") * 3 + c.applyAsInt("esir") * 4 + c.applyAsInt("etir") * 5
                + c.applyAsInt("efifir") * 6 + c.applyAsInt("eeir") * 7
                + Math.max(c.applyAsInt("rtac") - c.applyAsInt("etac"), 0)
                + Math.max((c.applyAsInt("reac") - c.applyAsInt("eeac")) * 2, 0)
                + c.applyAsInt("peosbe") * 30 + c.applyAsInt("pefsbe") * 10 + c.applyAsInt("peits") * 50
                + c.applyAsInt("peiom") * 30 + c.applyAsInt("peitm") * 20 + c.applyAsInt("peifm") * 10
                + c.applyAsInt("peism") * 5;
    }

    /** 1-based place in the all-regions, all-time points rating. */
    private int position(User u) {
        int mine = points(u);
        return 1 + (int) users.values().stream().filter(x -> x != u && x.activated && points(x) > mine).count();
    }

    private JsonElement rating(JsonObject d) {
        boolean monthly = "monthly".equals(str(d, "range")), times = "times".equals(str(d, "type"));
        int zone = num(d, "zone", 0);
        users.values().forEach(ApiState::rollMonth);
        ToIntFunction<User> value = times ? (monthly ? u -> u.bestMonthTime : u -> u.bestTime)
                : (monthly ? u -> points(u) - u.monthBase : ApiState::points);
        List<User> ranked = users.values().stream()
                .filter(u -> u.activated && (zone == 0 || u.regionId == zone))
                .filter(u -> times ? value.applyAsInt(u) < NO_TIME : value.applyAsInt(u) > 0)
                .sorted(Comparator.comparingInt((User u) -> times ? value.applyAsInt(u) : -value.applyAsInt(u))
                        .thenComparingInt(u -> u.id))
                .limit(TOP).collect(Collectors.toList());
        JsonArray list = new JsonArray();
        for (User u : ranked) {
            int v = value.applyAsInt(u);
            list.add(obj("user_name", displayName(u), "value", times ? String.format(Locale.ROOT, "%d:%02d", v / 60, v % 60)
                    : String.valueOf(v), "region_id", u.regionId, "userId", u.id, "rank", list.size() + 1));
        }
        return list;
    }

    // ---- likes and comments

    private static void vote(Map<Integer, Integer> votes, int userId, int status) {
        if (status < 0 || status > 2) throw new ApiError("unknown rate status");
        if (status == 0) votes.remove(userId); else votes.put(userId, status);
    }

    private static int count(Map<Integer, Integer> votes, int status) {
        return (int) votes.values().stream().filter(s -> s == status).count();
    }

    private JsonObject questionStatus(int id, User u) {
        Map<Integer, Integer> votes = questionVotes.getOrDefault(id, Map.of());
        return obj("id", id, "likesCount", count(votes, 2), "dislikesCount", count(votes, 1),
                "status", u == null ? 0 : votes.getOrDefault(u.id, 0));
    }

    private JsonElement addComment(User u, JsonObject d, Map<String, ApiServer.Upload> uploads) {
        Comment c = new Comment();
        c.parentId = num(d, "parentId", 0);
        c.questionId = num(d, "questionId", num(d, "entityId", 0));
        c.bankType = u.bankType;
        if (c.parentId != 0) {
            Comment parent = comments.get(c.parentId);
            if (parent == null || parent.questionId != c.questionId) throw new ApiError("parent comment not found");
            c.bankType = parent.bankType;
        }
        c.text = commentText(d, uploads);
        c.images = store(uploads);
        c.id = comments.size() + 1;
        c.userId = u.id;
        c.createdAt = c.updatedAt = now();
        comments.put(c.id, c);
        return ok(String.valueOf(c.id));
    }

    private static String commentText(JsonObject d, Map<String, ApiServer.Upload> uploads) {
        String text = str(d, "text");
        if ((text == null || text.trim().isEmpty()) && uploads.isEmpty()) throw new ApiError("comment is empty");
        return text == null ? "" : text;
    }

    /** The question's comments (replies point to their parent through parentId), oldest first. */
    private JsonElement questionComments(JsonObject d) {
        User viewer;
        try {
            viewer = optionalUser(d);
        } catch (ApiError e) {
            viewer = null;
        }
        int qid = num(d, "qid", 0), type = num(d, "questionsType", 0);
        JsonArray list = new JsonArray();
        for (Comment c : comments.values()) {
            if (c.questionId != qid || c.bankType != type) continue;
            User author = users.get(c.userId);
            list.add(obj("id", c.id, "text", c.text, "userId", c.userId, "parentId", c.parentId, "createdAt", c.createdAt,
                    "updateAt", c.updatedAt, "likes", count(c.votes, 2), "dislikes", count(c.votes, 1),
                    "name", displayName(author), "avatar", author.avatar, "userType", 0, "images", String.join(",", c.images),
                    "rateStatus", viewer == null ? 0 : c.votes.getOrDefault(viewer.id, 0)));
        }
        return list;
    }

    private JsonElement userComments(JsonObject d) {
        User u = users.get(num(d, "userId", 0));
        if (u == null) throw new ApiError("user not found");
        boolean clear = num(d, "isClear", 0) == 1;
        List<Comment> mine = comments.values().stream().filter(c -> c.userId == u.id)
                .sorted("rate".equals(str(d, "orderBy"))
                        ? Comparator.comparingInt((Comment c) -> count(c.votes, 1) - count(c.votes, 2)).thenComparingInt(c -> -c.id)
                        : Comparator.comparingInt((Comment c) -> -c.id))
                .collect(Collectors.toList());
        int page = Math.max(1, num(d, "paginationPage", 1));
        JsonArray list = new JsonArray();
        for (Comment c : mine.subList(Math.min(mine.size(), (page - 1) * PER_PAGE), Math.min(mine.size(), page * PER_PAGE))) {
            JsonArray images = new JsonArray();
            for (String url : c.images) images.add(obj("id", images.size() + 1, "src", url.substring(baseUrl.length())));
            list.add(obj("id", c.id, "text", clear ? c.text.replaceAll("<[^>]*>", "") : c.text, "user_id", c.userId,
                    "parent_id", c.parentId, "created_at", c.createdAt, "updated_at", c.updatedAt,
                    "entity", String.valueOf(c.questionId), "entity_type", "question",
                    "rate", count(c.votes, 2) - count(c.votes, 1), "question", obj("id", c.questionId), "images", images));
        }
        return obj("success", obj("comment_rate", mine.stream().mapToInt(c -> count(c.votes, 2) - count(c.votes, 1)).sum(),
                "per_page", PER_PAGE, "total", mine.size(), "totalPages", (mine.size() + PER_PAGE - 1) / PER_PAGE,
                "totalChars", mine.stream().mapToInt(c -> c.text.length()).sum(), "comments", list));
    }

    // ---- groups and reference data

    private JsonElement myGroup(User u, String locale) {
        JsonObject group = find(data.getAsJsonArray("groups"), "id", u.groupId);
        if (group == null) throw new ApiError("not in a group");
        JsonObject t = group.getAsJsonObject("teacher");
        JsonObject school = find(data.getAsJsonArray("schools"), "id", t.get("drivingSchoolId").getAsInt());
        JsonObject city = school == null ? null : findCity(school.get("cityId").getAsInt());
        int groupCount = 0, studentCount = 0;
        for (JsonElement g : data.getAsJsonArray("groups")) {
            if (!g.getAsJsonObject().getAsJsonObject("teacher").get("name").equals(t.get("name"))) continue;
            int id = g.getAsJsonObject().get("id").getAsInt();
            groupCount++;
            studentCount += (int) users.values().stream().filter(x -> x.groupId == id && x.activated).count();
        }
        JsonObject teacher = obj("name", t.get("name"), "drivingSchoolName", school == null ? "" : school.get(locale),
                "city", city == null ? "" : city.get(locale), "rating", t.get("rating"),
                "groupCount", String.valueOf(groupCount), "studentCount", String.valueOf(studentCount));
        JsonArray students = new JsonArray();
        for (User s : users.values()) {
            if (s.groupId != u.groupId || !s.activated) continue;
            rollMonth(s);
            ToIntFunction<String> c = key -> s.counters.getOrDefault(key, 0);
            students.add(obj("id", s.id, "name", displayName(s), "avatar", s.avatar, "ihpa", 0,
                    "totalTestingTime", c.applyAsInt("ttt"), "examAttempts", c.applyAsInt("ea"),
                    "successfulExamAttempts", c.applyAsInt("sea"), "bestTimeExamPassing", s.bestTime,
                    "totalQuestionCount", data.getAsJsonArray("questionCounts").get(s.bankType),
                    "rightAnswerCount", s.done.size(), "errorAnswerCount", s.errors.size(),
                    "category", s.categories.replaceAll(";$", "").replace(";", ", "), "lastVisit", s.lastVisit));
        }
        return obj("RESULT", obj("id", String.valueOf(u.groupId), "name", group.get("name"), "teacher", teacher,
                "students", students));
    }

    /** id + name in the locale of the entries whose filterKey equals filterValue (all with a null key). */
    private static JsonArray named(JsonArray entries, String locale, String filterKey, int filterValue) {
        JsonArray list = new JsonArray();
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if (filterKey != null && entry.get(filterKey).getAsInt() != filterValue) continue;
            list.add(obj("id", entry.get("id"), "name", entry.get(locale)));
        }
        return list;
    }

    private JsonObject findCity(int cityId) {
        for (JsonElement region : data.getAsJsonArray("regions")) {
            JsonObject city = find(region.getAsJsonObject().getAsJsonArray("cities"), "id", cityId);
            if (city != null) return city;
        }
        return null;
    }

    private int regionOfCity(int cityId) {
        for (JsonElement region : data.getAsJsonArray("regions")) {
            if (find(region.getAsJsonObject().getAsJsonArray("cities"), "id", cityId) != null) {
                return region.getAsJsonObject().get("id").getAsInt();
            }
        }
        return 0;
    }

    private static JsonObject find(JsonArray entries, String key, int value) {
        for (JsonElement e : entries) {
            if (e.getAsJsonObject().get(key).getAsInt() == value) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- helpers

    /** The user named by userId whose deviceId is one of its devices. */
    private User auth(JsonObject d) {
        User u = users.get(num(d, "userId", 0));
        if (u == null || !u.activated || !u.devices.contains(str(d, "deviceId"))) throw new ApiError("device id mismatch");
        u.lastVisit = now();
        return u;
    }

    private User optionalUser(JsonObject d) {
        return d.has("userId") ? auth(d) : null;
    }

    private User byEmail(String email) {
        String e = normEmail(email);
        return users.values().stream().filter(u -> u.email.equals(e)).findFirst().orElse(null);
    }

    static String normEmail(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }

    private static String displayName(User u) {
        return u.name != null && !u.name.trim().isEmpty() ? u.name : u.email.substring(0, u.email.indexOf('@'));
    }

    private static String locale(String locale, String fallback) {
        if ("uk".equals(locale) || "ru".equals(locale)) return locale;
        if (fallback == null) throw new ApiError("unknown locale");
        return fallback;
    }

    private List<String> store(Map<String, ApiServer.Upload> uploads) {
        List<String> urls = new ArrayList<>();
        for (Map.Entry<String, ApiServer.Upload> e : uploads.entrySet()) {
            if (e.getKey().startsWith("image")) urls.add(store(e.getValue()));
        }
        return urls;
    }

    private String store(ApiServer.Upload upload) {
        String name = upload.fileName().replaceAll(".*[/\\\\]", "");
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase(Locale.ROOT) : "";
        String type = URLConnection.guessContentTypeFromName(name);
        String stored = (files.size() + 1) + ext.replaceAll("[^.a-z0-9]", "");
        files.put(stored, new StoredFile(type != null ? type : "application/octet-stream", upload.bytes()));
        return baseUrl + "files/" + stored;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A JSON object from key, value pairs; null values are left out. */
    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object value = keysAndValues[i + 1];
            if (value != null) o.add((String) keysAndValues[i], value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        }
        return o;
    }

    private static JsonObject ok(String result) {
        return obj("RESULT", result);
    }

    private static JsonObject result(JsonElement result) {
        return obj("RESULT", result);
    }

    private static String str(JsonObject d, String key) {
        JsonElement e = d.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String required(JsonObject d, String key) {
        String value = str(d, key);
        if (value == null || value.isEmpty()) throw new ApiError(key + " is empty");
        return value;
    }

    private static int num(JsonObject d, String key, int fallback) {
        String value = str(d, key);
        return value == null ? fallback : toInt(value);
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            throw new ApiError("not a number: " + value);
        }
    }

    /** Question ids sent as a JSON array, or as a string such as "[3, 7]" or "3,7". */
    private static List<Integer> ids(JsonElement e) {
        List<Integer> ids = new ArrayList<>();
        if (e == null || e.isJsonNull()) return ids;
        if (e.isJsonArray()) {
            for (JsonElement id : e.getAsJsonArray()) ids.add(id.getAsInt());
        } else {
            for (String id : e.getAsString().replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (!id.isEmpty()) ids.add(toInt(id));
            }
        }
        return ids;
    }

    /** "key:value,key:value" */
    private static Map<String, Integer> pairs(String text) {
        Map<String, Integer> map = new LinkedHashMap<>();
        for (String pair : String.valueOf(text == null ? "" : text).split(",")) {
            if (pair.trim().isEmpty()) continue;
            int colon = pair.lastIndexOf(':');
            if (colon < 1) throw new ApiError("wrong changes: " + pair);
            map.put(pair.substring(0, colon).trim(), toInt(pair.substring(colon + 1)));
        }
        return map;
    }

    private static String join(Set<Integer> ids) {
        return ids.stream().map(String::valueOf).collect(Collectors.joining(","));
    }

    private static String joinMap(Map<String, Integer> map) {
        return map.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(","));
    }
}

package com.melvolix.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Part of the stand-in for the app's backend (see StubServer): all its state, in memory. The
 * HTTP handlers run one at a time under this object's lock; tests may read the fields (e.g.
 * smsCodes for the code a phone was sent) and add what only an operator adds (banners, cover
 * styles, a real-user review).
 */
public final class Store {
    public static final class User {
        public String kid;
        public String username = "";
        public String password = "";
        public String nickname = "";
        public int gender;
        public int constellation;
        public String phone = "";
        public String avatar = "";
        public String signature = "";
        public String birthDate = "0000-00-00";
        public String career = "";
        public String character = "";
        public String habit = "";
        /** Hearts received, and flowers held (received, lucky or left after giving). */
        public int heart;
        public int flower;
        public int flowersReceived;
        /** Visits to the space, and who visited. */
        public int browse;
        public final Set<String> visitors = new LinkedHashSet<String>();
        /** real_user_verify_status: 0/1 none, 2 pending, 3 refused, 4 verified. */
        public int realStatus;
        public String realAuthCode = "";
        /** When the real-user photos were sent, in ms. */
        public long realTime;
        public final List<byte[]> realImages = new ArrayList<byte[]>();
        /** Bound sign-in sites ("qq", "weibo") as {uid, access_token, expires_time}. */
        public final Map<String, String[]> outsite = new HashMap<String, String[]>();
        /** user_settings notify: open, sound, shake, new message, new fans, personal action, non-wifi download, wifi mode. */
        public String[] notify = {"1", "1", "1", "1", "1", "1", "1", "2"};
        /** user_settings privacy: nickname, phone, image, position, message follow only, discussion. */
        public String[] privacy = {"1", "1", "1", "1", "0", "1"};
        public int coverId;
        /** Photos viewed, counted for the lucky flower every LUCKY_EVERY views. */
        public int views;
        /** End of a ban in ms; while it lies ahead, every signed-in call is answered 203. */
        public long prisonFinishTime;
        public long created;
    }

    /** A photo or video in a space (private ones also go to the hall). */
    public static final class Media {
        public long id;
        public String kid;
        /** "space_private_photo" or "space_public_photo". */
        public String type;
        /** 3 for a video, else 1. */
        public int mtype;
        public int source;
        public byte[] image;
        public byte[] audio;
        public String imageUrl = "";
        public String videoUrl = "";
        public long time;
        public long expire;
        public int heart;
        public int flower;
        public int bad;
        public int browse;
        public final Set<String> flowerPersons = new LinkedHashSet<String>();
        /** Users who watched it or answered it (heart, flower, dislike): it leaves their hall. */
        public final Set<String> seenBy = new LinkedHashSet<String>();
    }

    /** A chat (or outside) message's media, fetched by oid by its receivers. */
    public static final class Message {
        public String oid;
        public String sender;
        /** Receivers' kids; empty for a message shared outside the app (anyone signed in). */
        public final Set<String> receivers = new LinkedHashSet<String>();
        public int mtype;
        public int source;
        public int validTime;
        public boolean anonymous;
        public byte[] image;
        public byte[] audio;
        public String videoUrl = "";
        public long time;
    }

    /** Hearts and flowers one user gave another, and when. */
    public static final class Receipt {
        public String from;
        public String to;
        public long mediaId;
        public int heart;
        public int flower;
        public long time;
    }

    public static final class Moment {
        public long id;
        public String kid;
        public int type;
        public int mtype;
        public long time;
        public Map<String, Object> content;
    }

    /** How long a private photo stays, and how much a renewal (50 flowers) adds. */
    static final long EXPIRE_MS = 30L * 24 * 3600 * 1000;
    static final int LUCKY_EVERY = 10;

    public final Map<String, User> users = new LinkedHashMap<String, User>();
    /** Session token (made by the app, sent with every call) to kid. */
    public final Map<String, String> sessions = new HashMap<String, String>();
    /** The last SMS code sent to each phone number. */
    public final Map<String, String> smsCodes = new HashMap<String, String>();
    public final Map<Long, Media> media = new LinkedHashMap<Long, Media>();
    public final Map<String, Message> messages = new LinkedHashMap<String, Message>();
    /** "a>b" when a follows b. */
    public final Set<String> follows = new LinkedHashSet<String>();
    /** Space visits by "visitor>owner". */
    public final Map<String, Integer> visits = new HashMap<String, Integer>();
    /** Each user's blacklist, in the order added. */
    public final Map<String, Set<String>> blacklists = new HashMap<String, Set<String>>();
    /** {reporter, reported, time}. */
    public final List<String[]> reports = new ArrayList<String[]>();
    public final List<Receipt> receipts = new ArrayList<Receipt>();
    public final List<Moment> moments = new ArrayList<Moment>();
    /** Statuses posted through Weibo's API (api.weibo.com), as {uid, status text}. */
    public final List<String[]> weiboStatuses = new ArrayList<String[]>();
    /** Posts made through QQ's t/add_pic_t (graph.qq.com), as {openid, content, picture URL}. */
    public final List<String[]> qqPosts = new ArrayList<String[]>();
    /** Uploaded files served at /files/name. */
    public final Map<String, Req.Blob> files = new HashMap<String, Req.Blob>();
    /** Banners by page 1-3 (get_app_promotion_info1..3), each as the app reads one. */
    public final Map<Integer, List<Map<String, Object>>> banners = new HashMap<Integer, List<Map<String, Object>>>();
    /** Space cover styles, each {id, url, img}. */
    public final List<Map<String, Object>> coverStyles = new ArrayList<Map<String, Object>>();
    /** The hall's cards handed out to each viewer, by viewer and filter ("kid|gender|mtype|stype"). */
    final Map<String, Set<Long>> hallServed = new HashMap<String, Set<Long>>();
    /** Web pages the operator publishes (the help page), HTML by path. */
    public final Map<String, String> pages = new HashMap<String, String>();
    /** The hotspot service's free hotspots (HotspotApi), by bssid, as its operator adds them. */
    public final Set<String> freeHotspots = new LinkedHashSet<String>();
    /** The partner app's package that the download host serves (HotspotApi). */
    public final byte[] partnerApk = HotspotApi.partnerApk();
    /** The latest version of the app the operator published for the update check (UmengApi); code 0: none. */
    public int latestVersionCode;
    public String latestVersionName = "";
    public String latestVersionNotes = "";
    public String latestVersionUrl = "";
    /** Feedback threads by device id (UmengApi), oldest first: {"user", text sent} or {"reply", operator's reply}. */
    public final Map<String, List<String[]>> feedback = new HashMap<String, List<String[]>>();

    private long nextKid = 1000000000000001L;
    private long nextId = 1;
    final Random random = new Random();

    /** The operator's secretary account, the sender of the app's welcome message. */
    public static final String SECRETARY = "9999000000000000";

    {
        User secretary = new User();
        secretary.kid = SECRETARY;
        secretary.nickname = "咔嚓小秘书";
        users.put(SECRETARY, secretary);
    }

    static long now() {
        return System.currentTimeMillis();
    }

    static String dateTime(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    public synchronized long nextId() {
        return nextId++;
    }

    public synchronized User user(String kid) {
        return kid == null ? null : users.get(kid);
    }

    public synchronized User userOfToken(String token) {
        return token == null || token.isEmpty() ? null : users.get(sessions.get(token));
    }

    /** The XMPP login: the kid and a token that has a session for that kid. */
    public synchronized boolean checkSession(String kid, String token) {
        return kid != null && token != null && kid.equals(sessions.get(token)) && users.containsKey(kid);
    }

    public synchronized User byUsername(String username) {
        for (User u : users.values()) {
            if (!u.username.isEmpty() && u.username.equalsIgnoreCase(username)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byPhone(String phone) {
        for (User u : users.values()) {
            if (!phone.isEmpty() && phone.equals(u.phone)) {
                return u;
            }
        }
        return null;
    }

    synchronized User byOutsite(String site, String uid) {
        for (User u : users.values()) {
            String[] b = u.outsite.get(site);
            if (b != null && b[0].equals(uid)) {
                return u;
            }
        }
        return null;
    }

    /** A new account; also how an operator adds one (e.g. an old phone-number account to upgrade). */
    public synchronized User newUser() {
        User u = new User();
        u.kid = Long.toString(nextKid++);
        u.created = now();
        users.put(u.kid, u);
        return u;
    }

    synchronized String newCode(String phone) {
        String code = String.format("%05d", random.nextInt(100000));
        smsCodes.put(phone, code);
        return code;
    }

    /** Stores a file and answers the URL it is served at. */
    synchronized String putFile(Req.Blob blob, String ext) {
        String name = Long.toHexString(random.nextLong() & Long.MAX_VALUE) + files.size() + ext;
        files.put(name, blob);
        return "http://photos.example/files/" + name;
    }

    /** The bytes of a file stored by putFile, by its URL (null if none). */
    public synchronized byte[] file(String url) {
        Req.Blob blob = files.get(url.substring(url.lastIndexOf('/') + 1));
        return blob == null ? null : blob.data;
    }

    // ---- relations ----

    boolean follows(String a, String b) {
        return follows.contains(a + ">" + b);
    }

    /** 0 self, 1 stranger, 2 a follows b, 3 b follows a, 4 both. */
    int relation(String a, String b) {
        if (a.equals(b)) {
            return 0;
        }
        boolean ab = follows(a, b);
        boolean ba = follows(b, a);
        return ab && ba ? 4 : ab ? 2 : ba ? 3 : 1;
    }

    boolean blocked(String owner, String other) {
        Set<String> b = blacklists.get(owner);
        return b != null && b.contains(other);
    }

    int count(String kid, boolean followers) {
        int n = 0;
        for (String f : follows) {
            if (followers ? f.endsWith(">" + kid) : f.startsWith(kid + ">")) {
                n++;
            }
        }
        return n;
    }

    // ---- charm ----

    /** Charm items as the charm page lists them: {item, number, point}. */
    static List<Map<String, Object>> charmItems(User u) {
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        items.add(Json.obj("item", "收到的心", "number", u.heart, "point", u.heart));
        items.add(Json.obj("item", "收到的花", "number", u.flowersReceived, "point", u.flowersReceived * 10));
        items.add(Json.obj("item", "空间访问", "number", u.browse, "point", u.browse));
        return items;
    }

    static int charmPoint(User u) {
        int p = 0;
        for (Map<String, Object> item : charmItems(u)) {
            p += (Integer) item.get("point");
        }
        return p;
    }

    /** 500 points a level: level n from 500 * n points. */
    static int charmLevel(User u) {
        return charmPoint(u) / 500;
    }

    static int charmLevelUp(int level) {
        return (level + 1) * 500;
    }

    static String charmType(int level) {
        return level < 10 ? "silver" : "gold";
    }

    /** Runs a change to the user's counts and records a moment when the charm level rises. */
    void charmChange(User u, Runnable change) {
        int before = charmLevel(u);
        change.run();
        int after = charmLevel(u);
        if (after > before) {
            moment(u, 1001, 0, Json.obj("new_charm_type", charmType(after), "new_charm_level", after));
        }
    }

    // ---- media ----

    boolean expired(Media m) {
        return m.type.equals("space_private_photo") && m.expire <= now();
    }

    int imageCount(User u) {
        int n = 0;
        for (Media m : media.values()) {
            if (m.kid.equals(u.kid) && m.type.equals("space_private_photo") && !expired(m)) {
                n++;
            }
        }
        return n;
    }

    List<Media> mediaOf(String kid, String type) {
        List<Media> list = new ArrayList<Media>();
        for (Media m : media.values()) {
            if (m.kid.equals(kid) && m.type.equals(type)) {
                list.add(0, m);
            }
        }
        return list;
    }

    String coverUrl(User u) {
        for (Map<String, Object> style : coverStyles) {
            if (Integer.valueOf(u.coverId).equals(style.get("id"))) {
                return String.valueOf(style.get("url"));
            }
        }
        return "";
    }

    // ---- moments ----

    public synchronized void moment(User u, int type, int mtype, Map<String, Object> content) {
        Moment m = new Moment();
        m.id = nextId();
        m.kid = u.kid;
        m.type = type;
        m.mtype = mtype;
        m.time = now();
        m.content = content == null ? Json.obj() : content;
        moments.add(m);
    }

    /** The operator's review of a real-user request: 4 verified (with a moment) or 3 refused. */
    public synchronized void reviewRealUser(User u, boolean pass) {
        u.realStatus = pass ? 4 : 3;
        if (pass) {
            moment(u, 1002, 0, null);
        }
    }

    /** "Reborn": the user starts over without relations, photos, chats, hearts or moments. */
    void reborn(User u) {
        String kid = u.kid;
        follows.removeIf(f -> f.startsWith(kid + ">") || f.endsWith(">" + kid));
        visits.keySet().removeIf(v -> v.endsWith(">" + kid));
        blacklists.remove(kid);
        media.values().removeIf(m -> m.kid.equals(kid));
        messages.values().removeIf(m -> m.sender.equals(kid));
        receipts.removeIf(r -> r.to.equals(kid) || r.from.equals(kid));
        moments.removeIf(m -> m.kid.equals(kid));
        u.visitors.clear();
        u.heart = 0;
        u.flowersReceived = 0;
        u.browse = 0;
    }

    synchronized List<User> allUsers() {
        return new ArrayList<User>(users.values());
    }
}

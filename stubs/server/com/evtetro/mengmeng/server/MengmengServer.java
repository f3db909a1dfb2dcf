/*
 * Stand-in for the app's server (not part of the app): a small working replacement of its JSON API and
 * image upload host, state in memory. Start: java -cp <classes>:<jackson jars>
 * com.evtetro.mengmeng.server.MengmengServer [port], then run the app with -Dmengmeng.server=http://127.0.0.1:port
 */
package com.evtetro.mengmeng.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MengmengServer {

    private static final String COOKIE = "MMSID";
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ObjectMapper json = new ObjectMapper();
    private final Random random = new SecureRandom();
    private long nextId = 1;

    private final Map<Long, User> users = new LinkedHashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> verified = new HashSet<>();
    private final Map<Long, Child> children = new LinkedHashMap<>();
    private final List<Member> members = new ArrayList<>();
    private final Map<Long, Pset> psets = new LinkedHashMap<>();
    private final List<Msg> msgs = new ArrayList<>();
    private final List<Invite> invites = new ArrayList<>();
    private final List<Visit> visits = new ArrayList<>();
    private final Map<String, Long> tids = new HashMap<>();
    private final Map<Long, Integer> tidDays = new HashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();

    static class User { long uid; String phone, password, avatar; int country; }
    static class Child { long chid, createUid; String name, avatar; Integer gender, birth; int createTime, updateTime; }
    static class Member { long chid, uid; Long fromUid; String relation, fromRelation; int joinTime, newFamily, newPset; boolean left; }
    static class Pset { long sid, chid, uid; String summary; int createTime; List<Photo> photos = new ArrayList<>();
        List<Comment> comments = new ArrayList<>(); Map<Long, Integer> goods = new LinkedHashMap<>(); }
    static class Photo { long pid, sid, chid, uid; String url, md5; Integer width, height, takeTime; Double lat, lot; int createTime; }
    static class Comment { long cid, uid; Long toCid; String content; int createTime; }
    static class Msg { long mid, chid, toUid, fromUid, sid; int type, createTime; String content; boolean read; }
    static class Invite { String code; long chid, fromUid; Long toUid; int status, createTime; boolean seen; }
    static class Visit { long chid, uid; int createTime; }

    /** A failed call: answered with HTTP 200, success false and this code and message. */
    static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static class NoLogin extends RuntimeException { }

    /** A list answer: one page of data and the total of query.total. */
    static class Page {
        final Object data; final int total;
        Page(Object data, int total) { this.data = data; this.total = total; }
    }

    class Req {
        final String method, host;
        final String[] seg;
        final Map<String, String> q = new HashMap<>();
        final byte[] body;
        final String contentType;
        Long uid;
        final List<String> args = new ArrayList<>();

        Req(HttpExchange ex) throws IOException {
            method = ex.getRequestMethod();
            String h = ex.getRequestHeaders().getFirst("Host");
            host = h != null ? h : "127.0.0.1:" + port();
            String path = ex.getRequestURI().getRawPath();
            seg = path.replaceAll("^/+|/+$", "").split("/");
            String raw = ex.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) q.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
                }
            }
            body = ex.getRequestBody().readAllBytes();
            contentType = ex.getRequestHeaders().getFirst("Content-Type");
            List<String> cookies = ex.getRequestHeaders().get("Cookie");
            if (cookies != null) {
                for (String line : cookies) {
                    for (String c : line.split(";")) {
                        String[] kv = c.trim().split("=", 2);
                        if (kv.length == 2 && kv[0].equals(COOKIE) && sessions.containsKey(kv[1])) uid = sessions.get(kv[1]);
                    }
                }
            }
        }

        /** Matches the path against a pattern: '#' takes a number, '*' any segment; both go to args. */
        boolean at(String m, String pattern) {
            String[] p = pattern.split("/");
            if (!method.equals(m) || p.length != seg.length) return false;
            List<String> got = new ArrayList<>();
            for (int i = 0; i < p.length; i++) {
                if (p[i].equals("#") && seg[i].matches("\\d+") || p[i].equals("*")) got.add(seg[i]);
                else if (!p[i].equals(seg[i])) return false;
            }
            args.clear();
            args.addAll(got);
            return true;
        }

        long id(int i) { return Long.parseLong(args.get(i)); }

        long me() {
            if (uid == null) throw new NoLogin();
            return uid;
        }

        JsonNode json() throws IOException {
            return body.length == 0 ? json.createObjectNode() : json.readTree(new String(body, StandardCharsets.UTF_8));
        }

        String param(String k) { return q.get(k); }

        long longParam(String k) {
            try {
                return Long.parseLong(q.get(k));
            } catch (NumberFormatException e) {
                throw new Fail(1, "缺少参数 " + k);
            }
        }
    }

    public MengmengServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(pool);
    }

    public MengmengServer start() { http.start(); return this; }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port(); }

    /** The SMS code last "sent" to this phone, or null. */
    public synchronized String lastCode(String phone) { return codes.get(phone); }

    public static void main(String[] args) throws IOException {
        MengmengServer s = new MengmengServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090).start();
        System.out.println("Mengmeng server replacement on " + s.url() + " (app: -Dmengmeng.server=" + s.url() + ")");
    }

    private static String dec(String s) { return URLDecoder.decode(s, StandardCharsets.UTF_8); }

    private static int now() { return (int) (System.currentTimeMillis() / 1000); }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object res;
            synchronized (this) {
                Req r = new Req(ex);
                res = r.at("GET", "img/*") ? images.get(r.args.get(0)) : route(r, ex);
                if (res == null && r.at("GET", "img/*")) throw new Fail(404, "not found");
            }
            if (res instanceof byte[]) {
                byte[] img = (byte[]) res;
                send(ex, 200, img.length > 1 && img[0] == (byte) 0x89 ? "image/png" : "image/jpeg", img);
                return;
            }
            Map<String, Object> env = m("code", 0, "message", "ok", "success", true, "now", now());
            if (res instanceof Page) {
                env.put("data", ((Page) res).data);
                env.put("query", m("total", ((Page) res).total));
            } else if (res != null) {
                env.put("data", res);
            }
            out = json.writeValueAsBytes(env);
        } catch (NoLogin e) {
            status = 401; type = "text/plain"; out = "login required".getBytes();
        } catch (Fail e) {
            if (e.code == 404) {
                status = 404; type = "text/plain"; out = "not found".getBytes();
            } else {
                out = json.writeValueAsBytes(m("code", e.code, "message", e.getMessage(), "success", false, "now", now()));
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500; type = "text/plain"; out = String.valueOf(e).getBytes();
        }
        send(ex, status, type, out);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] out) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private Object route(Req r, HttpExchange ex) throws IOException {
        // users, codes, sessions
        if (r.at("GET", "api/codes")) return sendCode(r.param("phone"), "true".equals(r.param("newPhone")));
        if (r.at("GET", "api/code/verify")) {
            String code = codes.get(r.param("phone"));
            if (code == null || !code.equals(r.param("code"))) throw new Fail(1, "验证码错误");
            verified.add(r.param("phone"));
            return null;
        }
        if (r.at("POST", "api/users")) {
            JsonNode b = r.json();
            String phone = str(b, "phone"), pwd = str(b, "password");
            if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
            useVerified(phone);
            if (pwd == null || pwd.isEmpty()) throw new Fail(1, "密码不能为空");
            User u = new User();
            u.uid = nextId++; u.phone = phone; u.password = pwd;
            u.country = b.path("country").asInt(86);
            users.put(u.uid, u);
            return login(ex, u);
        }
        if (r.at("GET", "api/user/login")) {
            User u = userByPhone(r.param("phone"));
            if (u == null) throw new Fail(1, "该手机号未注册");
            if (!u.password.equals(r.param("password"))) throw new Fail(1, "密码错误");
            return login(ex, u);
        }
        if (r.at("GET", "api/user/update-password")) {
            String pwd = r.param("password");
            if (pwd == null || pwd.isEmpty()) throw new Fail(1, "密码不能为空");
            if (r.param("old") != null) {
                User u = users.get(r.me());
                if (!u.password.equals(r.param("old"))) throw new Fail(1, "原密码错误");
                u.password = pwd;
                return null;
            }
            User u = userByPhone(r.param("phone"));
            if (u == null) throw new Fail(1, "该手机号未注册");
            useVerified(u.phone);
            u.password = pwd;
            return login(ex, u);
        }
        if (r.at("POST", "api/user/update")) {
            User u = users.get(r.me());
            JsonNode b = r.json();
            String phone = str(b, "phone");
            if (phone != null && !phone.equals(u.phone)) {
                if (userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
                useVerified(phone);
                u.phone = phone;
                if (b.has("country")) u.country = b.get("country").asInt();
            }
            if (str(b, "avatar") != null) u.avatar = str(b, "avatar");
            return null;
        }
        if (r.at("GET", "api/users/#")) {
            r.me();
            User u = users.get(r.id(0));
            if (u == null) throw new Fail(3, "用户不存在");
            return userVO(u);
        }
        if (r.at("POST", "api/users/contacts")) {
            r.me();
            List<Object> found = new ArrayList<>();
            for (JsonNode p : r.json()) {
                User u = userByPhone(p.asText());
                if (u != null) found.add(userVO(u));
            }
            return new Page(found, found.size());
        }
        if (r.at("GET", "api/users/#/goods")) {
            long me = r.me();
            List<Long> sids = new ArrayList<>();
            for (Pset s : psets.values()) {
                if (member(s.chid, me) != null && s.goods.containsKey(r.id(0))) sids.add(s.sid);
            }
            return new Page(sids, sids.size());
        }
        if (r.at("POST", "api/mengmeng/imgupload")) return upload(r);

        // children and families
        if (r.at("POST", "api/children")) {
            long me = r.me();
            JsonNode b = r.json();
            String relation = str(b.path("createUser"), "relation");
            if (str(b, "name") == null || relation == null) throw new Fail(1, "请填写孩子的名字和关系");
            Child c = new Child();
            c.chid = nextId++; c.createUid = me; c.createTime = c.updateTime = now();
            c.name = str(b, "name"); c.avatar = str(b, "avatar"); c.gender = num(b, "gender"); c.birth = num(b, "birth");
            children.put(c.chid, c);
            join(c.chid, me, relation, null);
            return childVO(c, me, false);
        }
        if (r.at("GET", "api/children")) {
            long me = r.me();
            boolean counts = "true".equals(r.param("needNewMessageCount"));
            List<Object> list = new ArrayList<>();
            for (Member mb : members) {
                if (mb.uid == me && !mb.left) list.add(childVO(children.get(mb.chid), me, counts));
            }
            return page(r, list);
        }
        if (r.at("GET", "api/children/#")) return childVO(child(r, r.id(0)), r.me(), false);
        if (r.at("POST", "api/children/#/del")) {
            Child c = child(r, r.id(0));
            if (c.createUid != r.me()) throw new Fail(2, "只有创建者可以删除孩子");
            children.remove(c.chid);
            members.removeIf(mb -> mb.chid == c.chid);
            psets.values().removeIf(s -> s.chid == c.chid);
            msgs.removeIf(x -> x.chid == c.chid);
            invites.removeIf(x -> x.chid == c.chid);
            visits.removeIf(x -> x.chid == c.chid);
            return null;
        }
        if (r.at("POST", "api/children/#/update")) {
            Child c = child(r, r.id(0));
            JsonNode b = r.json();
            if (str(b, "name") != null) c.name = str(b, "name");
            if (str(b, "avatar") != null) c.avatar = str(b, "avatar");
            if (num(b, "gender") != null) c.gender = num(b, "gender");
            if (num(b, "birth") != null) c.birth = num(b, "birth");
            c.updateTime = now();
            return null;
        }
        if (r.at("GET", "api/children/#/families")) {
            child(r, r.id(0));
            List<Object> list = new ArrayList<>();
            for (Member mb : family(r.id(0))) list.add(familyVO(mb));
            return page(r, list);
        }
        if (r.at("GET", "api/children/#/families/#")) {
            child(r, r.id(0));
            Member mb = member(r.id(0), r.id(1));
            if (mb == null) throw new Fail(3, "不是家庭成员");
            Map<String, Object> vo = familyVO(mb);
            if ("true".equals(r.param("withNum"))) {
                int last = 0, n = 0, up = 0;
                for (Visit v : visits) {
                    if (v.chid == mb.chid && v.uid == mb.uid) { n++; last = Math.max(last, v.createTime); }
                }
                for (Photo p : photos(mb.chid)) if (p.uid == mb.uid) up++;
                vo.put("visitTime", last); vo.put("visitNum", n); vo.put("uploadNum", up);
            }
            return vo;
        }
        if (r.at("POST", "api/children/#/families/#/update")) {
            Child c = child(r, r.id(0));
            Member mb = member(c.chid, r.id(1));
            String relation = str(r.json(), "relation");
            if (mb == null) throw new Fail(3, "不是家庭成员");
            if (mb.uid != r.me() && c.createUid != r.me()) throw new Fail(2, "没有权限");
            if (relation == null || relation.isEmpty()) throw new Fail(1, "关系不能为空");
            mb.relation = relation;
            return null;
        }
        if (r.at("POST", "api/children/#/families/#/del")) {
            Child c = child(r, r.id(0));
            Member mb = member(c.chid, r.id(1));
            if (mb == null) throw new Fail(3, "不是家庭成员");
            if (mb.uid != r.me() && c.createUid != r.me()) throw new Fail(2, "没有权限");
            if (mb.uid == c.createUid) throw new Fail(2, "不能删除创建者");
            mb.left = true;
            msgs.removeIf(x -> x.chid == c.chid && x.toUid == mb.uid);
            return null;
        }

        // photo sets and photos
        if (r.at("POST", "api/children/#/psets")) {
            Child c = child(r, r.id(0));
            long me = r.me();
            JsonNode b = r.json();
            Pset s = new Pset();
            s.sid = nextId++; s.chid = c.chid; s.uid = me; s.summary = str(b, "summary"); s.createTime = now();
            for (JsonNode p : b.path("photos")) {
                Photo ph = new Photo();
                ph.pid = nextId++; ph.sid = s.sid; ph.chid = c.chid; ph.uid = me; ph.createTime = s.createTime;
                ph.url = str(p, "url"); ph.md5 = str(p, "md5"); ph.width = num(p, "width"); ph.height = num(p, "height");
                ph.takeTime = num(p, "takeTime");
                ph.lat = str(p, "lat") == null ? null : p.get("lat").asDouble();
                ph.lot = str(p, "lot") == null ? null : p.get("lot").asDouble();
                if (ph.url == null) throw new Fail(1, "照片没有地址");
                s.photos.add(ph);
            }
            if (s.photos.isEmpty()) throw new Fail(1, "没有照片");
            psets.put(s.sid, s);
            for (Member mb : family(c.chid)) if (mb.uid != me) mb.newPset++;
            return psetVO(s, true);
        }
        if (r.at("GET", "api/children/#/psets")) {
            child(r, r.id(0));
            List<Pset> list = new ArrayList<>();
            for (Pset s : psets.values()) if (s.chid == r.id(0)) list.add(s);
            list.sort((a, b) -> a.createTime != b.createTime ? b.createTime - a.createTime : Long.compare(b.sid, a.sid));
            List<Object> out = new ArrayList<>();
            for (Pset s : list) out.add(psetVO(s, true));
            return page(r, out);
        }
        if (r.at("POST", "api/children/#/psets/#/del")) {
            Pset s = pset(r, r.id(1));
            psets.remove(s.sid);
            msgs.removeIf(x -> x.sid == s.sid);
            return null;
        }
        if (r.at("POST", "api/children/#/psets/#/update")) {
            Pset s = pset(r, r.id(1));
            JsonNode b = r.json();
            if (b.has("summary")) s.summary = str(b, "summary");
            return null;
        }
        if (r.at("GET", "api/children/#/psets/#/photos")) {
            Pset s = pset(r, r.id(1));
            List<Object> out = new ArrayList<>();
            for (Photo p : s.photos) out.add(photoVO(p, true));
            return page(r, out);
        }
        if (r.at("GET", "api/psets/#")) return psetVO(pset(r, r.id(0)), true);
        if (r.at("GET", "api/children/#/photos")) {
            child(r, r.id(0));
            List<Object> out = new ArrayList<>();
            for (Photo p : photos(r.id(0))) out.add(photoVO(p, true));
            return page(r, out);
        }
        if (r.at("POST", "api/children/#/photos/#/update")) {
            child(r, r.id(0));
            Integer t = num(r.json(), "takeTime");
            for (Photo p : photos(r.id(0))) {
                if (p.pid == r.id(1)) {
                    if (t != null) p.takeTime = t;
                    return null;
                }
            }
            throw new Fail(3, "照片不存在");
        }
        if (r.at("GET", "api/children/#/timePhotos") || r.at("GET", "api/children/#/timePhotos/no-data")) {
            boolean data = !r.seg[r.seg.length - 1].equals("no-data");
            child(r, r.id(0));
            String sd = r.param("startDay"), ed = r.param("endDay");
            Map<Integer, List<Photo>> days = new LinkedHashMap<>();
            for (Photo p : photos(r.id(0))) {
                int d = day(p);
                if ((sd == null || d >= Integer.parseInt(sd)) && (ed == null || d < Integer.parseInt(ed))) {
                    days.computeIfAbsent(d, k -> new ArrayList<>()).add(p);
                }
            }
            List<Object> out = new ArrayList<>();
            for (Map.Entry<Integer, List<Photo>> e : days.entrySet()) out.add(timePhotoVO(r.id(0), e.getKey(), e.getValue(), data));
            return page(r, out);
        }
        if (r.at("GET", "api/children/#/timePhotos/#/photos")) {
            child(r, r.id(0));
            Integer d = tidDays.get(r.id(1));
            if (d == null || !Long.valueOf(r.id(1)).equals(tids.get(r.id(0) + "/" + d))) throw new Fail(3, "不存在");
            List<Object> out = new ArrayList<>();
            for (Photo p : photos(r.id(0))) if (day(p) == d) out.add(photoVO(p, true));
            return page(r, out);
        }

        // comments, likes, messages
        if (r.at("POST", "api/psets/#/comments")) {
            Pset s = pset(r, r.id(0));
            JsonNode b = r.json();
            String content = str(b, "content");
            if (content == null || content.isEmpty()) throw new Fail(1, "评论不能为空");
            Comment c = new Comment();
            c.cid = nextId++; c.uid = r.me(); c.content = content; c.createTime = now();
            if (str(b.path("toComment"), "cid") != null) {
                c.toCid = b.path("toComment").get("cid").asLong();
                if (comment(s, c.toCid) == null) throw new Fail(3, "回复的评论不存在");
            }
            s.comments.add(c);
            notify(s, c.uid, 0, content);
            return commentVO(s, c, false);
        }
        if (r.at("POST", "api/psets/#/comments/#/del")) {
            Pset s = pset(r, r.id(0));
            Comment c = comment(s, r.id(1));
            if (c == null) throw new Fail(3, "评论不存在");
            if (c.uid != r.me()) throw new Fail(2, "只能删除自己的评论");
            s.comments.remove(c);
            return null;
        }
        if (r.at("GET", "api/psets/#/comments")) {
            Pset s = pset(r, r.id(0));
            List<Object> out = new ArrayList<>();
            for (int i = s.comments.size() - 1; i >= 0; i--) out.add(commentVO(s, s.comments.get(i), false));
            return page(r, out);
        }
        if (r.at("POST", "api/psets/#/goods")) {
            Pset s = pset(r, r.id(0));
            if (!s.goods.containsKey(r.me())) {
                s.goods.put(r.me(), now());
                notify(s, r.me(), 1, null);
            }
            return null;
        }
        if (r.at("POST", "api/psets/#/goods/del")) {
            Pset s = pset(r, r.id(0));
            s.goods.remove(r.me());
            msgs.removeIf(x -> x.sid == s.sid && x.type == 1 && x.fromUid == r.me());
            return null;
        }
        if (r.at("GET", "api/psets/#/goods")) {
            Pset s = pset(r, r.id(0));
            List<Object> out = new ArrayList<>();
            for (Long uid : s.goods.keySet()) out.add(brief(s.chid, uid));
            return page(r, out);
        }
        if (r.at("GET", "api/children/#/messages")) {
            long me = r.me();
            child(r, r.id(0));
            List<Msg> mine = new ArrayList<>();
            int unread = 0;
            for (int i = msgs.size() - 1; i >= 0; i--) {
                Msg x = msgs.get(i);
                if (x.chid == r.id(0) && x.toUid == me) { mine.add(x); if (!x.read) unread++; }
            }
            List<Object> out = new ArrayList<>();
            for (Msg x : slice(r, mine)) { out.add(msgVO(x)); x.read = true; }
            return new Page(out, unread);
        }
        if (r.at("POST", "api/children/#/messages/#/del")) {
            long me = r.me();
            child(r, r.id(0));
            msgs.removeIf(x -> x.mid == r.id(1) && x.toUid == me);
            return null;
        }
        if (r.at("POST", "api/children/#/messages/clear")) {
            long me = r.me();
            Child c = child(r, r.id(0));
            String t = String.valueOf(r.param("type")).toLowerCase().replaceAll("[^a-z]", "");
            String from = r.param("fromUid");
            if (t.contains("comment") || t.contains("good")) {
                msgs.removeIf(x -> x.chid == c.chid && x.toUid == me && (from == null || x.fromUid == Long.parseLong(from)));
            } else if (t.equals("family")) {
                member(c.chid, me).newFamily = 0;
            } else if (t.equals("pset")) {
                member(c.chid, me).newPset = 0;
            } else {
                throw new Fail(1, "未知的消息类型 " + r.param("type"));
            }
            return null;
        }

        // invites and visits
        if (r.at("GET", "api/invites")) {
            long me = r.me();
            List<Invite> mine = new ArrayList<>();
            for (int i = invites.size() - 1; i >= 0; i--) {
                Invite x = invites.get(i);
                if (x.toUid != null && x.toUid == me) mine.add(x);
            }
            List<Object> out = new ArrayList<>();
            for (Invite x : slice(r, mine)) { out.add(inviteVO(x)); x.seen = true; }
            return new Page(out, mine.size());
        }
        if (r.at("GET", "api/invites/codes")) {
            long chid = r.longParam("chid");
            child(r, chid);
            return invite(chid, r.me(), null).code;
        }
        if (r.at("POST", "api/invites")) {
            JsonNode b = r.json();
            Child c = child(r, b.path("child").path("chid").asLong());
            JsonNode to = b.path("toUser");
            User u = str(to, "uid") != null ? users.get(to.get("uid").asLong()) : userByPhone(str(to, "phone"));
            if (u == null) throw new Fail(3, "用户不存在");
            if (member(c.chid, u.uid) != null) throw new Fail(1, "已经是家庭成员");
            invites.removeIf(x -> x.chid == c.chid && x.toUid != null && x.toUid == u.uid && x.status == 0);
            invite(c.chid, r.me(), u.uid);
            return null;
        }
        if (r.at("GET", "api/invites/codes/*")) return inviteVO(inviteFor(r, false));
        if (r.at("GET", "api/invites/codes/*/accept")) {
            Invite x = inviteFor(r, false);
            String relation = r.param("relation");
            if (relation == null || relation.isEmpty()) throw new Fail(1, "关系不能为空");
            if (x.status == 1) throw new Fail(1, "邀请已接受");
            if (!children.containsKey(x.chid)) throw new Fail(3, "孩子不存在");
            if (member(x.chid, r.me()) != null) throw new Fail(1, "已经是家庭成员");
            if (x.toUid != null) x.status = 1;
            join(x.chid, r.me(), relation, x.fromUid);
            return null;
        }
        if (r.at("POST", "api/invites/codes/*/del")) {
            invites.remove(inviteFor(r, true));
            return null;
        }
        if (r.at("POST", "api/visits")) {
            Child c = child(r, r.json().path("child").path("chid").asLong());
            Visit v = new Visit();
            v.chid = c.chid; v.uid = r.me(); v.createTime = now();
            visits.add(v);
            return null;
        }
        if (r.at("GET", "api/visits")) {
            long chid = r.longParam("chid");
            child(r, chid);
            String uid = r.param("uid");
            List<Object> out = new ArrayList<>();
            for (int i = visits.size() - 1; i >= 0; i--) {
                Visit v = visits.get(i);
                if (v.chid == chid && (uid == null || v.uid == Long.parseLong(uid))) {
                    out.add(m("child", m("chid", chid), "user", brief(chid, v.uid), "createTime", v.createTime));
                }
            }
            return page(r, out);
        }
        throw new Fail(404, "not found");
    }

    // ---- rules

    private Object sendCode(String phone, boolean newPhone) {
        if (phone == null || phone.isEmpty()) throw new Fail(1, "手机号不能为空");
        if (newPhone && userByPhone(phone) != null) throw new Fail(1, "该手机号已注册");
        if (!newPhone && userByPhone(phone) == null) throw new Fail(1, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        verified.remove(phone);
        // Prints the code to standard output instead of texting it to the phone; it can also be
        // read back through lastCode.
        System.out.println("[SMS] code for " + phone + ": " + code);
        return null;
    }

    private void useVerified(String phone) {
        if (phone == null || !verified.remove(phone)) throw new Fail(1, "请先验证手机号");
    }

    private Object login(HttpExchange ex, User u) {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(token, u.uid);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        return userVO(u);
    }

    private User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    private Member member(long chid, long uid) {
        for (Member mb : members) if (mb.chid == chid && mb.uid == uid && !mb.left) return mb;
        return null;
    }

    private List<Member> family(long chid) {
        List<Member> out = new ArrayList<>();
        for (Member mb : members) if (mb.chid == chid && !mb.left) out.add(mb);
        return out;
    }

    private void join(long chid, long uid, String relation, Long fromUid) {
        Member mb = null;
        for (Member x : members) if (x.chid == chid && x.uid == uid) mb = x;
        if (mb == null) { mb = new Member(); members.add(mb); }
        mb.chid = chid; mb.uid = uid; mb.relation = relation; mb.fromUid = fromUid; mb.left = false;
        mb.joinTime = now(); mb.newFamily = 0; mb.newPset = 0;
        Member from = fromUid == null ? null : member(chid, fromUid);
        mb.fromRelation = from == null ? null : from.relation;
        for (Member x : family(chid)) if (x.uid != uid) x.newFamily++;
    }

    /** The child, if the caller is one of its family. */
    private Child child(Req r, long chid) {
        long me = r.me();
        Child c = children.get(chid);
        if (c == null) throw new Fail(3, "孩子不存在");
        if (member(chid, me) == null) throw new Fail(2, "没有权限");
        return c;
    }

    private Pset pset(Req r, long sid) {
        Pset s = psets.get(sid);
        if (s == null) throw new Fail(3, "图集不存在");
        child(r, s.chid);
        return s;
    }

    private static Comment comment(Pset s, long cid) {
        for (Comment c : s.comments) if (c.cid == cid) return c;
        return null;
    }

    /** A comment or like on a set becomes a message for each other member of the child's family. */
    private void notify(Pset s, long from, int type, String content) {
        for (Member mb : family(s.chid)) {
            if (mb.uid == from) continue;
            Msg x = new Msg();
            x.mid = nextId++; x.chid = s.chid; x.toUid = mb.uid; x.fromUid = from; x.sid = s.sid;
            x.type = type; x.content = content; x.createTime = now();
            msgs.add(x);
        }
    }

    private Invite invite(long chid, long from, Long to) {
        Invite x = new Invite();
        do {
            x.code = Integer.toString(100000 + random.nextInt(900000));
        } while (findInvite(x.code) != null);
        x.chid = chid; x.fromUid = from; x.toUid = to; x.createTime = now();
        invites.add(x);
        return x;
    }

    private Invite findInvite(String code) {
        for (Invite x : invites) if (x.code.equals(code)) return x;
        return null;
    }

    private Invite inviteFor(Req r, boolean del) {
        long me = r.me();
        Invite x = findInvite(r.args.get(0));
        if (x == null) throw new Fail(3, "邀请码不存在");
        if (x.toUid != null && x.toUid != me && x.fromUid != me || del && x.toUid == null && x.fromUid != me) {
            throw new Fail(2, "没有权限");
        }
        return x;
    }

    /** A child's photos in its sets, newest taken first. */
    private List<Photo> photos(long chid) {
        List<Photo> out = new ArrayList<>();
        for (Pset s : psets.values()) if (s.chid == chid) out.addAll(s.photos);
        out.sort((a, b) -> taken(a) != taken(b) ? Integer.compare(taken(b), taken(a)) : Long.compare(b.pid, a.pid));
        return out;
    }

    private static int taken(Photo p) { return p.takeTime != null && p.takeTime != 0 ? p.takeTime : p.createTime; }

    private static int day(Photo p) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(taken(p) * 1000L);
        return c.get(Calendar.YEAR) * 10000 + (c.get(Calendar.MONTH) + 1) * 100 + c.get(Calendar.DAY_OF_MONTH);
    }

    private Page page(Req r, List<?> all) { return new Page(slice(r, all), all.size()); }

    private static <T> List<T> slice(Req r, List<T> all) {
        int start = r.param("start") == null ? 0 : Integer.parseInt(r.param("start"));
        int size = r.param("size") == null ? all.size() : Integer.parseInt(r.param("size"));
        int from = Math.min(Math.max(start, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + Math.max(size, 0))));
    }

    private Object upload(Req r) {
        String ct = String.valueOf(r.contentType);
        int bi = ct.indexOf("boundary=");
        if (bi < 0) throw new Fail(1, "需要 multipart 上传");
        byte[] sep = ("--" + ct.substring(bi + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] b = r.body;
        for (int at = indexOf(b, sep, 0); at >= 0; ) {
            int next = indexOf(b, sep, at + sep.length);
            if (next < 0) break;
            int head = indexOf(b, "\r\n\r\n".getBytes(), at);
            if (head > 0 && head < next) {
                String headers = new String(b, at, head - at, StandardCharsets.ISO_8859_1);
                if (headers.matches("(?s).*name=\"picture\".*")) {
                    byte[] img = Arrays.copyOfRange(b, head + 4, next - 2);
                    String name = nextId++ + (img.length > 1 && img[0] == (byte) 0x89 ? ".png" : ".jpg");
                    images.put(name, img);
                    return "http://" + r.host + "/img/" + name;
                }
            }
            at = next;
        }
        throw new Fail(1, "没有 picture 部分");
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = from; i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- JSON of the app's VO classes

    private static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    private static String str(JsonNode n, String f) {
        JsonNode v = n == null ? null : n.get(f);
        return v == null || v.isNull() ? null : v.asText();
    }

    private static Integer num(JsonNode n, String f) {
        JsonNode v = n == null ? null : n.get(f);
        return v == null || v.isNull() ? null : v.asInt();
    }

    private Map<String, Object> userVO(User u) {
        return m("uid", u.uid, "phone", u.phone, "country", u.country, "avatar", u.avatar);
    }

    /** FamilyUserVO of a member, keeping the relation of one who has left. */
    private Map<String, Object> brief(long chid, long uid) {
        String relation = null;
        for (Member mb : members) if (mb.chid == chid && mb.uid == uid) relation = mb.relation;
        User u = users.get(uid);
        return m("uid", uid, "phone", u == null ? null : u.phone, "avatar", u == null ? null : u.avatar, "relation", relation);
    }

    private Map<String, Object> familyVO(Member mb) {
        Map<String, Object> vo = brief(mb.chid, mb.uid);
        Child c = children.get(mb.chid);
        vo.put("isCreator", c != null && c.createUid == mb.uid ? 1 : 0);
        if (mb.fromUid != null) {
            Member from = member(mb.chid, mb.fromUid);
            vo.put("fromUser", m("uid", mb.fromUid, "relation", from != null ? from.relation : mb.fromRelation));
        }
        return vo;
    }

    private Map<String, Object> childVO(Child c, long me, boolean counts) {
        Map<String, Object> vo = m("chid", c.chid, "name", c.name, "avatar", c.avatar, "gender", c.gender, "birth", c.birth,
                "createUser", brief(c.chid, c.createUid), "familyNum", family(c.chid).size(),
                "createTime", c.createTime, "updateTime", c.updateTime);
        if (counts) {
            int comments = 0, goods = 0, inv = 0;
            for (Msg x : msgs) {
                if (x.chid == c.chid && x.toUid == me && !x.read) { if (x.type == 0) comments++; else goods++; }
            }
            for (Invite x : invites) if (x.toUid != null && x.toUid == me && x.status == 0 && !x.seen) inv++;
            Member mb = member(c.chid, me);
            vo.put("newMessageNum", m("newCommentNum", comments, "newGoodNum", goods, "newFamilyNum", mb == null ? 0 : mb.newFamily,
                    "newPsetNum", mb == null ? 0 : mb.newPset, "newInviteNum", inv));
        }
        return vo;
    }

    private Map<String, Object> psetVO(Pset s, boolean withPhotos) {
        Map<String, Object> vo = m("sid", s.sid, "child", m("chid", s.chid), "user", brief(s.chid, s.uid), "summary", s.summary,
                "photoNum", s.photos.size(), "commentNum", s.comments.size(), "goodNum", s.goods.size(), "createTime", s.createTime);
        if (withPhotos) {
            List<Object> ps = new ArrayList<>();
            for (Photo p : s.photos) ps.add(photoVO(p, false));
            vo.put("photos", ps);
        }
        return vo;
    }

    private Map<String, Object> photoVO(Photo p, boolean withPset) {
        Map<String, Object> vo = m("pid", p.pid, "url", p.url, "md5", p.md5, "width", p.width, "height", p.height,
                "lat", p.lat, "lot", p.lot, "takeTime", taken(p), "createTime", p.createTime);
        if (withPset) {
            vo.put("child", m("chid", p.chid));
            vo.put("user", brief(p.chid, p.uid));
            vo.put("pset", psetVO(psets.get(p.sid), false));
        }
        return vo;
    }

    private Map<String, Object> commentVO(Pset s, Comment c, boolean nested) {
        Map<String, Object> vo = m("cid", c.cid, "pset", m("sid", s.sid), "user", brief(s.chid, c.uid), "content", c.content,
                "createTime", c.createTime);
        Comment to = c.toCid == null || nested ? null : comment(s, c.toCid);
        if (to != null) vo.put("toComment", commentVO(s, to, true));
        else if (c.toCid != null && !nested) vo.put("toComment", m("cid", c.toCid));
        return vo;
    }

    private Map<String, Object> msgVO(Msg x) {
        return m("mid", x.mid, "type", x.type, "pset", psetVO(psets.get(x.sid), true), "fromUser", brief(x.chid, x.fromUid),
                "content", x.content, "createTime", x.createTime);
    }

    private Map<String, Object> inviteVO(Invite x) {
        Child c = children.get(x.chid);
        return m("code", x.code, "child", c == null ? m("chid", x.chid) : childVO(c, 0, false),
                "fromUser", brief(x.chid, x.fromUid), "toUser", x.toUid == null ? null : userVO(users.get(x.toUid)),
                "status", x.status);
    }

    private Map<String, Object> timePhotoVO(long chid, int day, List<Photo> ps, boolean data) {
        Long tid = tids.get(chid + "/" + day);
        if (tid == null) {
            tid = nextId++;
            tids.put(chid + "/" + day, tid);
            tidDays.put(tid, day);
        }
        Map<String, Object> vo = m("tid", tid, "day", day, "num", ps.size());
        if (data) {
            vo.put("cover", photoVO(ps.get(0), true));
            List<Object> users = new ArrayList<>();
            Set<Long> seen = new HashSet<>();
            for (Photo p : ps) if (seen.add(p.uid)) users.add(brief(chid, p.uid));
            vo.put("users", users);
        }
        return vo;
    }
}

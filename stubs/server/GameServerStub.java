// GameServerStub: a STAND-IN for the game server, for running the client on this machine only.
// It is not the game server rebuilt and keeps no game rules. For each request a job sends it
// answers the reply type(s) the client's handler waits for, laid out as that handler reads them,
// filled from the request's own fields and from a small plain data file (data.properties).
// It keeps in memory what the player makes in this run (accounts, roles, friends, mails, bag...).
// Billing answers unpaid; nothing credits currency. It binds 127.0.0.1 only and connects nowhere.
// Run: java stubs/server/GameServerStub.java [--http 8080] [--gateway 80] [--socket 7878]
//      [--data stubs/server/data.properties] [--res stubs/res]
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;

public class GameServerStub {
    static int httpPort = 8080, gatewayPort = 80, sockPort = 7878;
    static Path resDir = Paths.get("stubs/res");
    static Properties data = new Properties();

    // ---- what the player makes in this run ----
    static final Map<String, String> accounts = new LinkedHashMap<>();   // account -> password
    static final Map<String, Long> userIds = new HashMap<>();
    static final List<Map<String, Object>> roles = new ArrayList<>();   // name,id,gender,job,race,level,deleted
    static final List<Object[]> bag = new ArrayList<>();                 // item rows (see data file)
    static final List<Object[]> friends = new ArrayList<>();             // {id, name, type}
    static final List<Object[]> mails = new ArrayList<>();               // {id, from, title, body}
    static final Set<String> bound = new HashSet<>();                    // "phone|email" bound by 138
    static long nextId = 1000, gold, yuanbao, silver;
    static long teamId = 0; static String familyName = "";
    static long roleId; static String roleName = "", account = "";

    public static void main(String[] a) throws Exception {
        Path dataFile = Paths.get("stubs/server/data.properties");
        for (int i = 0; i + 1 < a.length; i += 2) {
            switch (a[i]) {
                case "--http": httpPort = Integer.parseInt(a[i + 1]); break;
                case "--gateway": gatewayPort = Integer.parseInt(a[i + 1]); break;
                case "--socket": sockPort = Integer.parseInt(a[i + 1]); break;
                case "--data": dataFile = Paths.get(a[i + 1]); break;
                case "--res": resDir = Paths.get(a[i + 1]); break;
                default: System.err.println("unknown option " + a[i]); System.exit(2);
            }
        }
        try (Reader r = Files.newBufferedReader(dataFile, StandardCharsets.UTF_8)) { data.load(r); }
        accounts.put(d("account"), d("password"));
        userIds.put(d("account"), Long.parseLong(d("userId")));
        gold = n("gold"); yuanbao = n("yuanbao"); silver = n("silver");
        for (String k : keys("char.")) {
            String[] f = d(k).split(",");
            account = d("account");
            role(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
        }
        for (String k : keys("item.")) bag.add(d(k).split(",", -1));
        startHttp(httpPort);
        startHttp(gatewayPort);
        startSocket();
    }

    static String d(String k) { return data.getProperty(k, ""); }
    static long n(String k) { return Long.parseLong(d(k).trim()); }
    static List<String> keys(String prefix) {
        List<String> l = new ArrayList<>();
        for (String k : data.stringPropertyNames()) if (k.startsWith(prefix)) l.add(k);
        Collections.sort(l);
        return l;
    }
    static Map<String, Object> role(String name, int gender, int job, int race, int level) {
        Map<String, Object> r = new HashMap<>();
        r.put("name", name); r.put("id", nextId++); r.put("gender", gender); r.put("job", job);
        r.put("race", race); r.put("level", level); r.put("deleted", 0); r.put("account", account);
        roles.add(r);
        return r;
    }

    // ---------------------------------------------------------------- HTTP
    // The client keeps the code's ports: the service look-up on 8080, the carrier gateway on 80.
    static void startHttp(int httpPort) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
        s.createContext("/", ex -> {
            String path = ex.getRequestURI().toString();
            System.out.println("HTTP " + ex.getRequestMethod() + " " + path);
            StringBuilder b = new StringBuilder();
            int code = 200;
            if (path.contains("service/findServerInfo")) {
                b.append("10000,127.0.0.1,").append(sockPort);
            } else if (path.contains("getHeader.jsp") || path.contains("serviceinfo.aspx")) {
                // A header echo page: each request header back as name=value. No number is added.
                for (Map.Entry<String, List<String>> e : ex.getRequestHeaders().entrySet())
                    for (String v : e.getValue()) b.append(e.getKey()).append('=').append(v).append("\r\n");
            } else code = 404;
            byte[] body = b.toString().getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            if (body.length > 0) ex.getResponseBody().write(body);
            ex.close();
        });
        s.start();
        System.out.println("HTTP on 127.0.0.1:" + httpPort);
    }

    // ---------------------------------------------------------------- socket and framing
    static void startSocket() throws IOException {
        ServerSocket ss = new ServerSocket(sockPort, 10, InetAddress.getLoopbackAddress());
        System.out.println("game socket on 127.0.0.1:" + sockPort);
        while (true) {
            Socket s = ss.accept();
            new Thread(() -> new Conn(s).serve()).start();
        }
    }

    /** Reply builder: DataOutputStream fields, chained. */
    static class W {
        final ByteArrayOutputStream bo = new ByteArrayOutputStream();
        final DataOutputStream o = new DataOutputStream(bo);
        W b(long v) throws IOException { o.writeByte((int) v); return this; }
        W s(long v) throws IOException { o.writeShort((int) v); return this; }
        W i(long v) throws IOException { o.writeInt((int) v); return this; }
        W l(long v) throws IOException { o.writeLong(v); return this; }
        W u(Object v) throws IOException { o.writeUTF(String.valueOf(v)); return this; }
        W raw(byte[] v) throws IOException { o.write(v); return this; }
        byte[] bytes() { return bo.toByteArray(); }
    }
    interface Body { void write(W w) throws IOException; }
    interface Handler { void run(Conn c, Map<String, Object> f) throws IOException; }
    static class Job { String spec; Handler h; Job(String s, Handler h) { spec = s; this.h = h; } }
    static final Map<Integer, Job> JOBS = new HashMap<>();
    /** One entry per request type: its field layout ("b:name s:name i:name l:name u:name", "r:rest" = the raw rest) and its answer. */
    static void job(int type, String spec, Handler h) { JOBS.put(type, new Job(spec, h)); }
    /** For a request with no answer of its own: 714 {int id, UTF ""} only frees the client's one-request lock. */
    static final Handler ACK = (c, f) -> c.send(714, w -> w.i(L(f, "_type")).u(""));

    static class Conn {
        final Socket s; DataOutputStream out;
        Conn(Socket s) { this.s = s; }
        void serve() {
            System.out.println("connect " + s.getRemoteSocketAddress());
            try (Socket sock = s) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(sock.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(sock.getOutputStream()));
                while (true) {
                    in.readByte();                       // version 1
                    int cat = in.readByte(), type = in.readInt(), len = in.readInt();
                    byte[] body = new byte[len];
                    in.readFully(body);
                    Job j = JOBS.get(type);
                    Map<String, Object> f = new LinkedHashMap<>();
                    String note = "";
                    try {
                        if (j != null) f = decode(j.spec, body);
                    } catch (IOException e) { note = " (short body)"; }
                    System.out.println("<- " + cat + "/" + type + " len=" + len + " " + show(f) + note + (j == null ? " (no job: 714 frees the lock)" : ""));
                    f.put("_type", (long) type);
                    try {
                        synchronized (JOBS) { (j != null ? j.h : ACK).run(this, f); }
                    } catch (RuntimeException e) { System.out.println("   job failed: " + e); }
                }
            } catch (EOFException e) {
                System.out.println("closed");
            } catch (IOException e) {
                System.out.println("connection ended: " + e);
            }
        }
        /** Frame: byte 0, byte 1 (checked by the client), int type, int length, then the body. */
        synchronized void send(int type, Body b) throws IOException {
            W w = new W();
            b.write(w);
            byte[] body = w.bytes();
            out.writeByte(1); out.writeByte(1); out.writeInt(type); out.writeInt(body.length);
            out.write(body);
            out.flush();
            System.out.println("-> " + type + " len=" + body.length);
        }
    }

    static Map<String, Object> decode(String spec, byte[] body) throws IOException {
        Map<String, Object> f = new LinkedHashMap<>();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(body));
        if (spec.isEmpty()) return f;
        for (String t : spec.split(" ")) {
            String name = t.substring(2);
            switch (t.charAt(0)) {
                case 'b': f.put(name, (long) in.readByte()); break;
                case 's': f.put(name, (long) in.readShort()); break;
                case 'i': f.put(name, (long) in.readInt()); break;
                case 'l': f.put(name, in.readLong()); break;
                case 'u': f.put(name, in.readUTF()); break;
                case 'r': byte[] r = new byte[in.available()]; in.readFully(r); f.put(name, r); break;
            }
        }
        return f;
    }
    static String show(Map<String, Object> f) {
        StringBuilder b = new StringBuilder("{");
        for (Map.Entry<String, Object> e : f.entrySet())
            b.append(b.length() > 1 ? ", " : "").append(e.getKey()).append('=')
             .append(e.getValue() instanceof byte[] ? ((byte[]) e.getValue()).length + " bytes" : e.getValue());
        return b.append('}').toString();
    }
    static long L(Map<String, Object> f, String k) { Object v = f.get(k); return v instanceof Long ? (Long) v : 0; }
    static String U(Map<String, Object> f, String k) { Object v = f.get(k); return v == null ? "" : v.toString(); }
    static DataInputStream rest(Map<String, Object> f) {
        Object r = f.get("rest");
        return new DataInputStream(new ByteArrayInputStream(r instanceof byte[] ? (byte[]) r : new byte[0]));
    }
    static Map<String, Object> roleById(long id) {
        for (Map<String, Object> r : roles) if ((Long) r.get("id") == id) return r;
        return null;
    }
    /** The roles of the account that logged in last (one player at a time). */
    static List<Map<String, Object>> myRoles() {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> r : roles) if (account.equals(r.get("account"))) l.add(r);
        return l;
    }

    // ---------------------------------------------------------------- resources (901 -> 315)
    static byte[] resource(int type, String path) throws IOException {
        // a file in stubs/res, or else the game jar's own copy in src/main/resources, is served as it is
        for (Path dir : new Path[]{resDir, Paths.get("src/main/resources")}) {
            Path p = dir.resolve(path.startsWith("/") ? path.substring(1) : path).normalize();
            if (p.startsWith(dir.normalize()) && Files.isRegularFile(p)) return Files.readAllBytes(p);
        }
        String base = path.substring(path.lastIndexOf('/') + 1).replaceFirst("\\.[^.]*$", "");
        if (path.endsWith(".png")) {
            String[] wh = data.getProperty("png." + path, d("png.default")).split(",");
            return png(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim()),
                       path.equals("/img/" + d("map.tile") + ".png") ? 0xff304030 : 0);
        }
        if (path.endsWith(".anim")) return anim();
        if (path.endsWith(".bg")) return map();
        if (path.endsWith(".scn")) return scene(base);
        return new byte[0];
    }
    static byte[] png(int w, int h, int argb) throws IOException {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) im.setRGB(x, y, argb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ImageIO.write(im, "png", bo);
        return bo.toByteArray();
    }
    /** LoadedResource.load: deps; parts; frames (quads) + extra flag; sequences. One blank part everywhere. */
    static byte[] anim() throws IOException {
        W w = new W().s(1).b(1).u("blank").i(1);        // depends on /img/blank.png
        w.s(1).s(0).s(0).s(0).s(1).s(1);                // one part: texture 0, 0,0 1x1
        w.s(32).b(0);                                   // 32 frames, no extra block
        for (int i = 0; i < 32; i++) w.b(1).s(0).s(0).s(0).s(0);   // one quad: part 0 at 0,0
        w.s(32);
        for (int i = 0; i < 32; i++) w.b(1).b(0).b(0);  // each sequence: frame 0 (little-endian)
        return w.bytes();
    }
    /** TileMap.load: deps; fill colour; tile w,h, columns, rows; layers (tile layer, walkable attribute layer). */
    static byte[] map() throws IOException {
        int t = (int) n("map.tileSize"), cols = (int) n("map.columns"), rows = (int) n("map.rows");
        W w = new W().s(1).b(1).u(d("map.tile")).i(1).i(0xff304030).b(t).b(t).b(cols).b(rows).b(2);
        w.b(0).b(0).b(2);
        for (int i = 0; i < cols * rows; i++) w.s(0);
        w.b(0).b(0).b(3);
        for (int i = 0; i < cols * rows; i++) w.b(1);   // 0 would be blocked (PathFinder)
        return w.bytes();
    }
    /** GameScene.load: deps (map first); inline /ac actors; name; layers; strings; instances; ScriptRunner.load. */
    static byte[] scene(String name) throws IOException {
        W w = new W().s(1).b(3).u(name).i(1);
        w.s(1).b(4).u("npc");                            // one actor /ac/npc.ac, Actor.load:
        w.s(1).b(2).u("npc").i(1);                       //   its animation /anim/npc.anim
        w.i(0x0c).b(0).s(-8).s(-16).s(16).s(16).s(-16).s(-48).s(32).s(48).b(0);
        w.u(d("map.name")).b(1).b(3).b(0).b(1).b(2);    // scene name, default layer, 3 layers
        w.s(1).u(d("npc.1").split(",")[1]);              // string table
        String[] np = d("scene.npcPos").split(",");
        w.s(1).s(0).i(0x0c).b(0).b(1).s(Integer.parseInt(np[0])).s(Integer.parseInt(np[1])); // one NPC instance
        // scripts: one script, one timeline: sprite 0, keyframe (frame 0, stay, anim 0, no sound)
        w.b(1).b(1).s(12).s(0).s(0).s(-1).s(-1).s(0).s(-1);
        w.s(0);                                          // its timing stream, empty
        w.s(0);                                          // no data blocks
        return w.bytes();
    }

    // ---------------------------------------------------------------- the jobs
    static {
        // keep-alive and resources
        job(103, "l:clientTime", (c, f) -> c.send(303, w -> w.l(L(f, "clientTime")).l(System.currentTimeMillis())));
        job(901, "r:rest", (c, f) -> {
            DataInputStream in = rest(f);
            int n = in.readShort();
            List<Object[]> list = new ArrayList<>();
            for (int i = 0; i < n; i++) { int t = in.readByte(); list.add(new Object[]{t, in.readUTF()}); }
            for (Object[] e : list) System.out.println("   resource " + e[0] + " " + e[1]);
            c.send(315, w -> {
                w.s(list.size());
                for (Object[] e : list) {
                    byte[] b = resource((Integer) e[0], (String) e[1]);
                    w.b((Integer) e[0]).u(e[1]).i(b.length).raw(b);
                }
            });
        });
        // ---- login and accounts (LoginState.onMessage)
        job(127, "l:userId i:channel u:imei u:ua u:phone", (c, f) -> {
            String acct = "guest" + (nextId++), pwd = "" + (100000 + new Random().nextInt(900000));
            accounts.put(acct, pwd); userIds.put(acct, nextId++);
            c.send(367, w -> w.b(1).u(acct).u(pwd).l(userIds.get(acct)));
        });
        job(125, "l:userId u:account u:password i:channel u:imei u:ua u:phone", (c, f) -> {
            String acct = U(f, "account");
            if (accounts.containsKey(acct)) { c.send(366, w -> w.b(4)); return; }
            accounts.put(acct, U(f, "password")); userIds.put(acct, nextId++);
            c.send(366, w -> w.b(1).l(userIds.get(acct)));
        });
        Handler login = (c, f) -> {
            String acct = U(f, "account");
            int st = !accounts.containsKey(acct) ? 4 : f.containsKey("password") && !accounts.get(acct).equals(U(f, "password")) ? 3 : 2;
            if (st == 2) account = acct;
            c.send(302, w -> w.b(st).u(d("serverName")).l(userIds.getOrDefault(acct, 0L)).b(0).i(n("serverId")));
        };
        job(101, "u:account u:password u:version l:userId i:channel", login);
        job(110, "u:account l:session", login);
        job(117, "", (c, f) -> c.send(302, w -> w.b(2).u(d("serverName")).l(userIds.getOrDefault(account, 0L)).b(0).i(n("serverId"))));
        job(107, "", (c, f) -> c.send(306, w -> w.l(1).b(1).u(d("serverName")).u("127.0.0.1").s(sockPort).b(myRoles().size()).b(0)));
        job(104, "", (c, f) -> c.send(304, w -> {
            List<Map<String, Object>> mine = myRoles();
            w.b(Math.min(3, mine.size()));
            for (Map<String, Object> r : mine.subList(0, Math.min(3, mine.size()))) {
                w.l((Long) r.get("id")).u(r.get("name")).i((Integer) r.get("level")).b((Integer) r.get("gender"))
                 .b((Integer) r.get("race")).s(1).b((Integer) r.get("job")).u(d("role.body")).u("").u(d("map.name"));
                int del = (Integer) r.get("deleted");
                w.b(del); if (del != 0) w.i(7);
            }
        }));
        job(124, "", ACK);
        job(105, "u:name b:gender b:job b:race i:channel", (c, f) -> {
            String name = U(f, "name");
            boolean dup = roles.stream().anyMatch(r -> r.get("name").equals(name));   // names are unique in a world
            if (dup) { c.send(305, w -> w.b(3)); return; }
            Map<String, Object> r = role(name, (int) L(f, "gender"), (int) L(f, "job"), (int) L(f, "race"), 1);
            c.send(305, w -> w.b(1).l((Long) r.get("id")).u(d("role.body")));
        });
        job(119, "l:roleId", (c, f) -> {
            Map<String, Object> r = roleById(L(f, "roleId"));
            if (r != null) r.put("deleted", 1);
            c.send(317, w -> { if (r == null) w.b(0); else w.b(1).i(7); });
        });
        job(121, "l:roleId", (c, f) -> {
            Map<String, Object> r = roleById(L(f, "roleId"));
            if (r != null) r.put("deleted", 0);
            c.send(318, w -> w.b(r == null ? 0 : 1));
        });
        job(111, "l:roleId", (c, f) -> {
            Map<String, Object> r = roleById(L(f, "roleId"));
            if (r == null) { c.send(307, w -> w.b(0)); return; }
            roleId = (Long) r.get("id"); roleName = (String) r.get("name");
            c.send(307, w -> w.b(1).l(roleId));
        });
        job(131, "i:zero", (c, f) -> c.send(379, w -> w.b(1).l(roleId)));
        job(137, "u:account l:userId u:old u:new", (c, f) -> {
            String acct = U(f, "account");
            if (!accounts.containsKey(acct)) c.send(381, w -> w.b(2));
            else if (!accounts.get(acct).equals(U(f, "old"))) c.send(381, w -> w.b(3));
            else { accounts.put(acct, U(f, "new")); c.send(381, w -> w.b(1).u(U(f, "new"))); }
        });
        Handler bind = (c, f) -> {
            String acct = U(f, "account");
            int st = !accounts.containsKey(acct) ? 2 : !accounts.get(acct).equals(U(f, "password")) ? 3 : 1;
            if (st == 1 && f.containsKey("phone")) bound.add(U(f, "phone") + "|" + U(f, "email"));
            c.send(f.containsKey("phone") ? 382 : 383, w -> w.b(st));
        };
        job(138, "u:account u:password u:phone u:email", bind);
        job(139, "u:account u:password", bind);
        job(143, "u:phone u:email", (c, f) -> c.send(388, w -> w.b(bound.contains(U(f, "phone") + "|" + U(f, "email")) ? 1 : 5)));
        // ---- entering the world (LoginFlow.handlePacket)
        job(504, "l:worldId", (c, f) -> {
            Map<String, Object> r = roleById(roleId);
            c.send(702, w -> {
                w.b(1).u(r.get("name")).b((Integer) r.get("gender")).s(1).b((Integer) r.get("job"))
                 .b((Integer) r.get("race")).b(1).i((Integer) r.get("level")).b(0);
                for (String v : d("role.stats").split(",")) w.i(Long.parseLong(v.trim()));   // 8 ints
                w.l(gold).l(silver).l(0).l(yuanbao).b(0).l(teamId).i(0).i(0);
            });
        });
        job(40019, "l:teamId", (c, f) -> c.send(325, w -> w.b(2)));
        job(6015, "b:zero", (c, f) -> c.send(6015, w -> w.s(1).u("").i(1).b(0).i(100)));
        job(6000, "b:kind", (c, f) -> sendBag(c, 6000, L(f, "kind")));
        job(5200, "", (c, f) -> c.send(5200, w -> {
            String[] sk = keys("skill.").toArray(new String[0]);
            w.s(1).s(0).b(sk.length);
            for (String k : sk) skill(w, d(k).split(","));
        }));
        job(12000, "", (c, f) -> c.send(12000, w -> { w.i(16); for (int i = 0; i < 16; i++) w.i(0); }));
        job(12002, "", (c, f) -> c.send(12002, w -> { w.b(2); for (int b = 0; b < 2; b++) { w.b(7); for (int i = 0; i < 7; i++) w.b(0); } }));
        job(505, "l:worldId", (c, f) -> c.send(703, w -> {
            String m = d("map.name");
            String[] pos = d("map.start").split(",");
            w.u(m).u(d("map.title")).s(Integer.parseInt(pos[0])).s(Integer.parseInt(pos[1])).b(0);
            w.s(4).b(8).u(m).i(1).b(3).u(m).i(1).b(1).u(d("map.tile")).i(1).b(2).u("npc").i(1);
        }));
        inWorld();
    }

    // ---------------------------------------------------------------- in-world jobs (BattleScene.handleMessage routes the reply type)
    static void inWorld() {
        // walking: the position history is echoed back as it came
        job(3001, "r:rest", (c, f) -> c.send(3001, w -> w.raw((byte[]) f.get("rest"))));
        // chat on each channel: echoed with the sender's name, in SocialPage.readChatMessage's layout
        for (String ch : new String[]{"430:l:to u:text", "40047:u:text", "40046:u:text", "40027:u:text", "40028:u:text", "586:u:text", "585:u:text l:to"}) {
            int t = Integer.parseInt(ch.substring(0, ch.indexOf(':')));
            job(t, ch.substring(ch.indexOf(':') + 1), (c, f) -> c.send(t, w -> w.s(1).u(roleName + ":" + U(f, "text"))));
        }
        // map: NPC list (558) and talking to an NPC (509, WorldMapScreen.readServerState)
        job(558, "", (c, f) -> c.send(558, w -> {
            List<String> ks = keys("npc.");
            w.b(ks.size());
            for (String k : ks) { String[] n = d(k).split(","); w.b(1).u(n[0]).u(n[1]).b(0).b(0); }
        }));
        job(509, "l:npcId", (c, f) -> c.send(509, w -> {
            String[] n = d("npc.1").split(",");
            for (String k : keys("npc.")) if (d(k).startsWith(L(f, "npcId") + ",")) n = d(k).split(",");
            w.s(1).u(n[1]).u(d("npctalk")).u("");
            List<String> ts = keys("task.");
            w.b(ts.size());
            for (String k : ts) { String[] t = d(k).split(","); w.u(t[0]).u(t[1]).b(2).b(Long.parseLong(t[3])); }
            List<String> fs = keys("npcfunc.");
            w.b(fs.size());
            for (String k : fs) { String[] t = d(k).split(","); w.u(t[0]).i(0).u(t[1]); }
        }));
        // bag: use/equip (6002), use a consumable (6005 count), take off or destroy (6008), refresh (6023 -> 6000)
        job(6002, "b:cat i:slot", (c, f) -> {
            String[] it = bagItem(L(f, "cat"), L(f, "slot"));
            if (it == null) { c.send(6002, w -> w.s(0).u("")); return; }
            if (it[4].equals("1")) {
                int to = freeSlot(1); int from = Integer.parseInt(it[1]); long cat = L(f, "cat");
                it[0] = "1"; it[1] = "" + to;
                c.send(6002, w -> w.s(1).u("").b(cat).i(from).b(1).i(to));
            } else {
                int left = Integer.parseInt(it[6]) - 1;
                it[6] = "" + left; if (left <= 0) bag.remove(it);
                c.send(6005, w -> w.s(1).u("").b(L(f, "cat")).i(L(f, "slot")).i(Math.max(0, left)));
            }
        });
        job(6005, "b:zero i:slot i:feed", (c, f) -> c.send(6005, w -> w.s(0).u("")));
        job(6008, "l:serial", (c, f) -> {
            for (Object[] o : bag) {
                String[] it = (String[]) o;
                if (Long.parseLong(it[3].trim()) != L(f, "serial")) continue;
                int from = Integer.parseInt(it[1]);
                if (it[0].equals("1")) {
                    int to = freeSlot(0); it[0] = "0"; it[1] = "" + to;
                    c.send(6008, w -> w.s(1).u("").b(1).i(from).b(0).i(to));
                } else {
                    bag.remove(o);
                    c.send(6005, w -> w.s(1).u("").b(0).i(from).i(0));
                }
                return;
            }
            c.send(6008, w -> w.s(0).u(""));
        });
        job(6023, "", (c, f) -> sendBag(c, 6023, 0));
        // NPC shop (ItemShop.handleServerReply): buying adds the item and spends gold
        job(13001, "b:kind u:key i:count", (c, f) -> {
            for (String k : keys("shop.")) {
                String[] g = d(k).split(",");
                if (!g[0].equals(U(f, "key"))) continue;
                long cost = Long.parseLong(g[6]) * Math.max(1, L(f, "count"));
                if (cost > gold) { c.send(13001, w -> w.b(3)); return; }
                gold -= cost;
                addItem(c, g[0], g[4], g[5], (int) Math.max(1, L(f, "count")), g[7], g[8]);
                c.send(13001, w -> w.b(1));
                return;
            }
            c.send(13001, w -> w.b(2));
        });
        job(13002, "b:cat b:slot", (c, f) -> c.send(13002, w -> w.b(0)));
        // mall (GiftShop.loadData 20000; ItemPurchasePanel.readPacket 20001/20002): spends the currency held here
        job(20000, "", (c, f) -> c.send(20000, w -> {
            List<String> tabs = keys("malltab.");
            w.b(1).u("").i(tabs.size());
            for (String tk : tabs) {
                w.u(d(tk));
                List<String[]> goods = new ArrayList<>();
                for (String k : keys("mall.")) { String[] g = d(k).split(","); if (("malltab." + g[0]).equals(tk)) goods.add(g); }
                w.i(goods.size());
                for (String[] g : goods) w.s(Long.parseLong(g[1])).u(g[2]).b(3).b(0).u(g[2]).l(Long.parseLong(g[3])).l(Long.parseLong(g[4])).u(g[5]);
            }
        }));
        Handler buy = (c, f) -> {
            String name = U(f, "name");
            long cost = L(f, "price") * L(f, "count") + L(f, "giftPrice");
            boolean silverPay = L(f, "payType") == 1;
            if (cost <= 0 || cost > (silverPay ? silver : yuanbao)) { c.send((int) (long) (Long) f.get("_type"), w -> w.b(0).u(d("msg.notEnough"))); return; }
            if (silverPay) silver -= cost; else yuanbao -= cost;
            if (!f.containsKey("giftName")) addItem(c, "mall", "3", "0", (int) L(f, "count"), name, "");
            c.send((int) (long) (Long) f.get("_type"), w -> w.b(1).u(""));
        };
        job(20001, "u:name b:payType l:price i:count", buy);
        job(20002, "u:name b:payType l:price i:count l:giftPrice u:giftName", buy);
        // item details (ItemDetailPanel.readItemDetail): keys 62 name, 57 description, 2 price
        job(6016, "u:name", (c, f) -> c.send(6016, w -> {
            String[] g = {"", "", U(f, "name"), "0", "0", ""};
            for (String k : keys("mall.")) if (d(k).split(",")[2].equals(U(f, "name"))) g = d(k).split(",");
            w.s(1).u("").i(1).i(3).s(62).u(g[2]).b(0).s(57).u(g[5]).s(2).l(Long.parseLong(g[3]));
        }));
        // recharge: card payment is never accepted; balance and history are empty
        job(21000, "", (c, f) -> c.send(21000, w -> w.b(1).u("").u(d("recharge.notice"))));
        job(21002, "u:carrier u:amount u:cardNo u:cardPwd", (c, f) -> c.send(21002, w -> w.b(0).u(d("msg.unpaid"))));
        job(21003, "b:zero", (c, f) -> c.send(21003, w -> w.b(1).u("").l(yuanbao).i(0)));
        job(21004, "", (c, f) -> c.send(21004, w -> w.b(1).u("").l(0).i(0)));
        // tasks (TaskScreen.onPlayerListResult): no story or event tasks, the data file's acceptable tasks
        job(555, "", (c, f) -> c.send(555, w -> {
            List<String> ts = keys("task.");
            w.s(1).u("").b(0).b(0).b(ts.size());
            for (String k : ts) { String[] t = d(k).split(","); w.u(t[1]).u(t[2]).b(Long.parseLong(t[3])).i(Long.parseLong(t[0].replaceAll("\\D", ""))).b(0).u(t[4]); }
        }));
        // daily tasks (DailyTaskPanel.receive*): counts from the data file
        for (int t : new int[]{572, 573, 574})
            job(t, "", (c, f) -> c.send(t, w -> { w.b(1); for (String v : d("daily").split(",")) w.b(Long.parseLong(v)); w.u("").u(""); }));
        // dungeons (CopyMenu.readCopyList)
        job(60008, "", (c, f) -> c.send(60008, w -> {
            List<String> cs = keys("copy.");
            w.b(cs.size());
            for (String k : cs) { String[] t = d(k).split(","); w.u(t[0]).u(t[1]).i(Long.parseLong(t[2])).b(0).b(Long.parseLong(t[3])).b(0); }
        }));
        // announcements (AnnouncementPage), guide (StrategyScreen)
        job(39, "", (c, f) -> c.send(39, w -> { List<String> ns = keys("notice."); w.u(d("noticeTitle")).b(ns.size()); for (String k : ns) w.u(d(k)); }));
        job(601, "b:index", (c, f) -> c.send(601, w -> w.u(d("notice." + (L(f, "index") + 1)))));
        job(23000, "", (c, f) -> c.send(23000, w -> { List<String> gs = keys("guide."); w.i(gs.size()); for (String k : gs) { String[] g = d(k).split("\\|", 2); w.u(g[0]).u(g[1]); } }));
        // character attributes (CharacterAttrPanel.onReceive): name and level rows
        job(145, "l:id", (c, f) -> c.send(145, w -> {
            w.s(1).u("").l(L(f, "id"));
            if (L(f, "id") != roleId) w.i(0);
            w.i(1).i(2).s(1).u(L(f, "id") == roleId ? roleName : "?").s(5).i((Integer) roleById(roleId).get("level"));
        }));
        // friends (SocialPage.read*): the list this run made
        job(429, "b:type i:req i:page", (c, f) -> c.send(429, w -> {
            List<Object[]> l = new ArrayList<>();
            for (Object[] o : friends) if ((Long) o[2] == L(f, "type")) l.add(o);
            w.s(1).u("").b(L(f, "type")).i(0).i(1).i(l.size());
            for (Object[] o : l) w.b(1).l((Long) o[0]).u(o[1]);   // offline: no more fields
        }));
        Handler add = (c, f) -> {
            String name = U(f, "name");
            if (name.equals(roleName)) { c.send(420, w -> w.s(0)); return; }
            long id = f.containsKey("id") ? L(f, "id") : nextId++;
            friends.add(new Object[]{id, name, L(f, "type")});
            c.send(420, w -> w.s(1).b(L(f, "type")).l(id).u(name).b(1).i(1).s(1).b(1));
        };
        job(420, "b:type l:id u:name", add);
        job(433, "b:type u:name", add);
        job(422, "b:type l:id", (c, f) -> {
            friends.removeIf(o -> (Long) o[0] == L(f, "id"));
            c.send(422, w -> w.s(1).b(L(f, "type")).l(L(f, "id")));
        });
        job(40049, "i:a i:b", (c, f) -> c.send(40049, w -> w.s(0).s(0).s(0)));
        // team (TeamPanel.read*): nobody else is here, so no team forms
        job(444, "", (c, f) -> c.send(444, w -> w.s(1).u("").l(0)));
        job(462, "", (c, f) -> c.send(462, w -> w.i(0)));
        for (int t : new int[]{442, 450}) job(t, "l:target", (c, f) -> c.send(t, w -> w.s(5).u("")));
        job(447, "", (c, f) -> c.send(447, w -> w.s(0).u("")));
        // family (FamilyScreen.onFamilyInfo): none until one is made
        job(474, "", (c, f) -> c.send(474, w -> {
            if (familyName.isEmpty()) { w.l(0); return; }
            w.l(1).l(roleId).u(roleName).b(1).u(familyName).i(1).i(0).i(100).u("").u("").i(1).i(20).l(0);
        }));
        job(5502, "u:name", (c, f) -> { familyName = U(f, "name"); c.send(5502, w -> w.s(1).u("")); });
        job(550, "u:name", (c, f) -> c.send(550, w -> w.s(0).u(d("msg.noFamily"))));
        job(479, "u:name", (c, f) -> c.send(32, w -> w.u(d("msg.nobody"))));
        job(476, "u:text", (c, f) -> c.send(476, w -> w.b(1)));
        job(477, "u:text", (c, f) -> c.send(477, w -> w.b(1)));
        job(494, "l:id", (c, f) -> { familyName = ""; c.send(494, w -> w.b(1)); });
        // auction (AuctionListScreen.loadItems): nothing is on sale
        job(470, "r:rest", (c, f) -> c.send(470, w -> w.b(1).b(0)));
        job(483, "", ACK);
        // mail (MailListScreen.readMailList, MailScreen.readMail / handleMailMessage)
        job(458, "b:folder s:page s:len", (c, f) -> c.send(458, w -> {
            w.b(L(f, "folder")).s(L(f, "page")).i(mails.size()).i(mails.size());
            for (Object[] m : mails) w.l((Long) m[0]).b(0).u(m[2]).l(System.currentTimeMillis());
        }));
        job(459, "l:id", (c, f) -> {
            for (Object[] m : mails) if ((Long) m[0] == L(f, "id")) { c.send(459, w -> w.b(1).b(2).l((Long) m[0]).u(m[2]).u(m[1]).u(roleName).u(m[3]).l(0).i(0)); return; }
            c.send(459, w -> w.b(0));
        });
        job(461, "r:rest", (c, f) -> {
            DataInputStream in = rest(f); int n = in.readInt();
            for (int i = 0; i < n; i++) { long id = in.readLong(); mails.removeIf(m -> (Long) m[0] == id); }
            ACK.run(c, f);
        });
        job(7001, "u:to u:title u:body l:money b:zero r:rest", (c, f) -> {
            if (U(f, "to").equals(roleName)) mails.add(new Object[]{nextId++, roleName, U(f, "title"), U(f, "body")});
            c.send(7001, w -> w.s(1).u(""));
        });
        job(40018, "u:title u:body", (c, f) -> c.send(31, w -> w.u(d("msg.gmMail"))));
        // rankings (RankPanel.read*Rank): the data file's ranks, for every kind
        for (int t : new int[]{471, 40035, 40053, 40061, 40054, 40055, 40058, 40056, 40062})
            job(t, "s:page s:rows", (c, f) -> c.send(t, w -> {
                List<String> rs = keys("rank.");
                w.s(0).s(rs.size()).s(rs.size());
                for (String k : rs) { String[] r = d(k).split(","); w.l(Long.parseLong(r[0])).u(r[1]).i(Long.parseLong(r[2])).s(1).b(Long.parseLong(r[3])).b(0); }
            }));
        // skills: learning and forgetting succeed (SkillDialog.handle*Result: 0 = done); shortcut bar and combos are kept by the client
        job(50002, "u:skill", (c, f) -> c.send(50002, w -> w.b(0)));
        job(50003, "u:skill", (c, f) -> c.send(50003, w -> w.b(0)));
        job(12001, "r:rest", (c, f) -> c.send(12001, w -> w.s(1).u("")));
        job(12006, "r:rest", ACK);
        // cave dwelling (CaveDwelling.onDongfuInfo): the money tree only, from the data file
        job(40002, "l:owner", (c, f) -> c.send(40002, w -> {
            String[] t = d("cave.tree").split(",");
            w.b(1).l(roleId).l(L(f, "owner")).b(1).b(Long.parseLong(t[0])).b(0).s(Long.parseLong(t[1])).s(0)
             .s(Long.parseLong(t[2])).b(Long.parseLong(t[3])).b(0).b(1).b(-1).b(-1).b(-1);
        }));
        // battlefield (BattleScreen.handleBattleJoinResult), activities (ActivityWindow.readWindows)
        job(18006, "u:key", (c, f) -> c.send(18006, w -> w.b(0).u(d("msg.noBattle"))));
        job(999333, "", (c, f) -> c.send(999333, w -> w.b(0)));
        // trade, duel, team invitations: nobody else is in this world
        for (int t : new int[]{6201, 520}) job(t, "l:target", (c, f) -> c.send(32, w -> w.u(d("msg.nobody"))));
        // NPC functions and scripts: acknowledged with the chosen command as a scene text
        // "shop" answers the shop's goods in ItemShop.readShopData's layout, under the request's type
        for (int t : new int[]{506, 510}) job(t, "u:cmd", (c, f) -> {
            if (!U(f, "cmd").equals("shop")) { c.send(31, w -> w.u(U(f, "cmd"))); return; }
            c.send(t, w -> {
                List<String> gs = keys("shop.");
                w.b(1).u(d("shopTitle")).u("").b(1).i(gs.size());
                for (String k : gs) {
                    String[] g = d(k).split(",");
                    w.u(g[0]).i(Long.parseLong(g[1])).s(Long.parseLong(g[2])).s(Long.parseLong(g[3])).u(g[7]).u(g[8]).b(0)
                     .l(Long.parseLong(g[6])).s(0).l(0).b(Long.parseLong(g[4])).b(Long.parseLong(g[5])).s(1).b(0).s(0).b(0);
                }
            });
        });
        job(559, "", ACK);
        job(513, "", (c, f) -> c.send(32, w -> w.u(d("msg.unstuck"))));
        job(6500, "b:on", ACK);
        job(432, "b:on b:kind", ACK);
        job(3006, "u:key", ACK);
        job(602, "u:key", ACK);
    }
    static String[] bagItem(long cat, long slot) {
        for (Object[] o : bag) if (o[0].toString().equals("" + cat) && o[1].toString().trim().equals("" + slot)) return (String[]) o;
        return null;
    }
    static int freeSlot(int cat) {
        for (int s = 0; ; s++) if (bagItem(cat, s) == null) return s;
    }
    /** A new item goes to the first free bag slot and reaches the client as a 6000 push. */
    static void addItem(Conn c, String key, String type, String sub, int count, String name, String desc) throws IOException {
        String[] it = {"0", "" + freeSlot(0), key, "" + (nextId++), type, sub, "" + count, name, desc, "1", "1", ""};
        bag.add(it);
        c.send(6000, w -> { w.s(1).u("").i(1); item(w, it); });
    }
    static void sendBag(Conn c, int type, long kind) throws IOException {
        c.send(type, w -> {
            List<Object[]> l = new ArrayList<>();
            for (Object[] it : bag) if (Long.parseLong(it[0].toString()) == kind) l.add(it);
            w.s(1).u("").i(l.size());
            for (Object[] it : l) item(w, it);
        });
    }

    /** Item2.read: category, slot, key, serial, type, subType, count, name, desc, level, quality, price, anim, colour, useFlag, bound, ext. */
    static void item(W w, Object[] it) throws IOException {
        String[] f = Arrays.stream(it).map(Object::toString).map(String::trim).toArray(String[]::new);
        int type = Integer.parseInt(f[4]);
        w.b(Long.parseLong(f[0])).i(Long.parseLong(f[1])).u(f[2]).l(Long.parseLong(f[3])).b(type).b(Long.parseLong(f[5]))
         .s(Long.parseLong(f[6])).u(f[7]).u(f[8]).s(Long.parseLong(f[9])).s(1).l(Long.parseLong(f[10])).u(f[11])
         .b(0).i(0).b(0);
        if (type == 1) w.b(0).b(0).b(0).s(100).s(100);   // equipment: no bonuses, no stars, durability
        else w.b(3);                                       // plain item: no extra block
    }
    /** Skill.readFrom. Fields: id, level, maxLevel, group, icon, name, manaCost, cooldown, range. */
    static void skill(W w, String[] f) throws IOException {
        w.s(Long.parseLong(f[0])).s(Long.parseLong(f[2])).s(Long.parseLong(f[1])).b(Long.parseLong(f[3])).b(0)
         .s(Long.parseLong(f[4])).s(0).u(f[5]).b(0).b(1).b(1).b(0).b(0).s(0).s(0).s(0).s(0).s(0).s(0)
         .l(0).l(0).i(Long.parseLong(f[6])).i(Long.parseLong(f[7])).i(100).s(0).s(Long.parseLong(f[8])).b(0);
    }
}

// GameServerStub: a STAND-IN for the game server, for running the client on this machine only.
// It is not the game server rebuilt and keeps no game rules. For each request a job sends it
// answers the reply type(s) the client's handler waits for, laid out as that handler reads them,
// filled from the request's own fields and from a small plain data file (data.properties).
// It keeps in memory what the player makes in this run (accounts, roles, friends, mails, bag...).
// Billing answers unpaid; nothing credits 元宝. It binds 127.0.0.1 only and connects nowhere.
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
    static final List<String[]> enemies = new ArrayList<>();             // the data file's enemy rows less those deleted (455)
    static final List<Object[]> posted = new ArrayList<>();              // bounties the player posted (551): {name, money type, amount}
    static final List<Object[]> mails = new ArrayList<>();               // {id, from, title, body, money, attached bag rows}
    static final Set<Long> favourites = new HashSet<>();                 // ids of the mails moved to favourites
    static final Set<String> bound = new HashSet<>();                    // "phone|email" bound by 138
    static final Map<String, Integer> tasks = new HashMap<>();           // task key -> 1 accepted (absent: open)
    static final Map<String, Long> copies = new HashMap<>();             // dungeon title -> 1 queued for a team
    static long[] daily; static boolean extraHeld;                       // daily, done, extraMax, extraDone; an extra task bought
    static final List<String[]> spent = new ArrayList<>();              // yuanbao purchases of this run: RechargeScreen's consume row (21004)
    static long nextId = 1000, gold, yuanbao, silver, attacks;          // attacks: on enemies' caves left (40043)
    static long teamId = 0, teamLeader; static boolean mateIn; static String familyName = ""; static boolean inviteSent, campBlocked;
    static String[] familyLeader;                                        // the leader of the family joined by invitation (id, name); else the player leads
    static String[] familyText = {"", ""}; static long familyDisband, familyBuilt;  // the family's declaration and notice, its disband countdown, its 建设
    static int treeFilled; static boolean treeWatered; static String caveItem = ""; static long caveEnd = -1; static String[] caveRow;  // the cave: waterings, what the treasure bowl holds (its bag row) and when it is done (s)
    static long roleId; static String roleName = "", account = "";
    static String place = ""; static boolean unitsSent;                  // where a teleport (602) put the player; the map's units listed (1006)
    static final Set<Long> picked = new HashSet<>();                     // the drops picked up (5215), left out of 1006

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
        gold = n("gold"); yuanbao = n("yuanbao"); silver = n("silver"); attacks = n("enemyAttacks"); skillPoints = nums("role.stats")[7];
        for (String k : keys("char.")) {
            String[] f = d(k).split(",");
            account = d("account");
            role(f[0], Integer.parseInt(f[1]), Integer.parseInt(f[2]), Integer.parseInt(f[3]), Integer.parseInt(f[4]));
        }
        for (String k : keys("item.")) bag.add(row(d(k).split(",", -1)));
        for (String k : keys("enemy.")) enemies.add(d(k).split(","));
        // the other player in the scene (data: player): a role of no account, so 145 and 6201 find it by id
        if (!d("player").isEmpty()) { String[] p = d("player").split(","); other = role(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]), Integer.parseInt(p[3]), Integer.parseInt(p[4])); other.remove("account"); }
        // its worn items (player.worn.N = slot,key,type,subType,name,description,level,price): 145 lists them, 146 details one
        for (String k : keys("player.worn.")) { String[] o = d(k).split(",", -1); otherWorn.add(row(new String[]{"1", o[0], o[1], "" + (nextId++), o[2], o[3], "1", o[4], o[5], o[6], o[7], "", "0"})); }
        startHttp(httpPort);
        // the carrier gateway's port 80 needs root: without it the stand-in goes on, and only the
        // phone-number look-up finds no page (the client then takes its no-number path)
        try { startHttp(gatewayPort); }
        catch (IOException e) { System.out.println("carrier gateway NOT started on 127.0.0.1:" + gatewayPort + " (" + e.getMessage() + "): the phone-number look-up gets no page"); }
        startSocket();
    }

    static String d(String k) { return data.getProperty(k, ""); }
    static long[] nums(String k) { return Arrays.stream(d(k).split(",")).mapToLong(v -> Long.parseLong(v.trim())).toArray(); }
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
        w.s(180);                                       // actions 0..44 x 4 directions (13, 26-39 casts, 40+ riding)
        for (int i = 0; i < 180; i++) w.b(1).b(0).b(0); // each sequence: frame 0 (little-endian)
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
    /** An inline /ac actor (Actor.load): type, name, its layers (each the animation /anim/npc.anim), its boxes. */
    static void actor(W w, int type, String name, int layers) throws IOException {
        w.b(type).u(name).s(layers);
        for (int i = 0; i < layers; i++) w.b(2).u("npc").i(1);
        w.i(0x0c).b(0).s(-8).s(-16).s(16).s(16).s(-16).s(-48).s(32).s(48).b(0);
    }
    /** GameScene.load: deps (map first); inline /ac actors; name; layers; strings; instances; ScriptRunner.load. */
    static byte[] scene(String name) throws IOException {
        W w = new W().s(1).b(3).u(name).i(1);
        w.s(other == null ? 2 : 3);
        actor(w, 6, "npc", 1);                           // the NPC template /ac/npc.ac (BattleScene.readUnits)
        actor(w, 4, "role", 1);                          // /ac/role.ac: the player's place in the scene script (instance 1 below)
        // the other player's template /ac/player.ac: a player's three layers (mount, body, weapon), as
        // CharacterAttrPanel draws another player's portrait from its layers 1 and up
        if (other != null) actor(w, 6, "player", 3);
        w.u(d("map.name")).b(1).b(3).b(0).b(1).b(2);    // scene name, default layer, 3 layers
        w.s(1).u(d("npc.1").split(",")[1]);              // string table
        String[] np = d("scene.npcPos").split(",");
        w.s(2).s(0).i(0x0c).b(0).b(1).s(Integer.parseInt(np[0])).s(Integer.parseInt(np[1])); // the NPC instance
        w.s(1).i(0x40).b(0).b(1).s(0).s(0);              // role.ac once, flag 0x40: ScriptRunner.run puts the player in its place
        // scripts: one script, one timeline: sprite 1, keyframe (frame 0, stay, anim 0, no sound); reply 567 starts it
        w.b(1).b(1).s(12).s(1).s(0).s(-1).s(-1).s(0).s(-1);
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
        // switch role: leaving the world is answered under its own type (BattleScene -> role list)
        job(124, "", (c, f) -> c.send(124, w -> { }));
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
                 .b((Integer) r.get("race")).b(1).i((Integer) r.get("level")).b(8);   // life state 8 alive (PlayerRole.useMount rides only in it)
                for (String v : d("role.stats").split(",")) w.i(Long.parseLong(v.trim()));   // 8 ints
                long[] e = nums("energy");   // most and left, as 17006 sends them
                w.l(gold).l(silver).l(0).l(yuanbao).b(familyName.isEmpty() ? 0 : familyLeader == null ? 3 : 1).l(teamId).i(e[0]).i(GameServerStub.energyLeft < 0 ? e[0] : GameServerStub.energyLeft);   // family rank: 3 founder, 1 invited
            });
        });
        job(40019, "l:teamId", (c, f) -> c.send(325, w -> team(w)));
        job(6015, "b:zero", (c, f) -> c.send(6015, w -> w.s(1).u("").i(1).b(0).i(n("bag.open"))));
        job(6000, "b:kind", (c, f) -> sendBag(c, 6000, L(f, "kind")));
        job(5200, "", (c, f) -> c.send(5200, w -> {
            String[] sk = keys("skill.").toArray(new String[0]);
            w.s(GameServerStub.skillPoints).s(0).b(sk.length);   // the skill points left, as 5201 sends them
            for (String k : sk) skill(w, d(k).split(","));
        }));
        // the shortcut bars (BattleUnit.readSkillSlots) and combos (PlayerRole.loadMacros) as last saved (12001, 12003)
        job(12000, "", (c, f) -> c.send(12000, w -> { w.i(16); for (int i = 0; i < 16; i++) { long[] s = GameServerStub.slots.get(i); w.i(s == null ? 0 : s[0]); if (s != null) w.l(s[1]); } }));
        job(12002, "", (c, f) -> c.send(12002, w -> { if (GameServerStub.combos != null) { w.raw(GameServerStub.combos); return; } w.b(4); for (int b = 0; b < 4; b++) { w.b(7); for (int i = 0; i < 7; i++) w.b(0); } }));   // four bars: ComboSettingsScreen draws 4
        job(505, "l:worldId", (c, f) -> c.send(703, w -> {
            GameServerStub.hp.keySet().removeIf(id -> monster(id) != null);   // the map entered again: its monsters are back at full HP
            String m = d("map.name");
            String[] pos = (place.isEmpty() ? d("map.start") : place).split(",");
            unitsSent = false;
            w.u(m).u(d("map.title")).s(Integer.parseInt(pos[0])).s(Integer.parseInt(pos[1])).b(0);
            w.s(4).b(8).u(m).i(1).b(3).u(m).i(1).b(1).u(d("map.tile")).i(1).b(2).u("npc").i(1);
        }));
        inWorld();
    }

    // ---------------------------------------------------------------- in-world jobs (BattleScene.handleMessage routes the reply type)
    static void inWorld() {
        // walking: the position history is echoed back as it came
        job(3001, "r:rest", (c, f) -> {
            c.send(3001, w -> w.raw((byte[]) f.get("rest")));
            if (unitsSent) return;
            // the first positions on a map are answered with the units around (BattleScene.readUnits): the NPCs
            unitsSent = true;
            List<String> ks = keys("npc."), ms = keys("monster."), ds = keys("drop."), ps = keys("portal.");
            ds.removeIf(k -> picked.contains(Long.parseLong(d(k).split(",")[0])));   // a drop picked up is gone
            c.send(1006, w -> {
                w.s(ks.size() + ms.size() + ds.size() + ps.size());
                // a portal: kind 4, entered when the player touches it (3003)
                for (String k : ps) { String[] n = d(k).split(","); w.l(Long.parseLong(n[0])).b(4).u("npc").u(n[1]).b(3).s(Integer.parseInt(n[2])).s(Integer.parseInt(n[3])); }
                // a drop anyone may pick up: kind 7 (PlayerRole picks it up within 20 px, 5215)
                for (String k : ds) { String[] n = d(k).split(","); w.l(Long.parseLong(n[0])).b(7).u("npc").u(n[1]).b(3).s(Integer.parseInt(n[3])).s(Integer.parseInt(n[4])); }
                for (String k : ks) { String[] n = d(k).split(","); w.l(Long.parseLong(n[0])).b(1).u("npc").u(n[1]).b(3).s(Integer.parseInt(n[2])).s(Integer.parseInt(n[3])); }
                // the monster: kind 2, hostile camp 4 (BattleUnit.isFriendly)
                for (String k : ms) { String[] n = d(k).split(","); w.l(Long.parseLong(n[0])).b(2).u("npc").u(n[1]).b(4).s(Integer.parseInt(n[2])).s(Integer.parseInt(n[3])); }
            });
            // the other player: kind 0, friendly camp 3 (FIRE on it opens the player menu)
            if (other != null) { String[] p = d("player").split(","); c.send(1006, w -> w.s(1).l(otherId()).b(0).u("player").u(other.get("name")).b(3).s(Integer.parseInt(p[5])).s(Integer.parseInt(p[6]))); }
            alive(c);   // on a map entered (again) the player is out of combat
        });
        // an NPC's talk (function 556 {UTF key}): the data file's pages (dialog.<key>) in DialogMenuPanel's markup,
        // under the key "end", which the client sends back in 556 when the last page is read (then 714)
        job(556, "u:key", (c, f) -> {
            String pages = d("dialog." + U(f, "key"));
            if (pages.isEmpty()) ACK.run(c, f); else c.send(556, w -> w.u("end").u(pages));
        });
        // pick up a drop (5215 {long id} -> PlayerRole.readLootPacket): its item goes to the bag
        job(5215, "l:id", (c, f) -> {
            for (String k : keys("drop.")) {
                String[] n = d(k).split(",");
                if (Long.parseLong(n[0]) != L(f, "id")) continue;
                if (!picked.add(L(f, "id"))) break;   // picked up already
                String[] it = newItem(n[2], "3", "0", 1, n[1], n[1]);
                c.send(5215, w -> { w.s(1).u("").i(1); item(w, it); });
                return;
            }
            c.send(5215, w -> w.s(0).u(""));
        });
        // teleport (world map, NPC function): the player is put at the place the data file gives its key (teleport.<key>);
        // loading asks the map again (505). A key with no place is answered as a dialog (34).
        job(602, "u:key", (c, f) -> {
            String to = d("teleport." + U(f, "key"));
            // the route hint's teleport (512's link) sends an NPC's id: to that NPC's place
            String[] n = to.isEmpty() ? npcRow(U(f, "key")) : null;
            if (n != null) to = n[2] + "," + n[3];
            if (to.isEmpty()) { c.send(34, w -> w.u(d("msg.noPlace"))); return; }
            place = to;
            c.send(602, w -> { });
        });
        // through a portal (3003 {long id}): to the portal's place (portal.N's last two fields)
        job(3003, "l:id", (c, f) -> {
            for (String k : keys("portal.")) { String[] n = d(k).split(","); if (Long.parseLong(n[0]) == L(f, "id")) place = n[4] + "," + n[5]; }
            c.send(3003, w -> { });
        });
        // path-find (3006 {UTF key}): to the NPC with that key (its id): its id, one waypoint (its place); else 714
        job(3006, "u:key", (c, f) -> {
            String[] n = npcRow(U(f, "key"));
            if (n != null) c.send(3006, w -> w.l(Long.parseLong(n[0])).s(1).s(Integer.parseInt(n[2])).s(Integer.parseInt(n[3])));
            else ACK.run(c, f);
        });
        // chat on each channel: the line comes back under its type on its ChatMessage channel (1 whisper,
        // 5 world, 7 camp, 6 family, 2 team, 4 area) with the sender's id and name; the horn (585) as the banner (35)
        for (String ch : new String[]{"430:1:l:to u:text", "40047:5:u:text", "40046:7:u:text", "40027:6:u:text", "40028:2:u:text", "586:4:u:text"}) {
            String[] p = ch.split(":", 3);
            int t = Integer.parseInt(p[0]), chan = Integer.parseInt(p[1]);
            job(t, p[2], (c, f) -> {
                String to = "";
                for (Object[] o : friends) if ((Long) o[0] == L(f, "to")) to = (String) o[1];
                if (chan == 1 && other != null && L(f, "to") == otherId()) to = (String) other.get("name");
                String target = to;
                if (chan == 7 && campBlocked) return;   // the player blocked the camp channel (432)
                c.send(t, w -> w.b(chan).l(roleId).u(roleName).u(target).u(U(f, "text")));
                // the other player whispers back its data file line
                if (chan == 1 && other != null && L(f, "to") == otherId()) c.send(t, w -> w.b(1).l(otherId()).u(other.get("name")).u(roleName).u(d("player.whisper")));
            });
        }
        job(585, "u:text l:item", (c, f) -> {
            c.send(35, w -> w.u(roleName + ":" + U(f, "text")));
            String[] it = bySerial(L(f, "item"));   // the horn used: one less in its bag row (6003)
            if (it != null) count(c, it, Integer.parseInt(it[6]) - 1);
        });
        // map: NPC list (558) and talking to an NPC (509, WorldMapScreen.readServerState)
        job(558, "", (c, f) -> c.send(558, w -> {
            List<String> ks = keys("npc.");
            w.b(ks.size());
            for (String k : ks) { String[] n = d(k).split(","); w.b(1).u(n[0]).u(n[1]).b(0).b(0); }
        }));
        job(509, "l:npcId", (c, f) -> c.send(509, w -> {
            String[] n = npcRow("" + L(f, "npcId"));
            if (n == null) n = d("npc.1").split(",");
            w.s(1).u(n[1]).u(d("npctalk")).u("");
            List<String> ts = keys("task.");
            w.b(ts.size());
            for (String k : ts) { String[] t = d(k).split(","); w.u(t[0]).u(t[1]).b(tasks.containsKey(t[0]) ? 2 : 0).b(Long.parseLong(t[5])); }
            List<String> fs = keys("npcfunc.");
            w.b(fs.size());
            for (String k : fs) { String[] t = d(k).split(","); w.u(t[0]).i(Long.parseLong(t[2])).u(t[1]); }   // name, the request it sends, its key
        }));
        // bag, NPC shop functions, sell and repair, trade, enhance, gems, auction: itemJobs()
        itemJobs();
        // NPC shop (ItemShop.handleServerReply): buying adds the item and spends gold
        job(13001, "b:kind u:key i:count", (c, f) -> {
            for (String k : keys("shop.")) {
                String[] g = d(k).split(",");
                if (!g[0].equals(U(f, "key"))) continue;
                long cost = Long.parseLong(g[6]) * Math.max(1, L(f, "count"));
                if (cost > gold) { c.send(13001, w -> w.b(3)); return; }
                gold -= cost;
                money(c);
                addItem(c, g[0], g[4], g[5], (int) Math.max(1, L(f, "count")), g[7], g[8]);
                c.send(13001, w -> w.b(1));
                return;
            }
            c.send(13001, w -> w.b(2));
        });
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
            long cost = L(f, "price") * L(f, "count");   // a gift's giftPrice is the client's -1, not a price
            boolean silverPay = L(f, "payType") == 1;
            if (f.containsKey("giftName") && U(f, "giftName").trim().isEmpty()) { c.send(20002, w -> w.b(0).u(d("msg.noRecipient"))); return; }
            if (cost <= 0 || cost > (silverPay ? silver : yuanbao)) { c.send((int) (long) (Long) f.get("_type"), w -> w.b(0).u(d("msg.notEnough"))); return; }
            if (silverPay) silver -= cost; else spend(name, L(f, "count"), cost);
            money(c);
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
        // the spend log: the total and the rows (RechargeScreen.readRecords: int columns, UTF "", item, count, yuanbao, time)
        job(21004, "", (c, f) -> c.send(21004, w -> {
            long total = 0;
            for (String[] r : spent) total += Long.parseLong(r[3]);
            w.b(1).u("").l(total).i(spent.size());
            for (String[] r : spent) { w.i(r.length); for (String v : r) w.u(v); }
        }));
        // tasks (TaskScreen.onPlayerListResult): accepted ones as story (type 0) or activity (1) tasks, ready to
        // hand in (2); the others acceptable, with their NPC's key for the route (3006)
        job(555, "", (c, f) -> c.send(555, w -> {
            w.s(1).u("");
            for (String type : new String[]{"0", "1"}) {
                List<String[]> l = new ArrayList<>();
                for (String k : keys("task.")) { String[] t = d(k).split(","); if (tasks.containsKey(t[0]) && t[5].equals(type)) l.add(t); }
                w.b(l.size());
                for (String[] t : l) w.u(t[1]).u(t[0]).b(2).i(Long.parseLong(t[3])).b(1);
            }
            List<String[]> open = new ArrayList<>();
            for (String k : keys("task.")) { String[] t = d(k).split(","); if (!tasks.containsKey(t[0])) open.add(t); }
            w.b(open.size());
            for (String[] t : open) w.u(t[1]).u(t[0]).b(0).i(Long.parseLong(t[0])).b(1).u(t[2]);   // the id: the task's key (直接传送, 454)
        }));
        // progress (552, onProgressResult), abandon (553), hand in (554, onCompleteResult: money, exp)
        job(552, "u:key", (c, f) -> {
            String[] t = taskRow(U(f, "key"));
            if (t == null) { c.send(552, w -> w.s(0).u(d("msg.noTask"))); return; }
            String[] n = npcRow(t[2]);
            String npc = n == null ? t[2] : n[1];
            String hint = "<mark t=n i=" + t[2] + ">" + npc + "</mark>";
            c.send(552, w -> w.s(1).u("").u(t[1]).b(Long.parseLong(t[5])).i(Long.parseLong(t[3])).b(1).u(t[4]).u(hint)
             .u(d("msg.taskReady")).i(Long.parseLong(t[6])).i(Long.parseLong(t[7])).b(0).b(0));
        });
        job(553, "u:key", (c, f) -> { tasks.remove(U(f, "key")); c.send(553, w -> w.s(1).u("")); });
        job(554, "u:key", (c, f) -> {
            String[] t = taskRow(U(f, "key"));
            if (t == null || !tasks.containsKey(t[0])) { c.send(554, w -> w.s(0).u(d("msg.noTask"))); return; }
            tasks.remove(t[0]);                  // the tasks here can be taken again
            if (t[0].equals(d("daily.task"))) dailyDone();
            c.send(554, w -> w.s(1).u("").i(Long.parseLong(t[7])).i(Long.parseLong(t[6])));
        });
        // daily tasks (DailyTaskPanel.receive*): the counts, then the daily task (its key is the command the
        // panel sends: 510 while not taken, 506 once taken). 573 finishes it now, 574 buys an extra one (once paid
        // through the purchase panel, whose pay requests 575 and 576 are answered so under their own type: worldPushJobs).
        for (int t : new int[]{572, 573, 574})
            job(t, "", (c, f) -> {
                if (daily == null) dailyInit();
                if (t == 573) { dailyDone(); tasks.remove(d("daily.task")); }
                if (t == 574 && daily[3] < daily[2]) extraHeld = true;
                String[] dt = taskRow(d("daily.task"));
                boolean offered = daily[1] < daily[0] || extraHeld;   // a daily round left, or the extra task bought
                c.send((int) L(f, "_type"), w -> w.b(1).b(daily[0]).b(daily[1]).b(daily[2]).b(daily[3]).b(tasks.containsKey(dt[0]) ? 1 : 0)
                 .u(offered ? dt[1] : "").u(offered ? dt[0] : ""));
            });
        // dungeons (CopyMenu.readCopyList)
        job(60008, "", (c, f) -> c.send(60008, w -> {
            List<String> cs = keys("copy.");
            w.b(cs.size());
            for (String k : cs) { String[] t = d(k).split(","); w.u(t[0]).u(t[1]).i(Long.parseLong(t[2])).b(0).b(Long.parseLong(t[3])).b(copies.getOrDefault(t[0], 0L)); }
        }));
        // the team queue (60009) is joined or left (CopyMenu.readItemCounts: title, state); entering (60002) is
        // answered with the prompt (readConfirmDialog: byte with OK, text)
        job(60009, "u:title", (c, f) -> {
            long st = copies.getOrDefault(U(f, "title"), 0L) == 0 ? 1 : 0;
            copies.put(U(f, "title"), st);
            c.send(60009, w -> w.b(1).u(U(f, "title")).b(st));
        });
        job(60002, "u:title", (c, f) -> c.send(60002, w -> w.b(1).u(d("msg.copyEnter") + U(f, "title"))));
        // bounty board (BountyPage.loadWanted / loadMine / loadNotice): the data file's notices; 我的发布 the bounties posted (551)
        job(40013, "b:order s:page s:rows", (c, f) -> c.send(40013, w -> {
            List<String> bs = keys("bounty.");
            w.b(0).s(1).b(L(f, "order")).s(0).s(bs.size());
            for (String k : bs) { String[] b = d(k).split(","); w.l(Long.parseLong(b[0])).l(Long.parseLong(b[6])).u(b[1]).b(Long.parseLong(b[2])).l(Long.parseLong(b[3])).i(Long.parseLong(b[4])); }
        }));
        job(40012, "s:page s:rows", (c, f) -> c.send(40012, w -> {
            w.b(0).s(posted.isEmpty() ? 0 : 1);
            if (posted.isEmpty()) return;
            w.s(0).s(posted.size());
            for (Object[] b : posted) w.u(b[0]).b((Long) b[1]).l((Long) b[2]).i(n("bountySeconds"));
        }));
        // a bounty posted from the enemy list (551 {long id, UTF name, byte money type, long amount, UTF text}): kept, answered as a text
        job(551, "l:id u:name b:kind l:amount u:text", (c, f) -> {
            posted.add(new Object[]{U(f, "name"), L(f, "kind"), L(f, "amount")});
            c.send(34, w -> w.u(d("msg.bountyPosted")));
        });
        job(40011, "l:id", (c, f) -> c.send(40011, w -> {
            String[] b = d("bounty.1").split(",");
            for (String k : keys("bounty.")) if (d(k).startsWith(L(f, "id") + ",")) b = d(k).split(",");
            w.u(b[1]).u(b[1]).i(Long.parseLong(b[4])).b(Long.parseLong(b[2])).l(Long.parseLong(b[3])).u(b[5]);
        }));
        job(40020, "l:id", (c, f) -> c.send(31, w -> w.u(d("msg.bountyTaken"))));
        // announcements (AnnouncementPage), guide (StrategyScreen)
        job(39, "", (c, f) -> c.send(39, w -> { List<String> ns = keys("notice."); w.u(d("noticeTitle")).b(ns.size()); for (String k : ns) w.u(d(k)); }));
        job(601, "b:index", (c, f) -> c.send(601, w -> w.u(d("notice." + (L(f, "index") + 1)))));
        job(23000, "", (c, f) -> c.send(23000, w -> { List<String> gs = keys("guide."); w.i(gs.size()); for (String k : gs) { String[] g = d(k).split("\\|", 2); w.u(g[0]).u(g[1]); } }));
        // character attributes (CharacterAttrPanel.onReceive): a page for each of the panel's four tabs
        job(145, "l:id", (c, f) -> {
            // page 1: rows 1 name, 2 job, 3 race, 4 gender, 5 level of the role asked for; the other player's worn items
            // (player.worn.N) come first: slot, serial, level, quality. An enemy or siege target: name and level of its data row
            Map<String, Object> r = roleById(L(f, "id"));
            String[] en = dataRow("enemy.", "" + L(f, "id")), sg = dataRow("siege.", "" + L(f, "id"));
            String[] e = en != null ? new String[]{en[1], en[3]} : sg != null ? new String[]{sg[1], sg[2]} : null;
            if (r == null && e == null) { c.send(145, w -> w.s(0).u(d("msg.noRole"))); return; }
            c.send(145, w -> {
                w.s(1).u("").l(L(f, "id"));
                if (L(f, "id") != roleId) { List<String[]> worn = r == other ? otherWorn : List.of(); w.i(worn.size()); for (String[] it : worn) w.i(Long.parseLong(it[1])).l(Long.parseLong(it[3])).s(Long.parseLong(it[9])).s(1); }
                if (r == null) w.i(4).i(2).s(1).u(e[0]).s(5).i(Long.parseLong(e[1]));
                else w.i(4).i(5).s(1).u(r.get("name")).s(2).b((Integer) r.get("job")).s(3).u(d("race." + r.get("race")))
                 .s(4).u(d("gender." + r.get("gender"))).s(5).i((Integer) r.get("level"));
                // pages 2-4 (attr.2..4 = key:value,...): keys 101, 102, 103 and 105 are texts, the others ints
                for (int p = 2; p <= 4; p++) {
                    String[] rows = d("attr." + p).split(",");
                    w.i(rows.length);
                    for (String x : rows) { String[] kv = x.split(":", 2); int k = Integer.parseInt(kv[0]); w.s(k); if (k == 101 || k == 102 || k == 103 || k == 105) w.u(kv[1]); else w.i(Long.parseLong(kv[1])); }
                }
            });
        });
        // friends (SocialPage.read*): the list this run made
        // type 0 friends, 1 blacklist; the page asked for, rows at a time; friends end with level and rarity bytes
        Handler list = (c, f) -> c.send(429, w -> {
            List<Object[]> l = new ArrayList<>();
            for (Object[] o : friends) if ((Long) o[2] == L(f, "type")) l.add(o);
            int rows = (int) Math.max(1, L(f, "rows")), from = (int) Math.min(l.size(), L(f, "page") * rows);
            List<Object[]> page = l.subList(from, Math.min(l.size(), from + rows));
            w.s(1).u("").b(L(f, "type")).i(L(f, "page")).i((l.size() + rows - 1) / rows).i(page.size());
            for (Object[] o : page) {
                w.b(1).l((Long) o[0]).u(o[1]);   // offline: no online fields
                if (L(f, "type") == 0) w.b(0).b(1);
            }
        });
        // the data file's friend request (SocialPage.readFriendInvite) comes once, after the first friend list
        job(429, "b:type i:page i:rows", (c, f) -> {
            list.run(c, f);
            if (L(f, "type") != 0 || inviteSent) return;
            inviteSent = true;
            String[] v = d("friendInvite").split(",");
            c.send(421, w -> w.u(v[2]).l(Long.parseLong(v[0])).u(v[1]).b(1).i(1).s(1).b(1));
        });
        Handler add = (c, f) -> {
            String name = U(f, "name");
            if (name.equals(roleName)) { c.send(420, w -> w.s(0)); return; }
            for (Object[] o : friends)
                if (o[1].equals(name) && (Long) o[2] == L(f, "type")) { c.send(420, w -> w.s(L(f, "type") == 0 ? 3 : 10)); return; }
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
        // a friend request answered (421 {byte yes, long inviter id}): yes keeps the inviter as a friend;
        // the client has put the entry in its list itself (AddToListAction) and waits for no reply
        job(421, "b:yes l:id", (c, f) -> {
            if (L(f, "yes") == 1) friends.add(new Object[]{L(f, "id"), d("friendInvite").split(",")[1], 0L});
        });
        // the enemy list (452): one page of the enemies, with the player's attacks left (enemyAttacks less 40043's) and no wait; the siege list (40049)
        job(452, "s:page s:rows", (c, f) -> c.send(452, w -> {
            w.b(0).b(1).l(0).b(attacks).s(enemies.isEmpty() ? 0 : 1);
            if (enemies.isEmpty()) return;
            w.s(0).s(enemies.size());
            for (String[] e : enemies) w.l(Long.parseLong(e[0])).u(e[1]).b(Long.parseLong(e[4])).u(e[2]).b(Long.parseLong(e[3])).b(0);
        }));
        job(40049, "i:a i:b", (c, f) -> c.send(40049, w -> {
            List<String> ss = keys("siege.");
            w.s(0).s(1).s(ss.size());
            for (String k : ss) { String[] v = d(k).split(","); w.l(Long.parseLong(v[0])).u(v[1]).b(Long.parseLong(v[2])).b(Long.parseLong(v[3])); }
        }));
        // team (TeamPanel.read*): the auto-team button (447) makes a team of the player alone, led by the player; asking
        // the other player to team (442) puts it in the player's team (made if none)
        job(444, "", (c, f) -> c.send(444, w -> {
            w.s(1).u("").l(teamId);
            if (teamId == 0) return;
            Map<String, Object> r = roleById(roleId);
            w.l(teamLeader).i(mateIn ? 2 : 1).l(roleId).b(0).u(roleName).i(r == null ? 1 : (Integer) r.get("level")).b(r == null ? 1 : (Integer) r.get("race")).s(1).b(r == null ? 1 : (Integer) r.get("job"));
            if (mateIn) w.l(otherId()).b(0).u(other.get("name")).i((Integer) other.get("level")).b((Integer) other.get("race")).s(1).b((Integer) other.get("job"));
        }));
        job(462, "", (c, f) -> c.send(462, w -> w.i(0)));
        for (int t : new int[]{442, 450}) job(t, "l:target", (c, f) -> {
            boolean in = t == 442 && other != null && L(f, "target") == otherId();   // 442 to the other player: 1, applied
            if (in && teamId == 0) { teamId = nextId++; teamLeader = roleId; }
            mateIn |= in;
            c.send(t, w -> w.s(in ? 1 : 5).u(""));
            if (in) c.send(325, w -> team(w));
        });
        job(447, "", (c, f) -> { if (teamId == 0) { teamId = nextId++; teamLeader = roleId; } c.send(447, w -> w.s(1).u(d("msg.teamMade"))); c.send(325, w -> team(w)); });
        job(445, "", (c, f) -> { long t = teamId; teamId = 0; mateIn = false; c.send(445, w -> w.s(t == 0 ? 0 : 1)); if (t != 0) c.send(325, w -> team(w)); });
        // the leader's actions (446 {byte type, long id, UTF name}): 0 hands the lead to that member, 1 removes it (6 when it is
        // not in the team), 2 disbands; answered with the type and id echoed
        job(446, "b:type l:id u:name", (c, f) -> {
            long type = L(f, "type"), id = L(f, "id");
            boolean mate = mateIn && id == otherId();
            long st = teamId == 0 ? 0 : teamLeader != roleId ? 3 : type < 2 && !mate ? 6 : 1;
            if (st == 1 && type == 0) teamLeader = id;
            if (st == 1 && type > 0) mateIn = false;
            if (st == 1 && type == 2) teamId = 0;
            c.send(446, w -> w.s(st).b(type).l(id));
            if (st == 1) c.send(325, w -> team(w));
        });
        // the enemy list's menu sends 454 (查询位置) and 455 (删除仇敌): an enemy's id gets its place (the map) or is deleted; the
        // task list's 直接传送 sends 454 with an acceptable task's id: the player is put at that task's NPC, as a teleport (602)
        for (int t : new int[]{454, 455}) job(t, "l:id", (c, f) -> {
            String[] e = enemy(L(f, "id"));
            String[] task = taskRow(String.valueOf(L(f, "id")));
            String[] npc = task == null || tasks.containsKey(task[0]) ? null : npcRow(task[2]);
            if (e == null && t == 454 && npc != null) { place = npc[2] + "," + npc[3]; c.send(602, w -> { }); }
            else if (e == null) c.send(t, w -> { w.s(0).u(d("msg.nobody")); if (t == 455) w.l(L(f, "id")); });
            else if (t == 454) c.send(454, w -> w.s(1).u("").u(d("map.title")).u(e[1]));
            else { enemies.remove(e); c.send(455, w -> w.s(1).u("").l(L(f, "id"))); }
        });
        job(443, "b:kind b:agree l:id", ACK);
        // family (FamilyScreen.on*): none until one is made; the player who makes one leads it
        job(474, "", (c, f) -> c.send(474, w -> {
            if (familyName.isEmpty()) { w.l(0); return; }
            w.l(1).l(familyLeader == null ? roleId : Long.parseLong(familyLeader[0])).u(familyLeader == null ? roleName : familyLeader[1]).b(1).u(familyName).i(1).i(familyBuilt).i(100).u(familyText[0]).u(familyText[1]).i(familyLeader == null ? 1 : 2).i(20).l(familyDisband);
            if (familyDisband > 0) w.l(familyDisband);
        }));
        job(5501, "u:text", (c, f) -> c.send(5501, w -> w.s(1)));
        job(5502, "u:name", (c, f) -> { familyName = U(f, "name"); c.send(5502, w -> w.s(1).u("")); });
        // merge (550) and apply by name (40038): no other family exists; the ranking's families (473 apply, 472 view) take no one
        for (int t : new int[]{550, 40038, 473}) job(t, t == 473 ? "l:id" : "u:name", (c, f) -> c.send(t, w -> w.b(t == 473 ? 4 : 2)));
        job(472, "l:id", (c, f) -> c.send(472, w -> {
            for (String k : keys("rank.")) {
                String[] r = d(k).split(",");
                if (Long.parseLong(r[0]) == L(f, "id")) { w.l(L(f, "id")).l(L(f, "id")).u(r[1]).b(1).u(r[1]).i(Long.parseLong(r[2])).i(0).i(100).u("").i(1).i(20); return; }
            }
            w.l(0);
        }));
        job(479, "u:name", (c, f) -> c.send(479, w -> w.b(5)));
        job(476, "u:text", (c, f) -> { familyText[0] = U(f, "text"); c.send(476, w -> w.b(1)); });
        job(477, "u:text", (c, f) -> { familyText[1] = U(f, "text"); c.send(477, w -> w.b(1)); });
        job(482, "s:page s:rows", (c, f) -> c.send(482, w -> {
            Map<String, Object> r = roleById(roleId);
            w.b(1).s(0).s(1).s(familyLeader == null ? 1 : 2);
            if (familyLeader != null) w.l(Long.parseLong(familyLeader[0])).u(familyLeader[1]).b(3).b(0);   // the leader, offline
            w.l(roleId).u(roleName).b(familyLeader == null ? 3 : 1).b(1).i(r == null ? 1 : (Integer) r.get("level")).l(0);
        }));
        job(478, "s:page s:rows", (c, f) -> c.send(478, w -> w.b(1).s(0).s(1).l(0).s(0)));
        job(485, "b:accept l:id b:kind", (c, f) -> c.send(485, w -> w.b(2)));
        // leaving (488): a member who joined by invitation leaves (1, and 475 with no family); the founder is refused (8)
        job(488, "", (c, f) -> {
            boolean leaves = familyLeader != null;
            c.send(488, w -> w.b(familyName.isEmpty() ? 2 : leaves ? 1 : 8));
            if (leaves) { familyName = ""; familyLeader = null; c.send(475, w -> w.l(0)); }
        });
        job(493, "b:on l:id", (c, f) -> c.send(493, w -> w.b(3)));
        job(489, "l:id", (c, f) -> c.send(489, w -> w.b(3)));
        job(494, "l:id", (c, f) -> c.send(494, w -> w.b(4)));
        job(490, "", (c, f) -> { familyDisband = 86400; c.send(490, w -> w.b(1).l(familyDisband)); });
        job(491, "", (c, f) -> { familyDisband = 0; c.send(491, w -> w.b(1)); });
        // a donation (557 {short n, n x (UTF key, int count)}): the items leave the bag (6003), each one raises 建设 by one
        job(557, "r:rest", (c, f) -> {
            DataInputStream in = rest(f); int n = in.readShort(); long sum = 0;
            for (int i = 0; i < n; i++) { String[] it = byKey(in.readUTF()); int k = in.readInt(); if (it == null) continue; k = Math.min(k, Integer.parseInt(it[6])); count(c, it, Integer.parseInt(it[6]) - k); sum += k; }
            long gain = sum; familyBuilt += gain; c.send(557, w -> w.b(1).u("").l(gain));
        });
        job(587, "", (c, f) -> c.send(587, w -> {
            List<String> ps = keys("lottery.");
            w.b(1).i(1).i(3).i(10).i(3).b(ps.size());
            for (String k : ps) for (String v : d(k).split(",")) w.s(Long.parseLong(v.trim()));
        }));
        job(40042, "", (c, f) -> c.send(40042, w -> w.b(11)));
        // auction (AuctionListScreen.loadItems): nothing is on sale
        job(483, "", ACK);
        // mail (MailListScreen.readMailList, MailScreen.readMail / handleMailMessage)
        // folders (ModeSelectAction): 2 normal mail, 1 favourites (moved there by 461), 0 system mail (none); 460 deletes
        job(458, "b:folder s:page s:len", (c, f) -> c.send(458, w -> {
            List<Object[]> l = new ArrayList<>();
            for (Object[] m : mails) if (L(f, "folder") == (favourites.contains((Long) m[0]) ? 1 : 2)) l.add(m);
            w.b(L(f, "folder")).s(L(f, "page")).i(l.size()).i(l.size());
            for (Object[] m : l) w.l((Long) m[0]).b(0).u(m[2]).l(System.currentTimeMillis());
        }));
        job(460, "r:rest", (c, f) -> {
            DataInputStream in = rest(f); int n = in.readInt();
            for (int i = 0; i < n; i++) { long id = in.readLong(); mails.removeIf(m -> (Long) m[0] == id); favourites.remove(id); }
            ACK.run(c, f);
        });
        // a mail (MailScreen.readMail): its money and attachments (type, serial, name, level, count, quality; equipment: its holes)
        job(459, "l:id", (c, f) -> {
            for (Object[] m : mails) if ((Long) m[0] == L(f, "id")) { c.send(459, w -> {
                @SuppressWarnings("unchecked") List<String[]> items = (List<String[]>) m[5];
                w.b(1).b(favourites.contains((Long) m[0]) ? 1 : 2).l((Long) m[0]).u(m[2]).u(m[1]).u(roleName).u(m[3]).l((Long) m[4]).i(items.size());
                for (String[] it : items) {
                    w.b(Long.parseLong(it[4])).l(Long.parseLong(it[3])).u(it[7]).i(num(it, 9, 1)).i(Long.parseLong(it[6])).i(1);
                    if (!it[4].equals("1")) continue;
                    String[] h = it[14].isEmpty() ? new String[0] : it[14].split(";");
                    w.b(h.length); for (String x : h) w.b(Long.parseLong(x.split("-")[0])).b(x.endsWith("-1") ? 1 : 0);
                }
            }); return; }
            c.send(459, w -> w.b(0));
        });
        job(461, "r:rest", (c, f) -> {
            DataInputStream in = rest(f); int n = in.readInt();
            for (int i = 0; i < n; i++) favourites.add(in.readLong());
            ACK.run(c, f);
        });
        // taking the attachments (7002): the items go to free bag slots (6000 pushes), the money to gold
        job(7002, "l:id", (c, f) -> {
            for (Object[] m : mails) if ((Long) m[0] == L(f, "id")) {
                @SuppressWarnings("unchecked") List<String[]> items = (List<String[]>) m[5];
                for (String[] it : items) { it[0] = "0"; it[1] = "" + freeSlot(0); bag.add(it); push(c, it); }
                gold += (Long) m[4]; m[4] = 0L; items.clear();
            }
            c.send(7002, w -> w.b(1));
            money(c);
        });
        // the money and the attachments (byte n, n bag slots) leave the bag: each slot's count goes to 0 (6003); a mail to
        // the player's own role keeps them
        job(7001, "u:to u:title u:body l:money b:n r:rest", (c, f) -> {
            if (L(f, "money") > gold) { c.send(7001, w -> w.s(0).u(d("msg.notEnough"))); return; }
            gold -= L(f, "money");
            List<String[]> sent = new ArrayList<>(), items = new ArrayList<>();
            DataInputStream in = rest(f);
            for (long i = L(f, "n") & 0xff; i > 0; i--) { String[] it = bagItem(0, in.readInt()); if (it != null) { sent.add(it); items.add(it.clone()); } }
            if (U(f, "to").equals(roleName)) mails.add(new Object[]{nextId++, roleName, U(f, "title"), U(f, "body"), L(f, "money"), items});
            c.send(7001, w -> w.s(1).u(""));
            for (String[] it : sent) count(c, it, 0);
            money(c);
        });
        job(40018, "u:title u:body", (c, f) -> c.send(31, w -> w.u(d("msg.gmMail"))));
        // rankings (RankPanel.read*Rank): the data file's ranks, for every kind
        for (int t : new int[]{471, 40035, 40053, 40061, 40054, 40055, 40058, 40056, 40062})
            job(t, "s:page s:rows", (c, f) -> c.send(t, w -> {
                // a page of the data file's ranks, in each kind's row layout; page = the request's page, rows = its page size
                List<String> rs = keys("rank.");
                rs.sort(Comparator.comparingInt(k -> Integer.parseInt(k.substring(5))));
                int rows = (int) Math.max(1, L(f, "rows")), pages = Math.max(1, (rs.size() + rows - 1) / rows);
                int page = (int) Math.min(Math.max(0, L(f, "page")), pages - 1), from = page * rows, to = Math.min(rs.size(), from + rows);
                w.s(page).s(pages).s(to - from);
                for (int i = from; i < to; i++) {
                    String[] r = d(rs.get(i)).split(","); long v = Long.parseLong(r[2]);
                    w.l(Long.parseLong(r[0])).u(r[1]);
                    if (t == 471) w.i(v).b(i + 1).i(1).i(20);
                    else if (t == 40035) w.i(v).s(1).b(Long.parseLong(r[3])).b(i + 1);
                    else if (t == 40053 || t == 40055) w.l(v).b(i + 1);
                    else if (t == 40054) w.u(d("familyInvite").split(",")[2]).l(v).b(i + 1);   // the data file's family
                    else w.i(v).b(i + 1);
                }
            }));
        // combat, skills, shortcut bar and combos, battlefield: combatJobs()
        combatJobs();
        // cave dwelling (CaveDwelling.on*): the money tree and the treasure bowl from the data file; furnace and workshop stay locked
        job(40002, "l:owner", (c, f) -> c.send(40002, w -> {
            long[] t = nums("cave.tree"), b = nums("cave.bowl"), now = {System.currentTimeMillis() / 1000};
            w.b(1).l(roleId).l(L(f, "owner")).b(treeFilled >= t[3] ? 2 : 1).b(t[0]).b(0).s(t[1]).s(0).s(t[2]);
            if (treeFilled < t[3]) w.b(t[3]).b(treeFilled).b(treeWatered ? 0 : 1);
            if (caveEnd < 0) { w.b(0).l(0).b(b[0]).b(0).s(0).s(0).s(b[1]).i(b[2]); }
            else w.b(now[0] < caveEnd ? 1 : 2).l(caveEnd).b(b[0]).b(0).s(0).s(0).s(b[1]).i(b[2]).s(b[1]).u(caveItem).u(caveRow[7]).i(Math.max(0, b[2] - (caveEnd - now[0])));
            w.b(-1).b(-1);
        }));
        job(40008, "b:type l:id", (c, f) -> c.send(40008, w -> {
            long[] t = nums("cave.tree");
            if (treeWatered || treeFilled >= t[3]) { w.b(0); return; }
            treeWatered = true; treeFilled++;
            w.b(1).b(treeFilled >= t[3] ? 2 : 1).b(treeFilled).l(roleId);
        }));
        job(40023, "l:id", (c, f) -> c.send(40023, w -> {
            w.b(1).b(treeWatered ? 1 : 0);
            if (treeWatered) w.u(roleName).l(System.currentTimeMillis() / 1000);
        }));
        job(40048, "l:id", (c, f) -> c.send(40048, w -> w.b(1).i(0).b(0)));
        job(17004, "u:key", (c, f) -> c.send(17004, w -> w.s(0).u("")));
        job(17005, "b:type u:key i:count", (c, f) -> {
            long[] b = nums("cave.bowl");
            if (L(f, "type") != 1 || caveEnd >= 0) { c.send(17005, w -> w.s(0)); return; }
            String[] it = byKey(U(f, "key")); int k = (int) Math.max(1, L(f, "count"));
            if (it == null || Integer.parseInt(it[6]) < k) { c.send(17005, w -> w.s(0)); return; }
            caveRow = it.clone(); count(c, it, Integer.parseInt(it[6]) - k);   // what is invested leaves the bag
            caveItem = U(f, "key"); caveEnd = System.currentTimeMillis() / 1000 + b[2];
            c.send(17005, w -> w.s(1).b(1).s(b[1]).u(""));
        });
        job(17003, "b:type u:key i:count", (c, f) -> {
            long[] t = nums("cave.tree"), b = nums("cave.bowl");
            if (L(f, "type") == 0 && treeFilled >= t[3]) {
                treeFilled = 0; treeWatered = false;
                c.send(17003, w -> w.s(1).u("").b(0).i(t[2]).b(t[0]).s(0).s(t[1]).s(t[2]));
            } else if (L(f, "type") == 1 && caveEnd >= 0 && System.currentTimeMillis() / 1000 >= caveEnd) {
                caveEnd = -1;
                addItem(c, caveItem, caveRow[4], caveRow[5], (int) b[1], caveRow[7], caveRow[8]);   // the bowl's yield of what was invested
                c.send(17003, w -> w.s(1).u("").b(1).i(b[1]).b(b[0]).s(0).s(0).s(b[1]).i(b[2]));
            } else c.send(17003, w -> w.s(0).u(d("msg.notReady")));
        });
        job(17008, "l:serial", (c, f) -> c.send(17008, w -> w.s(0).u(d("msg.notReady"))));
        job(40050, "b:type", (c, f) -> c.send(40050, w -> w.b(1).b(L(f, "type")).i(nums("cave.bowl")[3])));
        job(40051, "r:rest", (c, f) -> c.send(40051, w -> w.b(0).b(1)));
        // an attack on a cave (40043): type 0 while the player has attacks left (each counted down), then 3 (none left)
        job(40043, "l:id u:name", (c, f) -> { long t = attacks > 0 ? 0 : 3; if (t == 0) attacks--; c.send(40043, w -> w.b(t).l(L(f, "id")).i(0)); });
        // activities (ActivityWindow.readWindows)
        job(999333, "", (c, f) -> c.send(999333, w -> {
            List<String> as = keys("activity.");
            w.b(1).b(as.size());
            for (String k : as) { String[] a = d(k).split(","); w.b(Long.parseLong(a[0])).b(0).b(0).b(Long.parseLong(a[1])).u(a[2]).u(a[3]).u(a[4]); }
        }));
        // duel: the other player answers with its data file line (a text, 32); nobody else is in this world
        for (int t : new int[]{520}) job(t, "l:target", (c, f) -> c.send(32, w -> w.u(d(other != null && L(f, "target") == otherId() ? "player.duel" : "msg.nobody"))));
        // NPC functions and scripts: acknowledged with the chosen command as a scene text
        // "shop" answers the shop's goods in ItemShop.readShopData's layout, under the request's type
        for (int t : new int[]{506, 510}) job(t, "u:cmd", (c, f) -> {
            // a task key: its details (510, TaskScreen.onDetailResult: 0 to accept, 2 to hand in) or accepting it (506)
            String[] tk = taskRow(U(f, "cmd"));
            if (tk != null && t == 506) {
                boolean had = tasks.put(tk[0], 1) != null;
                c.send(506, w -> { if (had) w.s(0).u(d("msg.taskTaken")); else w.s(1).u(""); });
                return;
            }
            if (tk != null) {
                c.send(510, w -> w.s(1).u("").u(tk[0]).u(tk[1]).b(Long.parseLong(tk[5])).i(Long.parseLong(tk[3])).b(1)
                 .b(tasks.containsKey(tk[0]) ? 2 : 0).u(tk[4]).i(Long.parseLong(tk[6])).i(Long.parseLong(tk[7])).b(0).b(0));
                return;
            }
            if (!U(f, "cmd").equals("shop")) { c.send(31, w -> w.u(U(f, "cmd"))); return; }
            c.send(t, GameServerStub::shop);
        });
        job(559, "", ACK);
        // unstuck (513, no reply of its own): the player is put at the map's start as by a teleport (602: the map is
        // loaded again, which clears any text sent with it)
        job(513, "", (c, f) -> { place = d("map.start"); c.send(602, w -> { }); });
        // channel block (SettingsScreen, camp channel only: {byte 1 blocked / 0 open, byte 7})
        job(432, "b:block b:kind", (c, f) -> { if (L(f, "kind") == 7) campBlocked = L(f, "block") == 1; });
    }
    /** Yuanbao spent: the balance goes down and the spend log (21004) gets the row. */
    static void spend(String name, long count, long cost) {
        yuanbao -= cost;
        spent.add(new String[]{"", name, "" + count, "" + cost, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())});
    }
    /** The money after a change (704 {long gold, long silver notes, long yuanbao}: BattleScene.handleMessage), as 702 sends it. */
    static void money(Conn c) throws IOException { c.send(704, w -> w.l(gold).l(silver).l(yuanbao)); }
    static void dailyInit() { daily = new long[4]; String[] v = d("daily").split(","); for (int i = 0; i < 4; i++) daily[i] = Long.parseLong(v[i]); }
    /** The daily task done: a daily round while any is left, else the extra one bought. */
    static void dailyDone() {
        if (daily == null) dailyInit();
        if (daily[1] < daily[0]) daily[1]++;
        else if (extraHeld) { daily[3]++; extraHeld = false; }
    }
    /** A task of the data file: key,title,NPC key,level,description,type (0 story, 1 activity),exp,money. */
    static String[] taskRow(String key) { return dataRow("task.", key); }
    static String[] npcRow(String id) { return dataRow("npc.", id); }
    /** The enemy row (id,name,hatred,level,locked) with this id, or null. */
    static String[] enemy(long id) { return enemies.stream().filter(e -> Long.parseLong(e[0]) == id).findFirst().orElse(null); }
    static String[] dataRow(String prefix, String key) {
        for (String k : keys(prefix)) if (d(k).startsWith(key + ",")) return d(k).split(",");
        return null;
    }
    static String[] bagItem(long cat, long slot) {
        for (Object[] o : bag) if (o[0].toString().equals("" + cat) && o[1].toString().trim().equals("" + slot)) return (String[]) o;
        return null;
    }
    static String[] byKey(String key) { for (Object[] o : bag) if (o[0].equals("0") && o[2].equals(key)) return (String[]) o; return null; }
    static int freeSlot(int cat) {
        for (int s = 0; ; s++) if (bagItem(cat, s) == null) return s;
    }
    /** A new item goes to the first free bag slot and reaches the client as a 6000 push. */
    static void addItem(Conn c, String key, String type, String sub, int count, String name, String desc) throws IOException {
        String[] it = newItem(key, type, sub, count, name, desc);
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
        String[] f = row(Arrays.stream(it).map(o -> o == null ? "" : o.toString().trim()).toArray(String[]::new));
        int type = Integer.parseInt(f[4]);
        w.b(Long.parseLong(f[0])).i(Long.parseLong(f[1])).u(f[2]).l(Long.parseLong(f[3])).b(type).b(Long.parseLong(f[5]))
         .s(Long.parseLong(f[6])).u(f[7]).u(f[8]).s(Long.parseLong(f[9])).s(1).l(Long.parseLong(f[10])).u(f[11])
         .b(0).i(num(f, 12, 0)).b(num(f, 13, 0));
        if (type == 5 && f[5].equals("4")) { String[] r = d("ride." + f[2]).split(","); w.b(5).i(Long.parseLong(r[0])).b(Long.parseLong(r[1])); return; }   // a mount: speed, ride type (ride.<key>)
        if (type != 1) { w.b(3); return; }                 // plain item: no extra block
        w.b(0).b(2).b(1).b(num(f, 16, 0)).b(2).b(num(f, 17, 0));   // equipment: enhance levels as bonuses 1 and 2,
        String[] h = f[14].isEmpty() ? new String[0] : f[14].split(";");   // gem holes (level, filled), durability
        w.b(h.length);
        for (String x : h) { String[] p = x.split("-"); w.b(Long.parseLong(p[0])).b(p[1].equals("1") ? 1 : 0); }
        w.s(num(f, 15, 100)).s(100);
    }
    // ---------------------------------------------------------------- the other player, the team push
    static Map<String, Object> other;                                      // the other player in the scene (data: player)
    static String[] partnerOffer;                                          // what it put into the trade going on
    static final List<String[]> otherWorn = new ArrayList<>();             // what it wears (bag rows, category 1)
    static long otherId() { return (Long) other.get("id"); }
    /** 325 (PlayerRole.readTeamPacket): type 1, team id, leader, the player and the other player once in (mateIn); type 2 without a team. */
    static void team(W w) throws IOException {
        if (teamId == 0) { w.b(2); return; }
        Map<String, Object> r = roleById(roleId);
        w.b(1).l(teamId).l(teamLeader).i(mateIn ? 2 : 1).l(roleId).b(0).u(roleName).b(r == null ? 1 : (Integer) r.get("gender")).i(r == null ? 1 : (Integer) r.get("level")).s(1).b(r == null ? 1 : (Integer) r.get("job"));
        if (mateIn) w.l(otherId()).b(0).u(other.get("name")).b((Integer) other.get("gender")).i((Integer) other.get("level")).s(1).b((Integer) other.get("job"));
    }
    // ---------------------------------------------------------------- bag, shop, trade, enhance, auction
    // Bag rows (data file item.N): 0 category (0 bag, 1 worn), 1 slot, 2 key, 3 serial, 4 type, 5 subType, 6 count, 7 name,
    // 8 description, 9 level, 10 price, 11 anim, 12 use flags (Item2.m_useFlag), 13 bound (1), 14 gem holes "level-filled;..",
    // 15 durability, 16 physical and 17 magic enhance level.
    static final int ROW = 18;
    static String[] row(String[] f) { String[] r = Arrays.copyOf(f, ROW); for (int i = 0; i < ROW; i++) if (r[i] == null) r[i] = ""; return r; }
    static String[] bySerial(long serial) { for (Object[] o : bag) if (Long.parseLong(o[3].toString().trim()) == serial) return (String[]) o; return null; }
    static int num(String[] it, int i, int def) { return it[i].trim().isEmpty() ? def : Integer.parseInt(it[i].trim()); }
    static String[] gemOf(long level) { String g = d("gem." + level); return g.isEmpty() ? null : g.split(","); }
    /** A slot's new count (6003 layout, PlayerRole.readMoveItemPacket); 0 empties it here too. */
    static void count(Conn c, String[] it, int left) throws IOException {
        it[6] = "" + left; if (left <= 0) bag.remove(it);
        c.send(6003, w -> w.s(1).u("").b(Long.parseLong(it[0])).i(Long.parseLong(it[1])).i(Math.max(0, left)));
    }
    /** A changed item again (6000 push, PlayerRole.readItemPacket). */
    static void push(Conn c, String[] it) throws IOException { c.send(6000, w -> { w.s(1).u("").i(1); item(w, it); }); }
    static String[] newItem(String key, String type, String sub, int count, String name, String desc) {
        String[] it = row(new String[]{"0", "" + freeSlot(0), key, "" + (nextId++), type, sub, "" + count, name, desc, "1", price(key), "", "38"});
        bag.add(it);
        return it;
    }
    /** An item key's price: its shop row's, else that of a bag row of the data file, else 1. */
    static String price(String key) {
        String[] g = dataRow("shop.", key);
        if (g != null) return g[6];
        for (String k : keys("item.")) if (d(k).split(",")[2].equals(key)) return d(k).split(",")[10];
        return "1";
    }
    /** Counts changed (slot, count) and new items: PlayerRole.readBagPacket, under the request's type. */
    static void bagChange(Conn c, int type, List<String[]> changed, List<String[]> added) throws IOException {
        c.send(type, w -> {
            w.s(1).u("").i(changed.size());
            for (String[] it : changed) w.i(Long.parseLong(it[1])).i(Math.max(0, Long.parseLong(it[6])));
            w.i(added.size());
            for (String[] it : added) item(w, it);
        });
        for (String[] it : changed) if (Long.parseLong(it[6]) <= 0) bag.remove(it);
    }
    /** The shop's goods (ItemShop.readShopData): the data file's shop rows. */
    static void shop(W w) throws IOException {
        List<String> gs = keys("shop.");
        w.b(1).u(d("shopTitle")).u("").b(1).i(gs.size());
        for (String k : gs) {
            String[] g = d(k).split(",");
            w.u(g[0]).i(Long.parseLong(g[1])).s(Long.parseLong(g[2])).s(Long.parseLong(g[3])).u(g[7]).u(g[8]).b(0)
             .l(Long.parseLong(g[6])).s(0).l(0).b(Long.parseLong(g[4])).b(Long.parseLong(g[5])).s(1).b(0).s(0).b(0);
        }
    }
    /** Repair quote: missing durability of the worn (kind 0) or of all (kind 1) equipment times repair.rate. */
    static long repairCost(int kind) {
        long sum = 0;
        for (Object[] o : bag) { String[] it = (String[]) o; if (it[4].equals("1") && (kind == 1 || it[0].equals("1"))) sum += 100 - num(it, 15, 100); }
        return sum * n("repair.rate");
    }
    static long tradeMoney; static final List<String[]> offer = new ArrayList<>(); static String partner = "";
    static final List<Object[]> auctions = new ArrayList<>();   // {id, seller, item row, buyout}
    static String auctionSeller = "", auctionName = "";
    /** The data file's listings (auction.N = seller,buyout,key,type,subType,count,name,description,level), read at the first look. */
    static List<Object[]> auctions() {
        if (auctions.isEmpty() && !data.containsKey("auctionsRead")) {
            data.setProperty("auctionsRead", "1");
            for (String k : keys("auction.")) {
                String[] a = d(k).split(",");
                // the item's own price; use flags as the bag's: equipment 6 (sell, trade), other items 38 (and use)
                auctions.add(new Object[]{nextId++, a[0], row(new String[]{"0", "0", a[2], "" + (nextId++), a[3], a[4], a[5], a[6], a[7], a[8], price(a[2]), "", a[3].equals("1") ? "6" : "38"}), Long.parseLong(a[1])});
            }
        }
        return auctions;
    }
    static void auctionRow(W w, Object[] a, boolean list) throws IOException {
        String[] it = (String[]) a[2];
        int type = Integer.parseInt(it[4]);
        w.l((Long) a[0]).u(a[1]).l(86400).l(0).l((Long) a[3]).b(type).l(Long.parseLong(it[3])).u(it[7]).i(Long.parseLong(it[6])).i(num(it, 9, 1)).i(1);
        if (type == 1) { w.b(0); if (list) w.b(num(it, 16, 0)).b(num(it, 17, 0)).b(0); }
    }

    static void itemJobs() {
        // use (6002 -> PlayerRole.readUpdatePacket): one less (result 1)
        job(6002, "b:cat i:slot", (c, f) -> {
            String[] it = bagItem(L(f, "cat"), L(f, "slot"));
            if (it == null) { c.send(6002, w -> w.s(0).u(d("msg.noItem"))); return; }
            // the horn (data: horn = its key): result 2 opens its input (ChatScreen.openShoutInput), which sends 585
            if (it[2].equals(d("horn"))) { c.send(6002, w -> w.s(2).u("").b(L(f, "cat")).i(L(f, "slot")).i(Long.parseLong(it[6]))); return; }
            int left = Integer.parseInt(it[6]) - 1;
            it[6] = "" + left; if (left <= 0) bag.remove(it);
            c.send(6002, w -> w.s(1).u("").b(L(f, "cat")).i(L(f, "slot")).i(Math.max(0, left)));
        });
        // destroy (6003 -> readMoveItemPacket)
        job(6003, "b:cat i:slot i:count", (c, f) -> {
            String[] it = bagItem(L(f, "cat"), L(f, "slot"));
            if (it == null) c.send(6003, w -> w.s(0).u(d("msg.noItem"))); else count(c, it, 0);
        });
        // split (6004 -> readSplitItemPacket): the count asked goes to the first free slot; the new stack comes again as a 6000
        // push, with its own serial and use flags
        job(6004, "b:cat i:slot i:count", (c, f) -> {
            String[] it = bagItem(L(f, "cat"), L(f, "slot"));
            int n = (int) L(f, "count");
            if (it == null || n <= 0 || n >= Integer.parseInt(it[6])) { c.send(6004, w -> w.s(0).u(d("msg.noItem"))); return; }
            String[] to = row(it.clone()); to[1] = "" + freeSlot(0); to[3] = "" + (nextId++); to[6] = "" + n;
            it[6] = "" + (Integer.parseInt(it[6]) - n);
            bag.add(to);
            c.send(6004, w -> w.s(1).u("").b(0).i(L(f, "slot")).i(Long.parseLong(it[6])).b(0).i(Long.parseLong(to[1])).i(n));
            push(c, to);
        });
        // move in the bag (6005 -> readSwapPacket): two stacks of one key join (mode 1), else the slots swap (mode 0)
        job(6005, "b:cat i:from i:to", (c, f) -> {
            String[] a = bagItem(0, L(f, "from")), b = bagItem(0, L(f, "to"));
            if (a == null) { c.send(6005, w -> w.s(0).u(d("msg.noItem"))); return; }
            if (b != null && b[2].equals(a[2]) && !a[4].equals("1")) {
                b[6] = "" + (Integer.parseInt(a[6]) + Integer.parseInt(b[6])); bag.remove(a);
                c.send(6005, w -> w.s(1).u("").b(0).b(1).i(L(f, "from")).i(0).i(L(f, "to")).i(Long.parseLong(b[6])));
                return;
            }
            a[1] = "" + L(f, "to"); if (b != null) b[1] = "" + L(f, "from");
            c.send(6005, w -> w.s(1).u("").b(0).b(0).i(L(f, "from")).i(Long.parseLong(a[6])).i(L(f, "to")).i(b == null ? 0 : Long.parseLong(b[6])));
        });
        // equip (6006 -> readUseItemPacket): worn slot subType-1, what was worn there goes to the bag slot
        job(6006, "b:cat i:slot", (c, f) -> {
            String[] it = bagItem(0, L(f, "slot"));
            if (it == null || !it[4].equals("1")) { c.send(6006, w -> w.s(0).u(d("msg.notEquip"))); return; }
            int to = Math.max(0, Math.min(11, Integer.parseInt(it[5]) - 1));
            String[] worn = bagItem(1, to);
            if (worn != null) { worn[0] = "0"; worn[1] = it[1]; }
            it[0] = "1"; it[1] = "" + to;
            c.send(6006, w -> w.s(1).u("").b(0).i(L(f, "slot")).b(1).i(to));
        });
        // take off (6007 -> readUnequipPacket)
        job(6007, "b:cat i:slot", (c, f) -> {
            String[] it = bagItem(1, L(f, "slot"));
            if (it == null) { c.send(6007, w -> w.s(0).u(d("msg.noItem"))); return; }
            int to = freeSlot(0);
            it[0] = "0"; it[1] = "" + to;
            c.send(6007, w -> w.s(1).u("").b(1).i(L(f, "slot")).b(0).i(to));
        });
        // details (6008 -> ItemDetailPanel.readItemDetail): keys 62 name, 57 description, 2 price; of a bag or auction item,
        // the trade partner's offer or (146 {long player, long serial}, answered alike) the other player's worn item
        Handler detail = (c, f) -> {
            String[] it = bySerial(L(f, "serial"));
            if (it == null) for (Object[] a : auctions()) if (Long.parseLong(((String[]) a[2])[3]) == L(f, "serial")) it = (String[]) a[2];
            List<String[]> more = new ArrayList<>(otherWorn); if (partnerOffer != null) more.add(partnerOffer);
            for (String[] o : more) if (it == null && Long.parseLong(o[3]) == L(f, "serial")) it = o;
            String[] g = it; int type = (int) L(f, "_type");
            if (g == null) { c.send(type, w -> w.s(0).u(d("msg.noItem"))); return; }
            c.send(type, w -> w.s(1).u("").i(1).i(3).s(62).u(g[7]).b(0).s(57).u(g[8]).s(2).l(Long.parseLong(g[10])));
        };
        job(6008, "l:serial", detail);
        job(146, "l:player l:serial", detail);
        // tidy (6009 -> readFullBagPacket): the bag items close up from slot 0, in slot order
        job(6009, "b:zero", (c, f) -> {
            List<String[]> l = new ArrayList<>();
            for (Object[] o : bag) if (o[0].equals("0")) l.add((String[]) o);
            l.sort(Comparator.comparingInt(it -> Integer.parseInt(it[1])));
            for (int i = 0; i < l.size(); i++) l.get(i)[1] = "" + i;
            sendBag(c, 6009, 0);
        });
        // more bag slots (6010 -> readLevelCapPacket kind 0): bag.open grows by bag.more, at most bag.max
        job(6010, "b:zero", (c, f) -> {
            long open = Math.min(n("bag.max"), n("bag.open") + n("bag.more"));
            data.setProperty("bag.open", "" + open);
            c.send(6010, w -> w.s(1).u(d("msg.bagMore")).b(0).i(open));
        });
        // combine gems (6011 -> readBagPacket): combine.<key> = result key, how many make one, name
        job(6011, "i:slot i:count", (c, f) -> {
            String[] it = bagItem(0, L(f, "slot"));
            String[] r = it == null ? null : d("combine." + it[2]).split(",");
            if (r == null || r.length < 3 || L(f, "count") < Long.parseLong(r[1])) { c.send(6011, w -> w.s(0).u(d("msg.noCombine"))); return; }
            int made = (int) (L(f, "count") / Long.parseLong(r[1]));
            it[6] = "" + (Integer.parseInt(it[6]) - made * Integer.parseInt(r[1]));
            bagChange(c, 6011, List.<String[]>of(it), List.<String[]>of(newItem(r[0], "3", "3", made, r[2], "")));
        });
        // inlay (6013 {cat, gem slot, equipment slot} -> readGemPacket): the first free hole takes the gem's level (gem.<level>)
        job(6013, "b:cat i:gem i:equip", (c, f) -> {
            String[] gem = bagItem(L(f, "cat"), L(f, "gem")), eq = bagItem(L(f, "cat"), L(f, "equip"));
            int level = 0;
            for (String k : keys("gem.")) if (gem != null && d(k).startsWith(gem[2] + ",")) level = Integer.parseInt(k.substring(4));
            String holes = eq == null ? "" : eq[14];
            if (level == 0 || !holes.contains("-0")) { c.send(6013, w -> w.s(0).u(d("msg.noHole"))); return; }
            eq[14] = holes.replaceFirst("\\d+-0", level + "-1");
            gem[6] = "" + (Integer.parseInt(gem[6]) - 1);
            if (Integer.parseInt(gem[6]) <= 0) bag.remove(gem);
            c.send(6013, w -> { w.s(1).u("").b(0).i(Long.parseLong(gem[1])).i(Math.max(0, Long.parseLong(gem[6]))); item(w, eq); });
        });
        // extract gems (6014 {byte, slot, gem level, index} -> readBagPacket): level 0 takes every gem and the item is
        // destroyed; a level takes that gem only
        job(6014, "b:kind i:slot b:level i:index", (c, f) -> {
            String[] eq = bagItem(0, L(f, "slot"));
            if (eq == null || !eq[14].contains("-1")) { c.send(6014, w -> w.s(0).u(d("msg.noGem"))); return; }
            List<String[]> added = new ArrayList<>();
            String[] holes = eq[14].split(";");
            for (int i = 0; i < holes.length; i++) {
                String[] h = holes[i].split("-");
                if (!h[1].equals("1") || (L(f, "level") != 0 && !h[0].equals("" + L(f, "level")))) continue;
                String[] g = gemOf(Long.parseLong(h[0]));
                if (g != null) added.add(newItem(g[0], "3", "3", 1, g[1], ""));
                holes[i] = "0-0";
                if (L(f, "level") != 0) break;
            }
            eq[14] = String.join(";", holes);
            if (L(f, "level") == 0) { eq[6] = "0"; bagChange(c, 6014, List.<String[]>of(eq), added); }
            else { added.add(0, eq); bagChange(c, 6014, List.<String[]>of(), added); }
        });
        // decompose (6031 -> readBagPacket): the equipment goes, decompose = key,count,name comes
        job(6031, "l:serial", (c, f) -> {
            String[] eq = bySerial(L(f, "serial")), r = d("decompose").split(",");
            if (eq == null) { c.send(6031, w -> w.s(0).u(d("msg.noItem"))); return; }
            eq[6] = "0";
            bagChange(c, 6031, List.<String[]>of(eq), List.<String[]>of(newItem(r[0], "3", "0", Integer.parseInt(r[1]), r[2], "")));
        });
        // unbind (6119 -> readSlotPacket: bound byte 0 = bound)
        job(6119, "l:serial", (c, f) -> {
            String[] it = bySerial(L(f, "serial"));
            if (it == null) { c.send(6119, w -> w.i(0)); return; }
            it[13] = "0";
            c.send(6119, w -> { w.i(1).i(1).b(Long.parseLong(it[0])).i(Long.parseLong(it[1])).b(1).s(Long.parseLong(it[6])); if (it[4].equals("1")) w.s(num(it, 15, 100)); });
        });
        // dismount (6023 -> PlayerRole.readRelocateResult)
        job(6023, "", (c, f) -> c.send(6023, w -> w.s(1).u("")));
        // ride (6021 {long serial} -> PlayerRole.readRejoinResult): a mount of the bag is ridden (1), else 0 and on foot
        job(6021, "l:serial", (c, f) -> {
            String[] it = bySerial(L(f, "serial"));
            boolean ok = it != null && it[4].equals("5") && it[5].equals("4");
            c.send(6021, w -> w.s(ok ? 1 : 0).u(ok ? "" : d("msg.noMount")));
        });
        // NPC shop functions (npcfunc.N = name,command,type): goods 13101 (ItemShop.readShopData), sell view 13102, repair 13103
        job(13101, "u:cmd", (c, f) -> c.send(13101, GameServerStub::shop));
        job(13102, "u:cmd", (c, f) -> c.send(13102, w -> w.b(1)));
        job(13103, "u:cmd", (c, f) -> c.send(13103, w -> w.b(1).l(repairCost(0)).l(repairCost(1))));
        // sell (13002 {cat, slot, count}): the count sent leaves, the price goes to gold. The client takes the whole
        // bag index out (ItemShop.handleServerReply), so the rest of a stack comes back as a 6000 push
        job(13002, "b:cat i:slot i:count", (c, f) -> {
            String[] it = bagItem(L(f, "cat"), L(f, "slot"));
            if (it == null || L(f, "count") <= 0 || L(f, "count") > Long.parseLong(it[6])) { c.send(13002, w -> w.b(0)); return; }
            gold += Long.parseLong(it[10]) * L(f, "count");
            money(c);
            it[6] = "" + (Long.parseLong(it[6]) - L(f, "count"));
            if (it[6].equals("0")) bag.remove(it);
            c.send(13002, w -> w.b(1).i(L(f, "slot")));
            if (!it[6].equals("0")) push(c, it);
        });
        // repair (13003 {0 worn | 1 all}): durability back to 100 (6119 layout), the new quotes (13003 -> handleTradeResult)
        job(13003, "b:kind", (c, f) -> {
            long cost = repairCost((int) L(f, "kind"));
            if (cost > gold) { c.send(32, w -> w.u(d("msg.notEnough"))); return; }
            gold -= cost;
            money(c);
            List<String[]> fixed = new ArrayList<>();
            for (Object[] o : bag) { String[] it = (String[]) o; if (it[4].equals("1") && (L(f, "kind") == 1 || it[0].equals("1")) && num(it, 15, 100) < 100) { it[15] = "100"; fixed.add(it); } }
            for (String cat : new String[]{"0", "1"}) {
                List<String[]> l = new ArrayList<>();
                for (String[] it : fixed) if (it[0].equals(cat)) l.add(it);
                if (!l.isEmpty()) c.send(6119, w -> { w.i(1).i(l.size()).b(Long.parseLong(cat)); for (String[] it : l) w.i(Long.parseLong(it[1])).b(it[13].equals("1") ? 0 : 1).s(Long.parseLong(it[6])).s(100); });
            }
            c.send(13003, w -> w.b(1).l(repairCost(0)).l(repairCost(1)));
        });
        // trade: the other player (the role asked for) accepts at once (6204 -> TradeScreen.onResponseRefused) and agrees to what is offered
        job(6201, "l:target", (c, f) -> {
            Map<String, Object> r = roleById(L(f, "target"));
            partner = r == null ? d("tradePartner") : (String) r.get("name");
            offer.clear(); tradeMoney = 0;
            c.send(6204, w -> w.b(1).u(partner).i(nextId++));
            // the other player puts in its data file's item (6206 {int deal, item}) and money (6210 {long})
            partnerOffer = null;
            if (r == null || r != other || d("player.offer").isEmpty()) return;
            String[] o = d("player.offer").split(",", -1);
            partnerOffer = row(new String[]{"0", "0", o[0], "" + (nextId++), o[1], o[2], o[3], o[4], o[5], "1", price(o[0]), "", "38"});
            c.send(6206, w -> { w.i(0); item(w, partnerOffer); });
            c.send(6210, w -> w.l(n("player.money")));
        });
        job(6203, "b:yes", (c, f) -> c.send(6203, w -> { w.s(1).u("").b(L(f, "yes")); if (L(f, "yes") != 0) w.u(partner = d("tradePartner")).i(nextId++); }));
        job(6205, "i:slot", (c, f) -> {
            String[] it = bagItem(0, L(f, "slot"));
            if (it == null || offer.size() >= 6) { c.send(6205, w -> w.s(0).u(d("msg.noItem"))); return; }
            int deal = 0;
            while (deal < offer.size() && offer.get(deal) != null) deal++;
            if (deal == offer.size()) offer.add(it); else offer.set(deal, it);
            int at = deal;
            c.send(6205, w -> w.s(1).u("").i(L(f, "slot")).i(at));
        });
        job(6207, "i:deal", (c, f) -> {
            int deal = (int) L(f, "deal");
            String[] it = deal < offer.size() ? offer.get(deal) : null;
            if (it == null) { c.send(6207, w -> w.s(0).u(d("msg.noItem"))); return; }
            offer.set(deal, null);
            c.send(6207, w -> w.s(1).u("").i(deal).i(Long.parseLong(it[1])));
        });
        job(6209, "l:money", (c, f) -> {
            if (L(f, "money") > gold) { c.send(6209, w -> w.s(0).u(d("msg.notEnough"))); return; }
            tradeMoney = L(f, "money");
            c.send(6209, w -> w.s(1).u(""));
        });
        job(6211, "", (c, f) -> {
            for (String[] it : offer) if (it != null) bag.remove(it);
            gold -= tradeMoney;
            offer.clear(); tradeMoney = 0;
            // what the other player put in comes to the first free bag slot (TradeScreen.readConfig: int n, n items)
            String[] got = partnerOffer;
            partnerOffer = null;
            if (got != null) { got[1] = "" + freeSlot(0); bag.add(got); gold += n("player.money"); }
            money(c);
            c.send(6211, w -> { w.s(1).u("").b(1).i(got == null ? 0 : 1); if (got != null) item(w, got); });
        });
        job(6213, "", (c, f) -> { offer.clear(); tradeMoney = 0; partnerOffer = null; c.send(6213, w -> w.s(1).u("")); });
        // enhance (EnhanceScreen): the preview from the data file (enhance = gold,max level,fail level; enhance.material and
        // enhance.charm = key,name,count); the outcome is enhance.outcome (1 success: the chosen bonus +1)
        job(6220, "b:slot l:serial", (c, f) -> {
            String[] eq = bySerial(L(f, "serial"));
            if (eq == null) { c.send(6220, w -> w.s(0).u(d("msg.noItem"))); return; }
            long[] e = nums("enhance");
            String[] m = d("enhance.material").split(","), ch = d("enhance.charm").split(",");
            int bonus = num(eq, L(f, "slot") == 1 ? 16 : 17, 0);
            c.send(6220, w -> w.s(1).u("").l(e[0]).i(e[1]).i(e[2]).i(bonus).i(bonus).i(bonus + 1).i(1)
                .u(m[0]).u(m[1]).s(1).s(1).i(Long.parseLong(m[2])).u(ch[0]).u(ch[1]).s(1).s(1).i(Long.parseLong(ch[2])));
        });
        job(6218, "b:slot l:serial b:stone u:key i:pack", (c, f) -> {
            String[] eq = bySerial(L(f, "serial"));
            long[] e = nums("enhance");
            String[] m = d("enhance.material").split(","), ch = d("enhance.charm").split(",");
            String[] mat = null, charm = null;
            for (Object[] o : bag) if (o[0].equals("0") && o[2].equals(m[0])) mat = (String[]) o;
            // the protection charm on (stone 1): enhance.charm's count of it is used too
            for (Object[] o : bag) if (L(f, "stone") == 1 && o[0].equals("0") && o[2].equals(ch[0])) charm = (String[]) o;
            boolean noStones = mat == null || Integer.parseInt(mat[6]) < Integer.parseInt(m[2])
                || L(f, "stone") == 1 && (charm == null || Integer.parseInt(charm[6]) < Integer.parseInt(ch[2]));
            if (eq == null || noStones || e[0] > gold) { c.send(6218, w -> w.s(-1).u(d(noStones ? "msg.noStones" : "msg.notEnough"))); return; }
            gold -= e[0];
            money(c);
            count(c, mat, Integer.parseInt(mat[6]) - Integer.parseInt(m[2]));
            if (charm != null) count(c, charm, Integer.parseInt(charm[6]) - Integer.parseInt(ch[2]));
            boolean ok = n("enhance.outcome") == 1;
            int i = L(f, "slot") == 1 ? 16 : 17;
            if (ok) { eq[i] = "" + Math.min(e[1], num(eq, i, 0) + 1); push(c, eq); }
            c.send(6218, w -> w.s(1).u(d(ok ? "msg.enhanced" : "msg.enhanceFailed")));
        });
        // auction (AuctionListScreen, AuctionItemPanel, AuctionPanel): the data file's listings and the player's own
        job(470, "b:kind r:rest", (c, f) -> {
            DataInputStream in = rest(f);
            int page = in.readByte(), rows = Math.max(1, (int) in.readByte());
            if (L(f, "kind") == 0) { in.skipBytes(4); in.readInt(); in.readInt(); in.skipBytes(2); auctionSeller = in.readUTF(); auctionName = in.readUTF(); }
            List<Object[]> l = new ArrayList<>();
            for (Object[] a : auctions()) if ((auctionSeller.isEmpty() || auctionSeller.equals(a[1])) && ((String[]) a[2])[7].contains(auctionName)) l.add(a);
            List<Object[]> shown = l.subList(Math.min(l.size(), page * rows), Math.min(l.size(), page * rows + rows));
            c.send(470, w -> { w.b(1).b(shown.size()); if (shown.isEmpty()) return; w.b(page).i(l.size()); for (Object[] a : shown) auctionRow(w, a, true); });
        });
        job(466, "l:id", (c, f) -> {
            for (Object[] a : auctions()) if ((Long) a[0] == L(f, "id")) { c.send(466, w -> { w.b(1); auctionRow(w, a, false); }); return; }
            c.send(466, w -> w.b(0));
        });
        job(468, "l:id", (c, f) -> {
            for (Object[] a : auctions()) if ((Long) a[0] == L(f, "id")) {
                if ((Long) a[3] > gold) { c.send(340, w -> w.b(2)); return; }
                gold -= (Long) a[3];
                money(c);
                auctions.remove(a);
                String[] it = (String[]) a[2];
                mails.add(new Object[]{nextId++, d("auctionMailFrom"), it[7], it[7] + " x" + it[6], 0L, new ArrayList<>(List.<String[]>of(it))});
                c.send(340, w -> w.b(1));
                return;
            }
            c.send(340, w -> w.b(0));
        });
        job(469, "l:id", (c, f) -> {
            for (Object[] a : auctions()) if ((Long) a[0] == L(f, "id") && roleName.equals(a[1])) {
                auctions.remove(a);
                String[] it = (String[]) a[2];
                it[0] = "0"; it[1] = "" + freeSlot(0); bag.add(it); push(c, it);
                c.send(341, w -> w.b(1));
                return;
            }
            c.send(341, w -> w.b(0));
        });
        job(5603, "", (c, f) -> c.send(5603, w -> w.i(n("auctionRate"))));
        job(5602, "i:slot i:count l:bid l:buyout", (c, f) -> {
            String[] it = bagItem(0, L(f, "slot"));
            if (it == null) { c.send(5602, w -> w.s(0).u(d("msg.noItem"))); return; }
            String[] sold = row(it.clone());
            auctions().add(new Object[]{nextId++, roleName, sold, L(f, "buyout")});
            count(c, it, 0);
            c.send(5602, w -> w.s(1).u(d("msg.listed")));
        });
    }
    // ---------------------------------------------------------------- combat, skills, shortcut bar, combos, battlefield
    static final Map<Integer, long[]> slots = new HashMap<>();            // shortcut slot index -> {kind, id} (12001)
    static byte[] combos;                                                  // the combo bars as the client sent them (12003)
    static final Map<Long, Long> hp = new HashMap<>();                     // unit id -> HP left (the role and the monster)
    static long skillPoints;                                               // left to spend (5200, 5201); role.stats' last int at start
    static String[] monster(long id) { return dataRow("monster.", "" + id); }
    static long maxHp(long id) { String[] m = monster(id); return m != null ? Long.parseLong(m[4]) : Long.parseLong(d("role.stats").split(",")[1]); }
    /** The unit's HP after a hit of this amount (negative: a loss), kept between 0 and its maximum. */
    static long hit(long id, long amount) {
        long left = Math.max(0, Math.min(maxHp(id), hp.getOrDefault(id, maxHp(id)) + amount));
        hp.put(id, left);
        return left;
    }
    /** 5204 (BattleScene.readCast): the caster, the skill, one unit hit: amount, flags 2 (a plain hit), HP, max HP, life state. */
    static void cast(Conn c, int casterType, long caster, long skill, int type, long id, long amount) throws IOException {
        long left = hit(id, amount);
        c.send(5204, w -> w.b(casterType).l(caster).s(skill).b(1).b(type).l(id).i(amount).b(2).i(left).i(maxHp(id)).b(left <= 0 ? 32 : 16));
    }
    /** 5204 (readCast) with the player as the one unit, hit for 0, in life state 8 (alive, out of combat: PlayerRole.useMount rides). */
    static void alive(Conn c) throws IOException {
        long left = hp.getOrDefault(roleId, maxHp(roleId));
        c.send(5204, w -> w.b(0).l(roleId).s(0).b(1).b(0).l(roleId).i(0).b(2).i(left).i(maxHp(roleId)).b(8));
    }
    static void combatJobs() {
        // a cast on the monster: the player's hit, then the monster's; the HP each takes is in the data file.
        // At 0 HP the role gets the death options (5222, PlayerRole.readDeathOptions).
        job(5204, "s:skill b:type l:target l:time", (c, f) -> {
            long target = L(f, "target");
            if (monster(target) == null || hp.getOrDefault(target, maxHp(target)) <= 0 || hp.getOrDefault(roleId, 1L) <= 0) return;
            cast(c, 0, roleId, L(f, "skill"), 2, target, -n("damage.player"));
            if (hp.get(target) <= 0) { alive(c); return; }   // the fight is over: riding is allowed again
            cast(c, 2, target, 0, 0, roleId, -n("damage.monster"));
            if (hp.get(roleId) > 0) return;
            List<String> ds = keys("dead.");
            c.send(5222, w -> { w.i(ds.size()); for (String k : ds) { String[] o = d(k).split(","); w.u(o[0]).i(Long.parseLong(o[1])); } });
        });
        // revive in place (the death option's instruction): full HP (readReviveInPlaceResult), alive again (5204)
        job(5225, "", (c, f) -> {
            c.send(5225, w -> w.s(1).u("").i(maxHp(roleId)));
            hp.put(roleId, maxHp(roleId));
            alive(c);
        });
        // skills: learn or upgrade one level for a skill point (5201 -> PlayerRole.readSkillUpdate), details (5214 -> SkillPanel.loadSkills)
        job(5201, "s:skill", (c, f) -> {
            String[] sk = skillById(L(f, "skill"));
            if (sk == null || skillPoints <= 0 || skillLevel(sk) >= Long.parseLong(sk[2])) { c.send(32, w -> w.u(d("msg.noSkillPoint"))); return; }
            skillPoints--;
            skillLevels.put(sk[0], skillLevel(sk) + 1);
            c.send(5201, w -> { w.s(skillPoints).s(0).s(L(f, "skill")); skill(w, sk); });
        });
        job(5214, "s:skill", (c, f) -> {
            String[] sk = skillById(L(f, "skill"));
            if (sk == null) { c.send(5214, w -> w.s(0).u("")); return; }
            c.send(5214, w -> w.s(1).u("").i(1).u("").u(sk[5]).b(skillLevel(sk)).b(Long.parseLong(sk[2])).i(Long.parseLong(sk[6]))
                .i(Long.parseLong(sk[8])).i(0).i(Long.parseLong(sk[7])).u(sk[5]));
        });
        // gathering skills (NPC functions): what learning (50000) or forgetting (50001) takes (SkillDialog.read*Info);
        // the dialog's learn (50003) and forget (50002) succeed (SkillDialog.handle*Result: 0 = done)
        job(50000, "u:key", (c, f) -> {
            String[] g = d("gather").split(",", -1);
            c.send(50000, w -> w.b(1).b(Long.parseLong(g[0])).u(U(f, "key")).b(Long.parseLong(g[1])).b(Long.parseLong(g[2])).b(1)
                .l(Long.parseLong(g[3])).i(0).s(Long.parseLong(g[4])).u(g[5]));
        });
        job(50001, "u:key", (c, f) -> {
            String[] g = d("gather").split(",", -1);
            c.send(50001, w -> w.b(1).b(Long.parseLong(g[0])).u(U(f, "key")).b(1).l(Long.parseLong(g[3])).i(0).s(Long.parseLong(g[4])).u(g[5]));
        });
        job(50002, "u:skill", (c, f) -> c.send(50002, w -> w.b(0)));
        job(50003, "u:skill", (c, f) -> c.send(50003, w -> w.b(0)));
        // shortcut bar (12001 {int n, n x (int slot, long id)}: the kind is the one that id names) and combos (12003): kept
        job(12001, "r:rest", (c, f) -> {
            DataInputStream in = rest(f);
            slots.clear();
            for (int i = in.readInt(); i > 0; i--) {
                int at = in.readInt(); long id = in.readLong();
                slots.put(at, new long[]{skillById(id) != null ? 1 : bySerial(id) != null ? 2 : 3, id});
            }
            c.send(12001, w -> w.s(1).u(""));
        });
        job(12003, "r:rest", (c, f) -> { combos = (byte[]) f.get("rest"); c.send(12003, w -> w.s(1).u("")); });
        job(12006, "r:rest", ACK);
        // battlefield (BattleScreen): the list (18001), joining (18006) opens the battle (18002 asks to enter);
        // entering (18003) ends in the killed dialog (18005), leaving (18004) in the result (18007)
        job(18001, "u:key", (c, f) -> c.send(18001, w -> {
            List<String> bs = keys("battle.");
            bs.removeIf(k -> !k.matches("battle\\.\\d+"));
            w.b(bs.size());
            for (String k : bs) { String[] b = d(k).split(","); w.u(b[0]).u(b[1]).i(Long.parseLong(b[2])); }
        }));
        job(18006, "u:key b:one l:id", (c, f) -> {
            String name = "";
            for (String k : keys("battle.")) if (d(k).startsWith(U(f, "key") + ",")) name = d(k).split(",")[1];
            if (name.isEmpty()) { c.send(18006, w -> w.b(0).u(d("msg.noBattle"))); return; }
            String n = name;
            c.send(18006, w -> w.b(1).u(n));
            c.send(18002, w -> w.u(n));
        });
        job(18003, "", (c, f) -> {
            c.send(18003, w -> w.s(1));
            c.send(18005, w -> w.u(d("battle.killer")).b(3));
        });
        job(18004, "", (c, f) -> {
            c.send(18004, w -> w.s(1));
            long[] r = Arrays.stream(d("battle.result").split(",")).mapToLong(Long::parseLong).toArray();
            c.send(18007, w -> w.b(1).b(r[0]).b(1).b(r[0]).i(r[1]).i(r[2]).b(r[3]));
            sendBag(c, 6000, 0);   // the result clears the bag and the worn items (world.reset): both again, as at login
            sendBag(c, 6000, 1);
        });
    }
    /** Skill.readFrom. Fields: id, level, maxLevel, group, icon, name, manaCost, cooldown, range, castType, targetType, action. */
    static void skill(W w, String[] f) throws IOException {
        long action = Long.parseLong(f[11]);   // the cast and channel action (13: attack)
        w.s(Long.parseLong(f[0])).s(Long.parseLong(f[2])).s(skillLevel(f)).b(Long.parseLong(f[3])).b(0)
         .s(Long.parseLong(f[4])).s(0).u(f[5]).b(0).b(Long.parseLong(f[9])).b(Long.parseLong(f[10])).b(0).b(0).s(action).s(0).s(action).s(0).s(0).s(0)
         .l(0).l(0).i(Long.parseLong(f[6])).i(Long.parseLong(f[7])).i(1).s(0).s(Long.parseLong(f[8])).b(0);
    }
    static final Map<String, Long> skillLevels = new HashMap<>();         // skill id -> level learnt in this run
    static long skillLevel(String[] f) { return skillLevels.getOrDefault(f[0], Long.parseLong(f[1])); }
    static String[] skillById(long id) {
        for (String k : keys("skill.")) if (d(k).startsWith(id + ",")) return d(k).split(",");
        return null;
    }

    // ---------------------------------------------------------------- the world's pushes and results (BattleScene.handleMessage; the
    // chosen types' layouts are beside their readers)
    static boolean entered, familyInvited;                              // the first entry done; the family invitation sent
    static long energyLeft = -1;                                         // energy after the cave's productions (17006)
    static { worldPushJobs(); }
    /** The job of this type answers as before, then does more. */
    static void after(int type, Handler more) { Job j = JOBS.get(type); job(type, j.spec, (c, f) -> { j.h.run(c, f); more.run(c, f); }); }
    /** Pays the price "silver,gold" of a "label|text|price" entry in the currency of the request's payType (1 silver notes,
     *  else yuanbao, which the spend log lists); false if short. */
    static boolean pay(Map<String, Object> f, String[] entry) {
        String[] p = entry[2].split(",");
        boolean s = L(f, "payType") == 1; long cost = Long.parseLong(p[s ? 0 : 1].trim());
        if (cost > (s ? silver : yuanbao)) return false;
        if (s) silver -= cost; else spend(entry[0], 1, cost);
        return true;
    }
    static void worldPushJobs() {
        // the first positions of the first entry (3001): the online-gift time (565 {long s}), a novice-guide step (561 equip
        // guide {UTF name of the bag item it points at}), the swordsman's most sword qi (5206 {byte}) and the scene's script 0 (567 {byte index}: the
        // script of the map's scene (scene()); ScriptRunner.run sends 559 at its end, answered by 714)
        Job walk = JOBS.get(3001);
        job(3001, walk.spec, (c, f) -> {
            boolean first = !entered;
            entered = true;
            walk.h.run(c, f);
            if (!first) return;
            c.send(565, w -> w.l(n("giftSeconds")));
            if (!d("noviceGuide").isEmpty()) c.send(561, w -> w.u(d("noviceGuide")));
            Map<String, Object> r = roleById(roleId);
            if (r != null && (Integer) r.get("job") == 1) c.send(5206, w -> w.b(n("swordQi")));
            c.send(567, w -> w.b(n("sceneScript")));
        });
        // a task accepted (506): its new status (566 {UTF key, byte list: its type, byte 2 ready to hand in})
        after(506, (c, f) -> {
            String[] tk = taskRow(U(f, "cmd"));
            if (tk != null && tasks.containsKey(tk[0])) c.send(566, w -> w.u(tk[0]).b(Long.parseLong(tk[5])).b(2));
        });
        // a guide page's task link (512 {UTF task key}): the route hint to its NPC (TaskScreen.onHintResult)
        job(512, "u:key", (c, f) -> {
            String[] t = taskRow(U(f, "key"));
            String[] n = t == null ? null : npcRow(t[2]);
            String npc = n != null ? n[1] : t == null ? "" : t[2];
            String hint = t == null ? d("msg.noTask") : "<mark t=n i=" + t[2] + ">" + npc + "</mark>";
            c.send(512, w -> w.u(hint));
        });
        // a dungeon entered (60002): it has no map here, so it is finished at once: the win message after the prompt
        // (60003 {UTF title, UTF reward})
        after(60002, (c, f) -> c.send(60003, w -> w.u(U(f, "title")).u(d("copyReward"))));
        // the daily task's paid ways (dailyBuy, dailyFinish = label|text|silver,gold): buying an extra task (574) and finishing
        // the task now (573) open the purchase panel (577 kind 1, 578 kind 2); its request (576, 575 {byte payType}) pays and is
        // answered under its own type as 574 and 573 were
        Job buyExtra = JOBS.get(574), finishNow = JOBS.get(573);
        int[][] paid = {{574, 576, 577}, {573, 575, 578}};
        for (int[] t : paid) {
            String key = t[0] == 574 ? "dailyBuy" : "dailyFinish";
            Job old = t[0] == 574 ? buyExtra : finishNow;
            job(t[0], "", (c, f) -> c.send(t[2], w -> {
                String[] p = d(key).split("\\|"), v = p[2].split(",");
                w.u(p[0]).u(p[0]).u("").i(0).u(p[1]).l(Long.parseLong(v[0].trim())).l(Long.parseLong(v[1].trim()));
            }));
            job(t[1], "b:payType", (c, f) -> { if (pay(f, d(key).split("\\|"))) { old.h.run(c, f); money(c); } else c.send(t[1], w -> w.b(0).u(d("msg.notEnough"))); });
        }
        // a family's invitation (480 {long leader id, long family id, UTF name}) comes once, to a player with none, after the
        // first look at the family screen (474); its answer (480 {byte 0 from the dialog's confirm keys, 1 from back; long, long}:
        // SyncAction) on confirm joins it: the role's family (475)
        after(474, (c, f) -> {
            if (!familyName.isEmpty() || familyInvited || d("familyInvite").isEmpty()) return;
            familyInvited = true;
            String[] v = d("familyInvite").split(",");
            c.send(480, w -> w.l(Long.parseLong(v[0])).l(Long.parseLong(v[1])).u(v[2]));
        });
        job(480, "b:answer l:leader l:family", (c, f) -> {
            if (L(f, "answer") != 0) return;
            String[] v = d("familyInvite").split(",");
            familyName = v[2]; familyLeader = new String[]{v[0], v[3]};
            c.send(475, w -> w.l(L(f, "family")).b(1).l(0));   // rank 1, a member
        });
        // the cave's production (17005) spends energy (17006 {int most, int left}; energy = most,cost of one production)
        after(17005, (c, f) -> {
            long[] e = nums("energy");
            if (energyLeft < 0) energyLeft = e[0];
            energyLeft = Math.max(0, energyLeft - e[1]);
            c.send(17006, w -> w.i(e[0]).i(energyLeft));
        });
        // entering a battle (18003): the player's camp there (18009 {byte}) and the camps' scores (18008 {byte n, n x (byte
        // camp, int score), int kills}; battleScores = camp:score,...)
        after(18003, (c, f) -> {
            String[] sc = d("battleScores").split(",");
            c.send(18009, w -> w.b(n("battleCamp")));
            c.send(18008, w -> { w.b(sc.length); for (String x : sc) { String[] v = x.split(":"); w.b(Long.parseLong(v[0])).i(Long.parseLong(v[1])); } w.i(0); });
        });
        // stopping a channelled skill (5207 {short 1, UTF}), the charm switch (6500 {byte on, UTF}), the horn's result (585
        // {short 1, UTF} after the banner), a bounty's place (40010 {short 1, UTF, UTF place, UTF name}), its target made an
        // enemy (40017 {byte 1, UTF}; added to the enemy list from its siege row), an enemy locked (457 {short 1, UTF, long id})
        job(5207, "", (c, f) -> c.send(5207, w -> w.s(1).u("")));
        job(6500, "b:on", (c, f) -> c.send(6500, w -> w.b(L(f, "on")).u("")));
        after(585, (c, f) -> c.send(585, w -> w.s(1).u(d("msg.horn"))));
        job(40010, "l:id u:name", (c, f) -> c.send(40010, w -> w.s(1).u("").u(d("map.title")).u(U(f, "name"))));
        job(40017, "l:id u:name", (c, f) -> {
            String[] t = dataRow("siege.", "" + L(f, "id"));   // the target's row: id, name, level (no hatred, not locked)
            if (t != null && enemy(L(f, "id")) == null) enemies.add(new String[]{t[0], t[1], "0", t[2], "0"});
            c.send(40017, w -> w.b(1).u(d("msg.enemyAdded")));
        });
        job(457, "l:id", (c, f) -> {
            String[] e = enemy(L(f, "id"));
            if (e != null) e[4] = "1";
            c.send(457, w -> w.s(1).u("").l(L(f, "id")));
        });
    }
}

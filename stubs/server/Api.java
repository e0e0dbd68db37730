// Stand-in for the tracking platform's server logic (not available here): the request handlers of
// TrackerServer. All state is the JSON tree of the data file, changed in memory by the requests.
package server;

import com.google.gson.*;

import java.awt.*;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Times in the data file are UTC times of day: tracks, sensor, OBD and trip records repeat every
 * day; pedometer days are keyed by day offset ("-1" = yesterday). A device whose track has two or
 * more points replays it, moving linearly between points, so its live position follows the clock.
 * Devices: owner/group for the user side, dealer/dgroup for the dealer side, shares, cmds (the
 * value last set per command number; "23" is the list of fences).
 */
class Api {
	// Codes the app checks (taltarex/contxt ErrorCode, screens), and the few this server picks.
	static final int EXPIRED = 10022, NO_SID = 10030, PARAM = 50001, EXISTS = 50010, NO_USER = 50012, HAS_DEVICES = 50011,
			WRONG_PW = 50019, BAD_CODE = 50020, LIMITED = 50038, REPEAT = 50039, NO_FENCE = 50148,
			BOUND = 52301, UNBOUND = 56000, NO_OBD = 56081, INACTIVE = 56200;
	static final DateTimeFormatter F = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Gson G = new Gson();
	static final Random RND = new Random();

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code) {
			super(null, null, false, false);
			this.code = code;
		}
	}

	/** A record laid on a day. */
	record At(JsonObject r, LocalDateTime t) {
		String ts() {
			return t.format(F);
		}
	}

	final JsonObject db;
	final JsonArray accounts, devices, orders;
	final TrackerServer srv;
	final Map<String, String> sids = new HashMap<>(), tokens = new HashMap<>(), codes = new HashMap<>();
	final Set<String> replaced = new HashSet<>();
	int seq;
	// the request being handled (handle is synchronized)
	Map<String, String> p;
	String m, uid;
	JsonObject u;

	Api(String file, TrackerServer srv) throws IOException {
		db = JsonParser.parseString(Files.readString(Paths.get(file))).getAsJsonObject();
		accounts = am(db, "accounts");
		devices = am(db, "devices");
		orders = am(db, "orders");
		this.srv = srv;
		for (JsonObject d : list(devices)) // "+N": the service ends N days after the server's start
			if (s(d, "expire").startsWith("+")) d.addProperty("expire", now().toLocalDate().plusDays((long) num(s(d, "expire"))).toString());
	}

	synchronized Object handle(String method, String path, Map<String, String> params) {
		m = method;
		p = params;
		try {
			Object r = open(path);
			if (r != null) return r;
			String t = q("token");
			if (!tokens.containsKey(t)) throw new Fail(replaced.contains(t) ? REPEAT : EXPIRED);
			u = account(tokens.get(t));
			uid = s(u, "uid");
			r = user(path);
			if (r == null) r = dealer(path);
			return r != null ? r : err(404);
		} catch (Fail f) {
			return err(f.code);
		} catch (RuntimeException e) {
			e.printStackTrace();
			return err(PARAM);
		}
	}

	// ---- Without a login: session, start-up configuration, registration, password recovery ----
	Object open(String path) {
		JsonObject apk = o(o(db, "appconf"), "apk");
		if (path.equals(s(apk, "file"))) return pack(s(apk, "versionName"));
		switch (path) {
			case "source":
				return ok("sid", sids.computeIfAbsent(q("cid"), k -> id(16)));
			case "auth/login": {
				if (!sids.containsValue(q("sid"))) throw new Fail(NO_SID);
				JsonObject a = known(q("uid"));
				if (!s(a, "pw").equals(q("pw"))) throw new Fail(WRONG_PW);
				if (i(a, "active", 1) == 0) return err(INACTIVE);
				String id = s(a, "uid"), t = id(32);
				if (i(a, "power", 1) != 2) // one session per account, except the shared demo account
					tokens.entrySet().removeIf(e -> e.getValue().equals(id) && replaced.add(e.getKey()));
				tokens.put(t, id);
				a.addProperty("logon", now().format(F));
				return ok("token", t, "power", i(a, "power", 1), "u", s(a, "uuid"));
			}
			case "mapCnf":
				return ok("data", db.get("mapCnf"));
			case "msg": {
				JsonArray out = new JsonArray();
				for (JsonObject e : list(a(db, "msg"))) if (s(e, "lang").equals(q("lang"))) out.add(e);
				return ok("data", out);
			}
			case "appconf": { // type=json: the start-up files (js, model, config, jsplayback) when newer
				if (q("type").equals("apk")) { // the newest app package (par: the caller's versionCode), fetched from this server
					JsonObject offer = apk.deepCopy();
					offer.addProperty("url", srv.baseUrl() + s(apk, "file"));
					return ok("apk", offer);
				}
				if (!q("type").equals("json")) return null;
				JsonObject e = o(o(db, "appconf"), q("par")), d = new JsonObject();
				boolean up = e.has("version") && e.get("version").getAsDouble() > num(q("version"));
				d.addProperty("update", up);
				if (up) e.entrySet().forEach(x -> d.add(x.getKey(), x.getValue()));
				return ok("data", d);
			}
			case "auth/register":
			case "auth/register/share":
				return register(q("uid"), q("pw"), q("uname"), q("tel"), q("imei"), q("key"), path.endsWith("share"));
			case "users/states":
				return account(q("uid")) != null ? err(EXISTS) : ok();
			case "user/p":
				return account(q("p")) != null ? err(EXISTS) : ok();
			case "msmvc": // picture code: GET draws a new one, POST checks it
				return m.equals("GET") ? image(code("img")) : check("img", q("v")) ? ok() : err(BAD_CODE);
			case "pvc":
			case "pvc/share": // p phone, v picture code, pv text code: GET sends it, POST checks it, PUT registers the phone
				if (m.equals("GET")) {
					if (!check("img", q("v"))) throw new Fail(BAD_CODE);
					code("sms:" + q("p"));
					return ok();
				}
				if (!check("sms:" + q("p"), q("pv"))) throw new Fail(BAD_CODE);
				if (m.equals("POST")) return ok();
				return register(q("p"), q("pw"), "", q("p"), q("imei"), q("code"), path.endsWith("share"));
			case "pw/retrieve":
			case "email": // the mails are only logged
				System.out.println("[mail] " + path + " for " + s(known(q("uid")), "uid"));
				return ok();
			case "p/pw": { // new password by text code: GET sends it, POST checks it, PUT also sets "p"
				JsonObject a = known(q("pid"));
				if (m.equals("GET")) {
					if (!check("img", q("v"))) throw new Fail(BAD_CODE);
					code("sms:" + q("pid"));
					return ok();
				}
				if (!check("sms:" + q("pid"), q("pv"))) throw new Fail(BAD_CODE);
				if (m.equals("PUT")) a.addProperty("pw", q("p"));
				return ok();
			}
			case "regck": { // p: "0" free (IMEI and key right), "1" bound to "own", "-1" unknown or wrong key
				JsonObject d = dev(q("imei"));
				if (d == null || !s(d, "key").equals(q("sn"))) return ok("p", "-1", "own", "");
				return ok("p", s(d, "owner").isEmpty() ? "0" : "1", "own", s(d, "owner"));
			}
		}
		return null;
	}

	// ---- User side (setSvrBase layout) ----
	Object user(String path) {
		if (path.startsWith("group/devices/")) return ok("data", info(mine(path.substring(14))));
		switch (path) {
			case "all_expire_info": { // the user's devices with their service end; their SIM cards with expiry and data used of total (MB)
				JsonArray dev = new JsonArray(), sim = new JsonArray(), flow = new JsonArray();
				for (JsonObject d : list(devices)) {
					if (!uid.equals(s(d, "owner"))) continue;
					dev.add(put(new JsonObject(), "did", s(d, "did"), "dname", s(d, "dname"), "limit", s(d, "expire")));
					if (!d.has("simcard")) continue;
					JsonObject c = o(d, "simcard"), x = put(new JsonObject(), "sim", s(d, "sim"), "did", s(d, "did"), "dname", s(d, "dname"), "limit", s(c, "expire"));
					sim.add(x);
					flow.add(put(x.deepCopy(), "usedgprs", s(c, "used"), "totalgprs", s(c, "total")));
				}
				return ok("data", put(new JsonObject(), "device_expire", dev, "sim_expire", sim, "sim_flow", flow));
			}
			case "devices/cnf": { // keys 1..n without gaps (the app reads up to the first gap): a model id with no config answers an empty one
				JsonObject cnf = o(db, "devcnf").deepCopy();
				int n = cnf.keySet().stream().mapToInt(k -> (int) num(k)).max().orElse(0);
				for (int k = 1; k < n; k++) if (!cnf.has("" + k)) cnf.add("" + k, put(new JsonObject(), "pop", new JsonObject(), "cmd", new JsonObject(), "alm", new JsonObject()));
				return ok("data", cnf);
			}
			case "appconf":
				return appconf();
			case "group/list":
				return ok("data", groupList("owner", "group"));
			case "group/devices":
				return devList("owner", "group");
			case "group":
				return group("owner", "group");
			case "devices/status": // a device that never reported a position: no data
				return pos(mine(q("did"))) == null ? ok() : ok("data", monitor(mine(q("did"))));
			case "devices/track": {
				JsonArray out = new JsonArray();
				for (At r : daily(a(mine(q("did")), "track"), q("st"), q("et"))) {
					JsonObject pt = coords(new JsonObject(), num(s(r.r, "lat")), num(s(r.r, "lng")));
					put(pt, "GpsT", r.ts(), "time", r.ts(), "GpsS", s(r.r, "s", "G"), "state", s(r.r, "s", "G"),
							"spd", i(r.r, "spd", 0), "drct", i(r.r, "drct", 0));
					out.add(pt);
				}
				return ok("pbtype", 0, "data", out);
			}
			case "devices/track/sensor": {
				JsonArray out = new JsonArray();
				for (At r : daily(a(mine(q("did")), "sensor"), q("st"), q("et"))) {
					JsonObject x = r.r.deepCopy();
					x.remove("t");
					out.add(put(x, "time", r.ts()));
				}
				return ok("data", out);
			}
			case "devices":
				if (m.equals("POST")) { // bind by IMEI and key
					if (power() == 2) throw new Fail(LIMITED);
					JsonObject d = dev(q("imei"));
					if (d == null || !s(d, "key").equals(q("key"))) throw new Fail(UNBOUND);
					if (!s(d, "owner").isEmpty()) throw new Fail(BOUND);
					bind(d, uid, q("gname"));
					return ok();
				}
				if (p.containsKey("did")) return ok("data", info(mine(q("did"))));
				JsonArray found = new JsonArray(); // search by name: [[did, dname], ...]
				String key = p.entrySet().stream().filter(e -> !e.getKey().matches("token|f")).map(Map.Entry::getValue).findFirst().orElse("");
				for (JsonObject d : list(devices))
					if (sees(d) && (s(d, "dname") + s(d, "did")).contains(key)) found.add(G.toJsonTree(new String[]{s(d, "did"), s(d, "dname")}));
				return ok("data", found);
			case "devices/sim":
				own(q("did")).addProperty("sim", q("tel"));
				return ok();
			case "devices/dname":
				own(q("did")).addProperty("dname", q("name"));
				return ok("data", "OK");
			case "devices/carico":
				own(q("did")).addProperty("pic", q("pic"));
				return ok();
			case "devices/movement":
				move("owner", "group");
				return ok();
			case "devices/share": {
				JsonArray sh = am(own(q("did")), "shares");
				if (m.equals("POST") && !sh.contains(new JsonPrimitive(s(known(q("uid")), "uid")))) sh.add(s(known(q("uid")), "uid"));
				if (m.equals("DELETE")) sh.asList().removeIf(e -> account(e.getAsString()) == null || s(account(e.getAsString()), "uuid").equals(q("uuid")));
				JsonArray out = new JsonArray();
				for (JsonElement e : sh)
					if (account(e.getAsString()) != null) out.add(put(new JsonObject(), "uid", e.getAsString(), "uuid", s(account(e.getAsString()), "uuid")));
				return ok("data", out);
			}
			case "users":
			case "user":
				if (m.equals("PUT")) { // utype 3 (dealer) sends phone/uname/address, others tel/nick
					boolean d = p.containsKey("uname");
					put(u, "tel", q(d ? "phone" : "tel"), "uname", q(d ? "uname" : "nick"));
					if (d) u.addProperty("address", q("address"));
					return ok();
				}
				return ok("data", put(new JsonObject(), "uid", uid, "uname", s(u, "uname"), "time", s(u, "time"), "tel", s(u, "tel"),
						"logon", s(u, "logon"), "power", power()));
			case "pw":
			case "user/pw":
				if (p.containsKey("uid")) { // dealer: a new random password for a sub-user
					String pw = String.format("%06d", RND.nextInt(1000000));
					sub(q("uid")).addProperty("pw", pw);
					return ok("pw", pw);
				}
				if (power() == 2) throw new Fail(LIMITED);
				if (!s(u, "pw").equals(q(path.equals("pw") ? "opw" : "oldPw"))) throw new Fail(WRONG_PW);
				u.addProperty("pw", q(path.equals("pw") ? "npw" : "newPw"));
				return ok();
			case "obd/now": { // the latest record as the hex packet util/ObdParser reads
				List<At> rs = daily(a(mine(q("did")), "obd"), now().minusDays(1).format(F), now().format(F));
				if (rs.isEmpty()) throw new Fail(NO_OBD);
				At r = rs.get(rs.size() - 1);
				JsonArray items = a(r.r, "items");
				// length of the rest in bytes, record number, UTC seconds, then 5-byte items
				StringBuilder hex = new StringBuilder(String.format("%04X%04X%08X", 6 + 5 * items.size(), rs.size(), r.t.toEpochSecond(ZoneOffset.UTC)));
				items.forEach(e -> hex.append(e.getAsString()));
				return ok("cmd", s(r.r, "cmd", "1"), "tz", "0", "data", hex.toString());
			}
			case "obd/oneweek": {
				JsonArray out = new JsonArray();
				for (At r : daily(a(mine(q("did")), "trips"), q("st"), q("et")))
					out.add(put(new JsonObject(), "mil", s(r.r, "mil"), "oil", s(r.r, "oil"), "stime", r.t.toLocalDate() + " " + s(r.r, "start"),
							"etime", r.ts(), "dt", r.ts()));
				if (out.isEmpty()) throw new Fail(NO_OBD); // no trips in the range
				return ok("size", out.size(), "data", out);
			}
			case "tcpcmd":
			case "udpcmd":
			case "testcmd":
			case "":
				return command(path);
			case "bind1":
			case "bind":
				return srv.bind(q("client_id"), uid) ? ok() : err(PARAM);
		}
		return null;
	}

	/** Per-device push flags (type=push, GET or PUT) and pedometer days (type=pedometer). */
	Object appconf() {
		JsonObject d = mine(q("did"));
		if (q("type").equals("pedometer")) {
			JsonObject out = new JsonObject();
			for (Map.Entry<String, JsonElement> e : o(d, "pedometer").entrySet()) {
				String day = now().toLocalDate().plusDays(Long.parseLong(e.getKey())).toString();
				if (day.compareTo(q("st")) >= 0 && day.compareTo(p.getOrDefault("et", "9")) <= 0) out.add(day, e.getValue());
			}
			return ok("data", out);
		}
		if (!q("type").equals("push")) throw new Fail(PARAM);
		JsonObject flags = om(d, "push");
		if (m.equals("GET")) return ok("err", 0, "push", flags, "data", flags);
		if (power() == 2) throw new Fail(LIMITED);
		parse(q("par")).getAsJsonObject().entrySet().forEach(e -> flags.add(e.getKey(), e.getValue()));
		return ok("err", 0);
	}

	/**
	 * tcpcmd/udpcmd/testcmd (cmd_num, par {val1..}) and, at the bare base, cmd() (cmd_method, text
	 * par). A set keeps the value (cmd_arr: several), a get answers it in data, a DELETE drops it;
	 * the result also goes to the user's websocket as a cmd message shaped for
	 * JWebSocketClientService.cmd2db: [content, num, did, time, dname, num, did, get|set|del, cData].
	 */
	Object command(String path) {
		boolean text = path.isEmpty(), udp = path.equals("udpcmd");
		JsonObject d = mine(q("did")), cmds = om(d, "cmds");
		String n = q(text ? "cmd_method" : "cmd_num"), par = q("par");
		String op = text ? (par.isEmpty() ? "get" : "set") : m.equals("GET") ? "get" : m.equals("DELETE") ? "del" : "set";
		int code = 0;
		JsonElement val;
		String content;
		if (q("decode").equals("0")) { // a text command of the dealer scripts: the device's reply to it (kept in cmds), as a list
			JsonElement r = cmds.get(parse(par).getAsString());
			return ok("data", G.toJsonTree(new String[]{r == null ? "" : text(r)}));
		}
		if (op.equals("get")) {
			val = reading(d, cmds, n, parse(par));
			if (n.equals("23") && (val == null || val.getAsJsonArray().asList().stream().allMatch(e -> e.getAsJsonObject().isEmpty()))) code = NO_FENCE;
			if (val == null) val = text ? new JsonPrimitive("") : new JsonObject();
			// 15 (OBD car type): the device answers in text, type 00 when none was set
			if (n.equals("15")) val = new JsonPrimitive("OBD,01,00,00" + s(o(cmds, n), "val1", "00") + "00");
			content = code != 0 ? n : udp ? ok("data", val).toString() : text(val); // udpcmd: pushed as answered
		} else {
			if (power() == 2) throw new Fail(LIMITED);
			if (text) cmds.addProperty(n, par);
			else if (p.containsKey("cmd_arr")) // [[number, par, time, isPush], ...]
				parse(q("cmd_arr")).getAsJsonArray().forEach(e -> {
					String no = e.getAsJsonArray().get(0).getAsString();
					if (!setting(cmds, no, e.getAsJsonArray().get(1), false)) cmds.add(no, e.getAsJsonArray().get(1));
				});
			else if (n.equals("23")) fence(cmds, parse(par).getAsJsonObject(), op.equals("del"));
			else if (!setting(cmds, n, parse(par), op.equals("del"))) { // kept as sent
				if (op.equals("del")) cmds.remove(n);
				else cmds.add(n, par.isEmpty() ? new JsonPrimitive("") : parse(par));
			}
			content = text ? par.split(",")[0] + " OK" : n.equals("15") ? "OBD,08,00," + s(o(cmds, n), "val1") + "00" : "OK";
			val = new JsonPrimitive(content);
		}
		String pushed = n; // a batch (cmd_arr) answers as the first command it asks to push: [number, par, time, isPush]
		if (p.containsKey("cmd_arr"))
			for (JsonElement e : parse(q("cmd_arr")).getAsJsonArray())
				if (e.getAsJsonArray().get(3).getAsBoolean()) {
					pushed = e.getAsJsonArray().get(0).getAsString();
					break;
				}
		JsonObject msg = put(new JsonObject(), "errorcode", "" + code, "cData", q("custom_data"));
		msg.add("data", G.toJsonTree(new String[]{content, pushed, s(d, "did"), now().format(F), URLEncoder.encode(s(d, "dname"), StandardCharsets.UTF_8),
				pushed, s(d, "did"), op, q("custom_data")}));
		srv.push(uid, "cmd", msg.toString());
		return code != 0 ? err(code) : op.equals("del") ? ok() : ok("data", val); // a delete answers without data
	}

	/** Fence set ({num, fType, wType, p1:{lat,lng}, p2 radius}) or delete ({val1: number}) in 8 slots, 1-based; a free slot is {}. */
	static void fence(JsonObject cmds, JsonObject q, boolean del) {
		JsonArray fs = am(cmds, "23");
		int at = (int) num(s(q, del ? "val1" : "num")) - 1;
		if (del) {
			if (at >= 0 && at < fs.size()) fs.set(at, new JsonObject());
			return;
		}
		while (fs.size() < Math.min(at, 8)) fs.add(new JsonObject());
		JsonObject p1 = q.getAsJsonObject("p1");
		JsonObject f = put(new JsonObject(), "0", "[" + p1.get("lng") + "," + p1.get("lat") + "]", "1", s(q, "p2"), "wType", s(q, "wType"), "fType", s(q, "fType"));
		if (at >= 0 && at < fs.size()) fs.set(at, f);
		else if (fs.size() < 8) fs.add(f);
		else throw new Fail(LIMITED);
	}

	// ---- Device settings: a set is kept as the device holds it, in the shape its query answers with ----
	/** Settings answered as one object of named values (in the order they are sent). */
	static final Map<String, String[]> NAMES = Map.of("9", new String[]{"sense", "delay"}, "11", new String[]{"lo", "hi"},
			"30", new String[]{"radius"}, "37", new String[]{"mode"}, "32", new String[]{"interval", "t0", "t1", "active", "on"},
			"26", new String[]{"flag", "t0", "t1_total", "t1_waking", "t2_periodic", "t2_waking"}, "33", new String[]{"t_initial", "t_periodic", "t_waking"});
	/** Sensor alarms (31) by the first letter sent, and the factor the device keeps their limits in. */
	static final String SENSORS = "thlcp";
	static final int[] SCALE = {256, 10, 1, 256, 16};

	/**
	 * Keeps a set or delete of command n as the device holds it; false for commands kept as sent.
	 * The values come as val1..valN, or as one of them holding a comma list.
	 */
	boolean setting(JsonObject cmds, String n, JsonElement par, boolean del) {
		List<String> v = new ArrayList<>();
		if (par.isJsonObject()) par.getAsJsonObject().entrySet().forEach(e -> v.add(e.getValue().getAsString()));
		String[] f = String.join(",", v).split(",", -1);
		String[] names = NAMES.get(n);
		if (names != null) {
			JsonObject o = new JsonObject();
			for (int k = 0; k < names.length; k++) o.addProperty(names[k], k < f.length && !f[k].isEmpty() ? f[k] : "0");
			if (n.equals("26")) { // mode digit, 1x moderate (0x40) and 2x coarse (0x80) fixes; smart mode with periodic wake-ups runs 0x30
				int x = (int) num(f[0]), flag = x % 10 | (x / 10 == 1 ? 0x40 : x / 10 == 2 ? 0x80 : 0);
				o.addProperty("flag", "" + (flag == 1 && num(s(o, "t2_periodic")) > 0 ? flag | 0x30 : flag));
			}
			if (n.equals("26") || n.equals("33")) o.addProperty("since", now().toEpochSecond(ZoneOffset.UTC)); // in seconds
			cmds.add(n, o);
			return true;
		}
		switch (n) {
			case "22": { // alarm mask and SMS mask in hex, kept in decimal
				JsonObject o = put(new JsonObject(), "mask", "" + Long.parseLong(f[0], 16));
				if (f.length > 1) o.addProperty("msg", "" + Long.parseLong(f[1], 16));
				cmds.add(n, o);
				return true;
			}
			case "5":
			case "6": // phone numbers, answered as the text of their list
				if (del) cmds.remove(n);
				else cmds.addProperty(n, G.toJson(v));
				return true;
			case "7": // one value, answered as text: 7 cut (1) or linked (0), 14 power saving mode
			case "14":
				cmds.addProperty(n, f[0]);
				return true;
			case "27": // guardians: slot, number, name
				slot(cmds, n, 3, f[0], put(new JsonObject(), "alias", del || v.size() < 3 ? "" : v.get(2), "number", del || v.size() < 2 ? "" : v.get(1)),
						put(new JsonObject(), "alias", "", "number", ""));
				return true;
			case "31": { // sensor letter, low, high, delay
				int k = SENSORS.indexOf(f[0]);
				slot(cmds, n, 5, "" + (k + 1), put(new JsonObject(), "hi", raw(f[2], SCALE[k]), "lo", raw(f[1], SCALE[k]), "delay", f[3]), NO_LIMITS);
				return true;
			}
			case "20": { // slot,action,HH:MM,week(hex)[,note]; slots 1-2 timer switch, 3-5 alarm clocks; a slot alone clears it
				String[] t = f.length > 2 ? f[2].split(":") : new String[]{"00", "00"};
				slot(cmds, n, 5, f[0], f.length < 4 ? CLEAR : put(new JsonObject(), "action", f[1], "hour", t[0], "minute", t[1], "note", f.length > 4 ? f[4] : "",
						"week", "" + Integer.parseInt(f[3], 16)), CLEAR);
				return true;
			}
			case "34": { // call white list: 4 on, 8 off, 2 a new list "phone,name;..."
				JsonObject w = om(cmds, n);
				if (!f[0].equals("2")) w.addProperty("on", f[0].equals("4"));
				else {
					JsonArray l = new JsonArray();
					if (v.size() > 1 && !v.get(1).isEmpty()) for (String e : v.get(1).split(";")) l.add(G.toJsonTree(e.split(",", 2)));
					w.add("list", l);
				}
				return true;
			}
			case "40": // iButton keys: "1,0,count", "id,id..."
				cmds.add(n, G.toJsonTree(v.size() > 1 && !v.get(1).isEmpty() ? v.get(1).split(",") : new String[0]));
				return true;
			case "41": // iButton check: 1 on, 0 off
				cmds.addProperty(n, f[0]);
				return true;
		}
		return false;
	}

	static final JsonObject CLEAR = put(new JsonObject(), "action", "0", "hour", "00", "minute", "00", "note", "", "week", "00");
	/** A free slot of the sensor alarms (31). */
	static final JsonObject NO_LIMITS = put(new JsonObject(), "hi", "0", "lo", "0", "delay", "0");

	/** What a query of command n answers from the device's state (par: the query's values). */
	JsonElement reading(JsonObject d, JsonObject cmds, String n, JsonElement par) {
		JsonElement e = cmds.get(n);
		switch (n) {
			case "26":
			case "33": { // t_run: minutes since the mode was set
				if (e == null) return null;
				JsonObject o = e.getAsJsonObject().deepCopy();
				o.addProperty("t_run", "" + (now().toEpochSecond(ZoneOffset.UTC) - (long) num(s(o, "since"))) / 60); // whole minutes run
				o.remove("since");
				return o;
			}
			case "20":
				return slots(cmds, n, 5, CLEAR);
			case "31":
				return slots(cmds, n, 5, NO_LIMITS);
			case "27":
				return e == null ? new JsonArray() : e;
			case "22": // as delivered: every alarm on, by SMS too
				return e == null ? put(new JsonObject(), "mask", "0", "msg", "0") : e;
			case "19": { // today's steps, as the device shows them: km, kcal, h:m
				JsonObject t = o(o(d, "pedometer"), "0");
				int sec = i(t, "t_time", 0);
				return put(new JsonObject(), "energy", String.format(Locale.ROOT, "%.2f", num(s(t, "t_kl", "0")) / 1000), "distance",
						String.format(Locale.ROOT, "%.2f", num(s(t, "t_dis", "0")) / 1000), "time", sec / 3600 + ":" + sec / 60 % 60, "steps", s(t, "t_step", "0"));
			}
			case "34": { // "1,from,count": {type 0 on / 1 off, data [[phone, name], ...]}
				String[] g = par.isJsonObject() ? s(par.getAsJsonObject(), "val1").split(",") : new String[]{"1", "0", "18"};
				JsonArray l = a(o(cmds, n), "list"), out = new JsonArray();
				for (int k = (int) num(g[1]); k < Math.min(l.size(), num(g[1]) + num(g[2])); k++) out.add(l.get(k));
				return put(new JsonObject(), "type", s(o(cmds, n), "on", "false").equals("true") ? 0 : 1, "data", out);
			}
			case "40":
				return e == null ? new JsonArray() : e;
			case "41":
				return G.toJsonTree(new String[]{"IBUTTON:" + (e == null ? "0" : e.getAsString())});
		}
		return e;
	}

	/** Puts entry at 1-based slot at of the list of size slots of command n. */
	static void slot(JsonObject cmds, String n, int size, String at, JsonObject entry, JsonObject blank) {
		int k = (int) num(at) - 1;
		if (k < 0 || k >= size) throw new Fail(PARAM);
		slots(cmds, n, size, blank).set(k, entry.deepCopy());
	}

	/** The list of size slots of command n, free ones blank. */
	static JsonArray slots(JsonObject cmds, String n, int size, JsonObject blank) {
		JsonArray l = am(cmds, n);
		while (l.size() < size) l.add(blank.deepCopy());
		return l;
	}

	static String raw(String v, int scale) {
		return scale == 1 ? v : "" + Math.round(num(v) * scale);
	}

	/** Pushed content: a {val1..valN} value as the array of its values, anything else as its JSON text. */
	static String text(JsonElement v) {
		if (v.isJsonPrimitive()) return v.getAsString();
		if (v.isJsonObject() && v.getAsJsonObject().keySet().stream().allMatch(k -> k.matches("val\\d+")))
			return G.toJson(v.getAsJsonObject().asMap().values());
		return v.toString();
	}

	// ---- Dealer side (power 3, setSvrBaseSaler layout: AppMainSaler, orders, sub-users) ----
	static final Set<String> DEALER = Set.of("access", "groups/list", "groups/devs", "groups/devs/filt", "devices/state", "devices/groups",
			"subuser/list", "subuser", "order/list", "order/filt", "order/info", "order", "order/utime", "sales", "devices/model");

	Object dealer(String path) {
		if (!DEALER.contains(path)) return null;
		if (power() != 3) throw new Fail(LIMITED);
		JsonArray out = new JsonArray();
		switch (path) {
			case "access":
				return ok();
			case "groups/list":
				return m.equals("GET") ? ok("data", groupList("dealer", "dgroup")) : group("dealer", "dgroup");
			case "groups/devs":
				return devList("dealer", "dgroup");
			case "groups/devs/filt":
				for (JsonObject d : list(devices))
					if (uid.equals(s(d, "dealer")) && (s(d, "did") + imei(d) + s(d, "dname")).contains(q("key"))) out.add(device(d, "dealer", "dgroup"));
				return ok("data", out);
			case "devices/state":
				return ok("data", monitor(mine(q("did"))));
			case "devices/groups":
				move("dealer", "dgroup");
				return ok();
			case "devices/model":
				return ok("data", db.get("models"));
			case "subuser/list":
				for (JsonObject a : list(accounts))
					if (uid.equals(s(a, "parent")))
						out.add(put(new JsonObject(), "uid", s(a, "uid"), "customer", s(a, "uname"), "phone", s(a, "tel"), "address", s(a, "address"),
								"remark", s(a, "remark"), "power", s(a, "utype", "normal"), "sum", owned(s(a, "uid"))));
				return ok("data", out);
			case "subuser": {
				if (m.equals("POST")) {
					register(q("uid"), q("pw"), "", "", "", "", false);
					put(account(q("uid")), "parent", uid, "utype", q("utype"));
					return ok();
				}
				JsonObject a = sub(q("uid"));
				if (m.equals("PUT")) {
					put(a, "uname", q("customer"), "tel", q("phone"), "address", q("address"), "remark", q("remark"));
					return ok();
				}
				if (owned(s(a, "uid")) > 0) throw new Fail(HAS_DEVICES);
				accounts.remove(a);
				return ok();
			}
			case "order/list":
			case "order/filt": // newest first; filt: behavior, orderid, target, ttime (prefix), imei
				for (int k = orders.size() - 1; k >= 0; k--) {
					JsonObject o = orders.get(k).getAsJsonObject();
					if (uid.equals(s(o, "dealer")) && (path.equals("order/list") || s(o, "behavior").contains(q("behavior")) && s(o, "orderid").contains(q("orderid"))
							&& s(o, "touuid").contains(q("target")) && (q("ttime").isEmpty() || s(o, "tradetime").startsWith(day(q("ttime")).toString())) && a(o, "devs").toString().contains(q("imei"))))
						out.add(o);
				}
				return ok("data", page(out));
			case "order/info":
				for (JsonObject o : list(orders))
					if (uid.equals(s(o, "dealer")) && s(o, "orderid").equals(q("orderid")))
						for (JsonElement e : a(o, "devs")) {
							JsonObject d = dev(e.getAsString());
							out.add(put(new JsonObject(), "did", e.getAsString(), "dname", d == null ? "" : s(d, "dname"), "pname", d == null ? "" : s(d, "model"),
									"updateVal", s(o, "updateVal")));
						}
				return ok("data", page(out));
			case "order":
				if (m.equals("POST")) { // sell devices to an account, service until "date"
					String to = s(known(q("uid")), "uid");
					List<JsonObject> ds = stock();
					for (JsonObject d : ds) if (!s(d, "owner").isEmpty()) throw new Fail(BOUND);
					for (JsonObject d : ds) {
						bind(d, to, null);
						d.addProperty("expire", day(q("date")).toString());
					}
					order("sale", to, ds, day(q("date")).toString());
					return ok();
				}
				boolean sold = q("type").equals("sale"); // type sale: sold devices (SoldDev), else in stock (UnsoldDev)
				for (JsonObject d : list(devices)) {
					if (!uid.equals(s(d, "dealer")) || s(d, "owner").isEmpty() == sold || !(s(d, "did") + imei(d)).contains(q("imei"))
							|| !s(d, "dgroup").contains(q("gname")) || !s(d, "owner").contains(q("target"))
							|| p.containsKey("model") && !s(d, "mdl").equals(q("model")) || p.containsKey("is_expire") && !expiring(d, q("is_expire")))
						continue;
					JsonObject r = put(new JsonObject(), "did", s(d, "did"), "imei", imei(d), "dname", s(d, "dname"), "pname", s(d, "model"),
							"pnum", s(d, "mdl"), "pttime", s(d, "made"), "utime", s(d, "expire"));
					if (sold) {
						JsonObject o = new JsonObject();
						for (JsonObject x : list(orders))
							if (s(x, "behavior").equals("sale") && a(x, "devs").contains(new JsonPrimitive(s(d, "did")))) o = x;
						if (!s(o, "orderid").contains(q("orderid"))) continue;
						put(r, "orderid", s(o, "orderid"), "tradetime", s(o, "tradetime"), "behavior", s(o, "behavior"), "remark", s(o, "remark"),
								"operand", s(o, "operand"), "updateVal", s(o, "updateVal"), "operator", uid, "touuid", s(d, "owner"), "uuid", s(account(s(d, "owner")), "uuid"));
					}
					out.add(r);
				}
				return ok("data", put(new JsonObject(), "data", page(out), "count", out.size()));
			case "order/utime": { // a new end of service: the date picked (sent as "month", y-M-d)
				List<JsonObject> ds = stock();
				String until = day(q("month")).toString();
				for (JsonObject d : ds) d.addProperty("expire", until);
				order("uptime", ds.isEmpty() ? "" : s(ds.get(0), "owner"), ds, until);
				return ok();
			}
			case "sales": { // take sold devices back
				List<JsonObject> ds = stock();
				String was = ds.isEmpty() ? "" : s(ds.get(0), "owner");
				for (JsonObject d : ds) {
					put(d, "owner", "", "group", "");
					d.remove("shares");
					for (JsonObject o : list(orders)) if (a(o, "devs").contains(new JsonPrimitive(s(d, "did")))) o.addProperty("revokeorder", 0);
				}
				order("revoke", was, ds, "");
				return ok();
			}
		}
		return null;
	}

	/** The dealer's devices named in devs: a JSON array of ids or of {did}, or ids joined by commas. */
	List<JsonObject> stock() {
		List<JsonObject> out = new ArrayList<>();
		for (String id : ids(q("devs"))) {
			JsonObject d = dev(id.trim());
			if (d == null || !uid.equals(s(d, "dealer"))) throw new Fail(UNBOUND);
			out.add(d);
		}
		return out;
	}

	/** Device ids sent as a JSON array of ids or of {did}, or joined by commas. */
	static List<String> ids(String v) {
		List<String> ids = new ArrayList<>(List.of(v.split(",")));
		if (v.trim().startsWith("[")) {
			ids.clear();
			parse(v).getAsJsonArray().forEach(e -> ids.add(e.isJsonObject() ? s(e.getAsJsonObject(), "did") : e.getAsString()));
		}
		return ids;
	}

	void order(String behavior, String to, List<JsonObject> ds, String val) {
		JsonObject o = put(new JsonObject(), "orderid", "O" + now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + (++seq), "tradetime", now().format(F),
				"operand", to, "touuid", to, "behavior", behavior, "remark", q("remark"), "dealer", uid, "updateVal", val,
				"revokeorder", behavior.equals("sale") ? 1 : 0);
		o.add("devs", G.toJsonTree(ds.stream().map(d -> s(d, "did")).toArray()));
		orders.add(o);
	}

	/** One page when asked: page (from 1) and pagenum (its size). */
	JsonArray page(JsonArray all) {
		if (!p.containsKey("pagenum")) return all;
		int size = (int) num(q("pagenum")), from = ((int) Math.max(1, num(q("page"))) - 1) * size;
		JsonArray out = new JsonArray();
		for (int k = from; k < Math.min(all.size(), from + size); k++) out.add(all.get(k));
		return out;
	}

	// ---- Accounts, groups and devices ----
	JsonObject register(String id, String pw, String uname, String tel, String imei, String key, boolean share) {
		if (id.isEmpty() || pw.isEmpty()) throw new Fail(PARAM);
		if (account(id) != null) throw new Fail(EXISTS);
		accounts.add(put(new JsonObject(), "uid", id, "pw", pw, "uuid", "u" + id(8), "uname", uname, "tel", tel, "time", now().format(F), "power", 1));
		am(om(db, "groups"), id).add("Default");
		JsonObject d = dev(imei);
		if (d != null && !imei.isEmpty() && s(d, "key").equals(key)) {
			if (s(d, "owner").isEmpty()) bind(d, id, null);
			else if (share) am(d, "shares").add(id);
		}
		return ok();
	}

	void bind(JsonObject d, String id, String gname) {
		JsonArray gs = am(om(db, "groups"), id);
		if (gs.isEmpty()) gs.add("Default");
		put(d, "owner", id, "group", gs.contains(new JsonPrimitive(gname == null ? "" : gname)) ? gname : gs.get(0).getAsString(), "bound", now().format(F));
	}

	/** The group a device shows in for this user; devices shared with a user show in its first group. */
	String groupOf(JsonObject d, String of, String gf) {
		if (uid.equals(s(d, of))) return s(d, gf);
		JsonArray gs = a(o(db, "groups"), uid);
		return of.equals("owner") && !gs.isEmpty() && a(d, "shares").contains(new JsonPrimitive(uid)) ? gs.get(0).getAsString() : null;
	}

	JsonArray groupList(String of, String gf) {
		JsonArray out = new JsonArray();
		for (JsonElement g : a(o(db, "groups"), uid)) {
			int n = 0, on = 0;
			for (JsonObject d : list(devices))
				if (g.getAsString().equals(groupOf(d, of, gf))) {
					n++;
					on += online(d) ? 1 : 0;
				}
			out.add(put(new JsonObject(), "jname", g.getAsString(), "dnum", n, "online_num", on));
		}
		return out;
	}

	/** The devices of group gname; with pagenum, one page as {devs, num}. */
	JsonObject devList(String of, String gf) {
		JsonArray out = new JsonArray();
		for (JsonObject d : list(devices)) if (q("gname").equals(groupOf(d, of, gf))) out.add(device(d, of, gf));
		return ok("data", p.containsKey("pagenum") ? put(new JsonObject(), "devs", page(out), "num", out.size()) : out);
	}

	/** POST adds gname, PUT renames ogname to gname, DELETE removes gname (its devices go to the first group). */
	Object group(String of, String gf) {
		if (power() == 2) throw new Fail(LIMITED);
		JsonArray gs = am(om(db, "groups"), uid);
		JsonPrimitive g = new JsonPrimitive(q("gname")), gone = new JsonPrimitive(m.equals("PUT") ? q("ogname") : q("gname"));
		if (q("gname").isEmpty() || !m.equals("DELETE") && gs.contains(g)) throw new Fail(q("gname").isEmpty() ? PARAM : EXISTS);
		if (m.equals("POST")) {
			gs.add(g);
			return ok();
		}
		if (!gs.contains(gone) || m.equals("DELETE") && gs.size() == 1) throw new Fail(LIMITED);
		gs.remove(gone);
		if (m.equals("PUT")) gs.add(g);
		for (JsonObject d : list(devices))
			if (uid.equals(s(d, of)) && gone.getAsString().equals(s(d, gf))) d.addProperty(gf, m.equals("PUT") ? q("gname") : gs.get(0).getAsString());
		return ok();
	}

	/** Moves did (one, or several joined by commas) into group gname. */
	void move(String of, String gf) {
		if (power() == 2) throw new Fail(LIMITED);
		if (!a(o(db, "groups"), uid).contains(new JsonPrimitive(q("gname")))) throw new Fail(PARAM);
		for (String id : ids(q("did"))) {
			JsonObject d = dev(id.trim());
			if (d == null || !uid.equals(s(d, of))) throw new Fail(UNBOUND);
			d.addProperty(gf, q("gname"));
		}
	}

	/** util/Device. */
	JsonObject device(JsonObject d, String of, String gf) {
		Object[] at = pos(d);
		return put(new JsonObject(), "jname", groupOf(d, of, gf), "dname", s(d, "dname"), "did", s(d, "did"), "imei", imei(d), "sta", online(d) ? "1" : "0",
				"pname", s(d, "model"), "model", s(d, "model"), "mdl", s(d, "mdl"), "pnum", s(d, "mdl"), "vtime", s(d, "expire"), "utime", s(d, "expire"),
				"atime", s(d, "bound"), "ptime", s(d, "made"), "protocol", s(d, "protocol"), "pic", s(d, "pic", "0"), "platform", s(d, "platform", "gps"),
				"son", s(d, "owner"), "pay", s(d, "owner").isEmpty() ? "unsale" : "sale", "speed", at == null ? 0 : at[2], "end", expired(d) ? 1 : 0, "has_data", a(d, "track").isEmpty() ? 0 : 1,
				"pcode", uid.equals(s(d, "owner")) || uid.equals(s(d, "dealer")), "deviceInfo", info(d), "expireDay", expireDay(d));
	}

	/** util/DeviceInfo. */
	JsonObject info(JsonObject d) {
		Object[] at = pos(d);
		return put(new JsonObject(), "jname", s(d, "group"), "dname", s(d, "dname"), "imei", imei(d), "sta", online(d) ? "1" : "0", "status", online(d) ? "1" : "0",
				"speed", "" + (at == null ? 0 : at[2]), "pname", s(d, "model"), "logon", s(d, "bound"), "registered", s(d, "bound"), "valid", s(d, "expire"),
				"lang", s(d, "lang", "en"), "tz", s(d, "tz", "0"), "mpn", s(d, "sim"), "sim", s(d, "sim"), "rmk", "", "car", "", "man", "", "carnum", "",
				"pay", 1, "act", 1, "dtype", (int) num(s(d, "dtype", "0")), "ver", i(d, "cmd_v", 0), "mval", o(d, "mval"));
	}

	/** util/Monitor: the position now from the replayed track, the latest sensor values. */
	JsonObject monitor(JsonObject d) {
		Object[] at = pos(d);
		JsonObject o = put(new JsonObject(), "did", s(d, "did"), "dname", s(d, "dname"), "cmnt", share(d), "sta", online(d) ? "1" : "0", "pic", s(d, "pic", "0"),
				"end", expired(d) ? "1" : "0", "lasttime", now().format(F), "accesstime", now().format(F), "mdl", s(d, "mdl"), "dtype", s(d, "dtype", "0"),
				"pcode", uid.equals(s(d, "owner")) || uid.equals(s(d, "dealer")) ? "31" : "1", "bat", s(d, "bat", "90"), "isExtBat", "0", "hmac", s(d, "hmac", "0"),
				"gps", "8", "cmd_v", i(d, "cmd_v", 0));
		if (at != null)
			put(coords(o, (double) at[0], (double) at[1]), "datetime", ((LocalDateTime) at[4]).format(F), "state", "G", "speed", "" + 10 * (int) at[2],
					"degree", "" + at[3], "acc", (int) at[2] > 0 ? "1" : "0");
		List<At> rs = daily(a(d, "sensor"), now().minusDays(1).format(F), now().format(F));
		if (!rs.isEmpty()) {
			JsonObject r = rs.get(rs.size() - 1).r;
			put(o, "temperature", s(r, "temperature"), "tmp1", s(r, "tmp1"), "humidity", s(r, "humidity"));
		}
		return o;
	}

	/** util/Monitor cmnt, read by AppDevManage: "6" owner and "3" dealer may share the device, "1" may not. */
	String share(JsonObject d) {
		return uid.equals(s(d, "owner")) ? "6" : uid.equals(s(d, "dealer")) ? "3" : "1";
	}

	/** {lat, lng, speed, direction, fix time} now, or null without a track. */
	static Object[] pos(JsonObject d) {
		JsonArray tr = a(d, "track");
		int n = tr.size(), k = -1;
		if (n == 0) return null;
		LocalDateTime now = now();
		LocalDate day = now.toLocalDate();
		for (int j = 0; j < n; j++) if (!day.atTime(tod(tr, j)).isAfter(now)) k = j;
		LocalDateTime t0 = k < 0 ? day.minusDays(1).atTime(tod(tr, n - 1)) : day.atTime(tod(tr, k));
		JsonObject p0 = tr.get(k < 0 ? n - 1 : k).getAsJsonObject(), p1 = tr.get((k + 1) % n).getAsJsonObject();
		double lat = num(s(p0, "lat")), lng = num(s(p0, "lng"));
		if (n == 1) return new Object[]{lat, lng, 0, i(p0, "drct", 0), t0};
		LocalDateTime t1 = k == n - 1 ? day.plusDays(1).atTime(tod(tr, 0)) : day.atTime(tod(tr, k + 1));
		double f = (double) Duration.between(t0, now).getSeconds() / Math.max(1, Duration.between(t0, t1).getSeconds());
		return new Object[]{lat + f * (num(s(p1, "lat")) - lat), lng + f * (num(s(p1, "lng")) - lng), i(p0, "spd", 0), i(p0, "drct", 0), now.withNano(0)};
	}

	/** Online: a fix in the last 10 minutes. */
	static boolean online(JsonObject d) {
		Object[] at = pos(d);
		return at != null && Duration.between((LocalDateTime) at[4], now()).toMinutes() < 10;
	}

	/** is_expire of the sold-device filter: 1 expired, 2 not expired, 3 ends within 30 days. */
	static boolean expiring(JsonObject d, String code) {
		if (code.equals("1")) return expired(d);
		return !expired(d) && (code.equals("2") || s(d, "expire").compareTo(now().toLocalDate().plusDays(30).toString()) <= 0);
	}

	/** The days left when the service ends within 30 days (the app then reminds the user), else 0. */
	static int expireDay(JsonObject d) {
		long left = ChronoUnit.DAYS.between(now().toLocalDate(), LocalDate.parse(s(d, "expire")));
		return left > 0 && left <= 30 ? (int) left : 0;
	}

	static boolean expired(JsonObject d) {
		return s(d, "expire").compareTo(now().toLocalDate().toString()) < 0;
	}

	/** Records with a time of day "t", laid on every day from st to et (UTC; at most 62 days) and not after now. */
	static List<At> daily(JsonArray recs, String st, String et) {
		LocalDateTime to = time(et, now()), from = time(st, to.minusDays(1));
		if (to.isAfter(now())) to = now();
		if (from.isBefore(to.minusDays(62))) from = to.minusDays(62);
		List<At> out = new ArrayList<>();
		for (LocalDate day = from.toLocalDate(); !day.isAfter(to.toLocalDate()); day = day.plusDays(1))
			for (int j = 0; j < recs.size(); j++) {
				LocalDateTime t = day.atTime(tod(recs, j));
				if (!t.isBefore(from) && !t.isAfter(to)) out.add(new At(recs.get(j).getAsJsonObject(), t));
			}
		out.sort((x, y) -> x.t.compareTo(y.t));
		return out;
	}

	/** The data file's coordinates (gcj-02) as g*, and as Baidu's bd-09 (the published conversion) as b*. */
	static JsonObject coords(JsonObject o, double lat, double lng) {
		double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * Math.PI * 3000 / 180);
		double th = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * Math.PI * 3000 / 180);
		String bl = f6(z * Math.sin(th) + 0.006), bg = f6(z * Math.cos(th) + 0.0065), gl = f6(lat), gg = f6(lng);
		return put(o, "blat", bl, "blng", bg, "glat", gl, "glng", gg, "b_lat", bl, "b_lng", bg, "g_lat", gl, "g_lng", gg);
	}

	// ---- Look-ups and checks ----
	JsonObject account(String id) {
		for (JsonObject a : list(accounts)) if (s(a, "uid").equalsIgnoreCase(id)) return a;
		return null;
	}

	JsonObject known(String id) {
		JsonObject a = account(id);
		if (a == null) throw new Fail(NO_USER);
		return a;
	}

	/** One of the dealer's sub-users. */
	JsonObject sub(String id) {
		JsonObject a = known(id);
		if (!uid.equals(s(a, "parent"))) throw new Fail(NO_USER);
		return a;
	}

	int owned(String id) {
		return (int) list(devices).stream().filter(d -> id.equals(s(d, "owner"))).count();
	}

	JsonObject dev(String id) {
		for (JsonObject d : list(devices)) if (s(d, "did").equals(id) || imei(d).equals(id)) return d;
		return null;
	}

	boolean sees(JsonObject d) {
		return uid.equals(s(d, "owner")) || uid.equals(s(d, "dealer")) || a(d, "shares").contains(new JsonPrimitive(uid));
	}

	/** A device the user may look at (owner, dealer or shared with), else 56000. */
	JsonObject mine(String did) {
		JsonObject d = dev(did);
		if (d == null || !sees(d)) throw new Fail(UNBOUND);
		return d;
	}

	/** A device the user may change: owner or dealer, not the demo account. */
	JsonObject own(String did) {
		JsonObject d = mine(did);
		if (power() == 2 || !uid.equals(s(d, "owner")) && !uid.equals(s(d, "dealer"))) throw new Fail(LIMITED);
		return d;
	}

	int power() {
		return i(u, "power", 1);
	}

	String q(String k) {
		return p.getOrDefault(k, "");
	}

	/** A new 4-digit code for key ("img": drawn; "sms:<phone or uid>"), logged in place of sending it. */
	String code(String key) {
		String c = String.format("%04d", RND.nextInt(10000));
		codes.put(key, c);
		System.out.println("[code] " + key + " = " + c);
		return c;
	}

	boolean check(String key, String v) {
		return v.equals(codes.get(key));
	}

	/** The app package the update offers: this server holds no build of the app, so a zip that says so. */
	static byte[] pack(String version) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(out)) {
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("Stand-in for the app package " + version + ": the server replacement holds no build of the app.\n").getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static byte[] image(String text) {
		BufferedImage img = new BufferedImage(100, 40, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 100, 40);
		g.setColor(Color.DARK_GRAY);
		g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 24));
		g.drawString(text, 18, 28);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	// ---- Small JSON and time helpers ----
	static LocalDateTime now() {
		return LocalDateTime.now(ZoneOffset.UTC).plus(TrackerServer.ahead);
	}

	static LocalDateTime time(String s, LocalDateTime def) {
		if (s.length() < 10) return def;
		return s.length() == 10 ? LocalDate.parse(s).atStartOfDay() : LocalDateTime.parse(s.replace('T', ' ').substring(0, 19), F);
	}

	/** A date as the app's pickers write it: y-M-d, not zero-padded. */
	static LocalDate day(String s) {
		return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("yyyy-M-d"));
	}

	static LocalTime tod(JsonArray recs, int j) {
		return LocalTime.parse(s(recs.get(j).getAsJsonObject(), "t"));
	}

	/** A value sent as text: JSON (its quotes may come escaped as \"), else the text itself. */
	static JsonElement parse(String v) {
		try {
			return JsonParser.parseString(v.replace("\\\"", "\""));
		} catch (RuntimeException e) {
			return new JsonPrimitive(v);
		}
	}

	static String id(int len) {
		StringBuilder b = new StringBuilder();
		while (b.length() < len) b.append(Integer.toHexString(RND.nextInt(16)));
		return b.toString();
	}

	static String imei(JsonObject d) {
		return s(d, "imei", s(d, "did"));
	}

	static String f6(double v) {
		return String.format(Locale.ROOT, "%.6f", v);
	}

	static double num(String v) {
		try {
			return Double.parseDouble(v);
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static String s(JsonObject o, String k) {
		return s(o, k, "");
	}

	static String s(JsonObject o, String k, String def) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? def : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static int i(JsonObject o, String k, int def) {
		return o.has(k) ? (int) num(s(o, k)) : def;
	}

	static JsonObject o(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonObject() ? o.getAsJsonObject(k) : new JsonObject();
	}

	static JsonObject om(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonObject()) o.add(k, new JsonObject());
		return o.getAsJsonObject(k);
	}

	static JsonArray a(JsonObject o, String k) {
		return o.has(k) && o.get(k).isJsonArray() ? o.getAsJsonArray(k) : new JsonArray();
	}

	static JsonArray am(JsonObject o, String k) {
		if (!o.has(k) || !o.get(k).isJsonArray()) o.add(k, new JsonArray());
		return o.getAsJsonArray(k);
	}

	static List<JsonObject> list(JsonArray a) {
		List<JsonObject> out = new ArrayList<>();
		a.forEach(e -> out.add(e.getAsJsonObject()));
		return out;
	}

	static JsonObject put(JsonObject o, Object... kv) {
		for (int k = 0; k < kv.length; k += 2) o.add((String) kv[k], kv[k + 1] instanceof JsonElement e ? e : G.toJsonTree(kv[k + 1]));
		return o;
	}

	static JsonObject ok(Object... kv) {
		return put(put(new JsonObject(), "errorcode", 0), kv);
	}

	static JsonObject err(int code) {
		return put(new JsonObject(), "errorcode", code);
	}
}

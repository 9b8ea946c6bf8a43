// Stand-in for the game's server at /monsterwidgetsrv/, used because the real service can't be had here.
// Keeps pets and messages in memory and works out fights from the pets' stats.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {
	private final HttpServer server;
	private final Map<String, JSONObject> pets = new HashMap<String, JSONObject>();
	private final Map<String, List<JSONObject>> messages = new HashMap<String, List<JSONObject>>();

	private GameServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/monsterwidgetsrv/", this::serve);
	}

	public static GameServer start(int port) throws IOException {
		GameServer gs = new GameServer(port);
		gs.server.start();
		return gs;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/monsterwidgetsrv/";
	}

	public void stop() {
		server.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> f = new HashMap<String, String>();
		if("POST".equals(ex.getRequestMethod())) {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for(String pair : body.split("&")) {
				if(pair.isEmpty()) continue;
				int i = pair.indexOf('=');
				String name = i < 0 ? pair : pair.substring(0, i);
				String value = i < 0 ? "" : pair.substring(i + 1);
				f.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		String answer;
		try {
			answer = answer(f);
		} catch (JSONException | NumberFormatException e) {
			answer = "{\"error\":\"bad request\"}";
		}
		byte[] out = answer.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private synchronized String answer(Map<String, String> f) throws JSONException {
		String myId = f.get("myId");
		if(myId != null && f.containsKey("friends") && f.containsKey("petData")) {
			pets.put(myId, new JSONObject(f.get("petData")));
			JSONArray data = new JSONArray();
			for(String id : f.get("friends").split(",")) {
				if(!id.isEmpty() && pets.containsKey(id)) {
					data.put(new JSONObject().put("uid", id).put("type", pets.get(id).getString("type")));
				}
			}
			return new JSONObject().put("data", data).toString();
		}
		if(myId != null && "1".equals(f.get("getMessages"))) {
			List<JSONObject> mine = messages.remove(myId);
			return new JSONObject().put("messages", new JSONArray(mine == null ? new ArrayList<JSONObject>() : mine)).toString();
		}
		String to = f.get("to");
		if(myId != null && to != null && f.containsKey("putMessage")) {
			for(String id : new String[] {to, myId}) {
				if(!pets.containsKey(id)) {
					return new JSONObject().put("error", "unknown player " + id).toString();
				}
			}
			JSONObject fight = fight(myId, to);
			JSONObject message = new JSONObject(fight.toString()).put("from", myId).put("time", "" + System.currentTimeMillis());
			messages.computeIfAbsent(to, k -> new ArrayList<JSONObject>()).add(message);
			return fight.toString();
		}
		return new JSONObject().put("error", "unknown request").toString();
	}

	private JSONObject fight(String myId, String to) throws JSONException {
		String[] ids = {myId, to};
		int[] hp = new int[2], att = new int[2], def = new int[2], dex = new int[2];
		JSONArray datas = new JSONArray();
		for(int i = 0; i < 2; i++) {
			JSONObject pet = pets.get(ids[i]);
			hp[i] = Integer.parseInt(pet.getString("hp"));
			att[i] = Integer.parseInt(pet.getString("att"));
			def[i] = Integer.parseInt(pet.getString("def"));
			dex[i] = Integer.parseInt(pet.getString("dex"));
			datas.put(new JSONObject().put("id", ids[i]).put("hp", "" + hp[i]));
		}
		JSONArray strikes = new JSONArray();
		int s = dex[1] > dex[0] ? 1 : 0;
		for(int n = 0; n < 100 && hp[0] > 0 && hp[1] > 0; n++, s = 1 - s) {
			int o = 1 - s;
			int damage = Math.max(1, att[s] - def[o] / 2);
			hp[o] = Math.max(0, hp[o] - damage);
			strikes.put(new JSONObject().put("attacker", ids[s]).put("damage", "" + damage).put("newhp", "" + hp[o]));
		}
		return new JSONObject().put("datas", datas).put("fight", strikes);
	}
}

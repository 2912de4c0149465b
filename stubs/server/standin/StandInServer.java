/*
 * Stand-in for the app's server, which can't be had here: a small HTTP server on this machine
 * that answers every endpoint the app posts to, from the data in stubs/server/data.json.
 * "de_" endpoints take and give plain JSON; "en_" endpoints read the form field en_key and answer
 * with the app's own SEED encryption (kisa). Saved reports are kept while the server runs.
 * Start it alone: see README.md.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalvitia.dit_abookn.kisa;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

    public static final String DATA_FILE = "stubs/server/data.json";
    public static final int PORT = 18080; // the port of the joburl setting

    private final JSONObject data;
    private final kisa cipher = new kisa();
    private HttpServer server;

    public StandInServer(JSONObject data) {
        this.data = data;
    }

    public static JSONObject loadData() throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(DATA_FILE)), StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws Exception {
        new StandInServer(loadData()).start();
        System.out.println("stand-in server on http://localhost:" + PORT + "/");
    }

    public void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String endpoint = exchange.getRequestURI().getPath().substring(1);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String reply;
        int status = 200;
        try {
            if (endpoint.startsWith("de_")) {
                reply = answer(endpoint, new JSONObject(field(body, "de_key", "{}"))).toString();
            } else if (endpoint.startsWith("en_")) {
                JSONObject request = new JSONObject(cipher.sdecrypt(field(body, "en_key", "")));
                reply = cipher.sencrypt(answer(endpoint, request).toString());
            } else {
                status = 404;
                reply = "";
            }
        } catch (Exception e) {
            status = 400;
            reply = String.valueOf(e.getMessage());
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String form, String name, String missing) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return missing;
    }

    private synchronized JSONObject answer(String endpoint, JSONObject request) throws JSONException {
        switch (endpoint) {
            case "de_p_dit_story_list": {
                JSONArray list = new JSONArray();
                JSONArray postings = data.getJSONArray("postings");
                for (int i = 0; i < postings.length(); i++) {
                    list.put(postings.getJSONObject(i).getJSONObject("list"));
                }
                return reply("Ok", new JSONObject().put("story_list", list));
            }
            case "de_p_dit_story_jobs": {
                if (user(request.optString("strValue")) == null) return reply("NoLogin", new JSONObject());
                JSONArray postings = data.getJSONArray("postings");
                for (int i = 0; i < postings.length(); i++) {
                    JSONObject posting = postings.getJSONObject(i);
                    if (posting.getJSONObject("list").getString("sf_num").equals(request.optString("longValue"))) {
                        JSONObject detail = new JSONObject();
                        for (String key : new String[]{"story", "jobs", "jobs2", "jobs3"}) {
                            detail.put(key, posting.getJSONObject(key));
                        }
                        return reply("Ok", detail);
                    }
                }
                return reply("NoData", new JSONObject());
            }
            case "en_p_login": {
                JSONObject user = user(request.optString("strValue"));
                if (user == null || !user.getString("password").equals(request.optString("strValue2"))) {
                    return reply("LoginFail", new JSONObject());
                }
                return reply("Ok", new JSONObject().put("name", user.getString("name")).put("gubun", user.get("gubun")));
            }
            default:
                break;
        }
        String id = request.has("STUDENT_NO") ? request.getString("STUDENT_NO") : request.optString("strValue");
        JSONObject student = data.getJSONObject("students").optJSONObject(id);
        if (student == null) return reply("NoLogin", new JSONObject());
        switch (endpoint) {
            case "en_p_bar":
            case "en_p_line":
            case "en_p_stacked":
            case "en_p_non":
                return reply("Ok", student.getJSONArray(endpoint.substring("en_p_".length())));
            case "en_p_radar": {
                JSONArray rows = student.getJSONArray("radar");
                return reply(rows.length() == 0 ? "NoData" : "Ok", rows);
            }
            case "en_p_find_dv_ditca_now_student_year":
                return reply("Ok", student.getJSONObject("now"));
            case "en_p_find_dv_ditca_student_year":
                return reply("Ok", student.getJSONArray("years"));
            case "en_p_find_ditca_report":
                return reply("Ok", student.getJSONArray("reports"));
            case "en_p_save_ditca_report": {
                JSONArray reports = student.getJSONArray("reports");
                for (int i = 0; i < reports.length(); i++) {
                    JSONObject old = reports.getJSONObject(i);
                    if (old.getString("STUDENT_YEAR").equals(request.getString("STUDENT_YEAR"))
                            && old.getString("SMT_CD").equals(request.getString("SMT_CD"))) {
                        reports.remove(i);
                        break;
                    }
                }
                reports.put(new JSONObject()
                        .put("STUDENT_NO", id)
                        .put("STUDENT_YEAR", request.getString("STUDENT_YEAR"))
                        .put("SMT_CD", request.getString("SMT_CD"))
                        .put("REPORT", request.getString("REPORT"))
                        .put("UPD_MEMBER_NO", id)
                        .put("UPD_DT", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
                return reply("Ok", reports);
            }
            default:
                return reply("NoEndpoint", new JSONObject());
        }
    }

    private JSONObject user(String id) throws JSONException {
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getString("id").equals(id)) return users.getJSONObject(i);
        }
        return null;
    }

    private static JSONObject reply(String xmsg, Object result) throws JSONException {
        return new JSONObject().put("base", new JSONObject().put("xmsg", xmsg)).put("result", result);
    }
}

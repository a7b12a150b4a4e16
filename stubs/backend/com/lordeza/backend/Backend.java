// Backend stand-in: the app's REST backend cannot be had here, so this answers the calls of
// ../shared/api.md on this machine, from data seeded by stubs/backend/data.json and changed in memory.
package com.lordeza.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {

    public static final int PORT = 8089;
    private static final String MOBILE = "/api/";
    private static final String UPLOAD = "/upload/";
    private static final String SERVER_KEY = "backend.stand-in.server";

    private final HttpServer server;
    private final JSONObject data;
    /** token -> "citoyen:username" or "elu:code_elu" */
    private final Map<String, String> tokens = new HashMap<>();
    /** device id -> the user it was registered for at login */
    private final Map<String, String> mobiles = new HashMap<>();
    /** path below /upload/ -> the file's bytes */
    private final Map<String, byte[]> files = new HashMap<>();

    /** Starts a stand-in on PORT with fresh data, stopping one left running in this JVM. */
    public static synchronized Backend start() throws IOException, JSONException {
        Object old = System.getProperties().get(SERVER_KEY);
        if (old instanceof HttpServer)
            ((HttpServer) old).stop(0);
        Backend backend = new Backend(new File("stubs/backend"));
        System.getProperties().put(SERVER_KEY, backend.server);
        return backend;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Backend stand-in on http://localhost:" + PORT + MOBILE);
    }

    private Backend(File dir) throws IOException, JSONException {
        // All data lives in memory, read from data.json at each start. Changes made by calls are
        // never written back to the file.
        data = new JSONObject(new String(Files.readAllBytes(new File(dir, "data.json").toPath()), StandardCharsets.UTF_8));
        byte[] photo = Files.readAllBytes(new File(dir, "upload/profil.png").toPath());
        files.put("profil.png", photo);
        files.put("citoyen/profil.png", photo);
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith(UPLOAD)) {
                byte[] file = files.get(path.substring(UPLOAD.length()));
                send(exchange, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            Map<String, String> query = decode(exchange.getRequestURI().getRawQuery());
            Map<String, String> form = decode(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String user = tokens.get(exchange.getRequestHeaders().getFirst("authorization"));
            Object results = path.startsWith(MOBILE) ? answer(path.substring(MOBILE.length()), query, form, user) : null;
            JSONObject body = new JSONObject();
            body.put("status", results != null);
            body.put("results", results == null ? JSONObject.NULL : results);
            send(exchange, 200, body.toString().getBytes(StandardCharsets.UTF_8));
        } catch (HttpError e) {
            send(exchange, e.code, "{\"status\":false}".getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, new byte[0]);
        }
    }

    /** Answers one call; null means status false. */
    private Object answer(String call, Map<String, String> query, Map<String, String> form, String user) throws Exception {
        switch (call) {
            case "Citoyen/login":
                return loginCitoyen(find("citoyens", "username", form.get("username"), "password", form.get("password")), form);
            case "Citoyen/facebook":
                return loginFacebook(form);
            case "Elu/login":
                return loginElu(form);
            case "Security/deleteMobile":
                mobiles.remove(form.get("mobile_id"));
                return new JSONObject();
            case "Citoyen/notifications":
            case "Elu/notifications":
                return user == null ? null : notifications(user);
            case "Cemi/param":
                return new JSONObject().put("type_elu", data.getJSONArray("type_elu")).put("regions", data.getJSONArray("regions"));
            case "Cemi/theme":
                return data.getJSONArray("themes");
            case "Elu/searchName":
                return searchName(query.get("flname"));
            case "Elu/search":
                return search(query);
            case "Elu/mondatHistory":
                return eluHistory(query.get("elu_id"), "mandats");
            case "Elu/voteHistory":
                return eluHistory(query.get("elu_id"), "votes");
            case "Elu/lastAnswers":
                return lastAnswers(limit(query));
            case "Elu/questionAnswers":
                return questions("code_elu", query.get("elu_id"), true, false);
            case "Citoyen/questionAnswers":
                return isCitoyen(user) ? questions("citoyen", id(user), false, false) : null;
            case "Citoyen/createQuestion":
                return isCitoyen(user) ? createQuestion(id(user), form) : null;
            case "Citoyen/edit":
                return isCitoyen(user) ? edit(id(user), form) : null;
            case "Citoyen/changePassword":
                return isCitoyen(user) ? changePassword(id(user), form) : null;
            case "Elu/createReponse":
                return user != null && user.startsWith("elu:") ? createReponse(id(user), form) : null;
            case "cemi/question":
                return question(query.get("id"));
            case "Elu/top":
                return top(limit(query));
            case "Elu/pendingQuestions":
                return user != null && user.startsWith("elu:") ? questions("code_elu", id(user), true, true) : null;
            case "Cemi/contact":
                return contact(form);
            default:
                throw new HttpError(404);
        }
    }

    // ---- sessions

    private JSONObject session(String user, Map<String, String> form, JSONObject profile) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        String reg_id = form.get("reg_id");
        if (reg_id != null && reg_id.length() > 0)
            mobiles.put(reg_id, user);
        return new JSONObject().put("token", token).put("refrech_token", UUID.randomUUID().toString()).put("user", profile);
    }

    private JSONObject loginCitoyen(JSONObject citoyen, Map<String, String> form) throws JSONException {
        if (citoyen == null)
            return null;
        JSONObject user = copy(citoyen, "first_name", "last_name", "username", "phone", "email", "image_profile");
        return session("citoyen:" + citoyen.getString("username"), form, user);
    }

    private JSONObject loginFacebook(Map<String, String> form) throws JSONException {
        String id_facebook = form.get("id_facebook");
        if (id_facebook == null || id_facebook.length() == 0)
            return null;
        JSONObject citoyen = find("citoyens", "id_facebook", id_facebook);
        if (citoyen == null) {
            citoyen = new JSONObject().put("username", "fb" + id_facebook).put("password", "")
                    .put("first_name", form.get("first_name")).put("last_name", form.get("last_name"))
                    .put("email", form.get("email")).put("phone", "").put("image_profile", "profil.png").put("id_facebook", id_facebook);
            data.getJSONArray("citoyens").put(citoyen);
        }
        return loginCitoyen(citoyen, form);
    }

    private JSONObject loginElu(Map<String, String> form) throws JSONException {
        JSONObject elu = find("elus", "username", form.get("username"), "password", form.get("password"));
        if (elu == null)
            return null;
        JSONObject user = copy(elu, "email", "phone", "fichier_resize", "code_elu")
                .put("first_name", elu.getString("prenom")).put("last_name", elu.getString("nom"));
        return session("elu:" + elu.getString("code_elu"), form, user);
    }

    private JSONObject edit(String username, Map<String, String> form) throws JSONException {
        JSONObject citoyen = find("citoyens", "username", username);
        for (String key : new String[]{"email", "phone", "first_name", "last_name"})
            if (form.containsKey(key))
                citoyen.put(key, form.get(key));
        return new JSONObject();
    }

    private JSONObject changePassword(String username, Map<String, String> form) throws JSONException {
        JSONObject citoyen = find("citoyens", "username", username);
        if (!citoyen.getString("password").equals(form.get("old_password")))
            throw new HttpError(400);
        String password = form.get("password");
        if (password == null || password.length() == 0 || !password.equals(form.get("password_confirmation")))
            return null;
        citoyen.put("password", password);
        return new JSONObject();
    }

    // ---- élus

    private JSONArray searchName(String flname) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray elus = data.getJSONArray("elus");
        String key = flname == null ? "" : flname.toLowerCase();
        for (int i = 0; i < elus.length(); i++) {
            JSONObject elu = elus.getJSONObject(i);
            if ((elu.getString("prenom") + " " + elu.getString("nom")).toLowerCase().contains(key))
                results.put(eluDetail(elu));
        }
        return results;
    }

    private JSONArray search(Map<String, String> query) throws JSONException {
        String[][] filters = {{"localite_id", "code_delegation"}, {"region_id", "code_region"}, {"elu_id", "code_elu"},
                {"code_postal", "code_postal"}, {"type_elu_id", "code_type_elu"}};
        JSONArray results = new JSONArray();
        JSONArray elus = data.getJSONArray("elus");
        for (int i = 0; i < elus.length(); i++) {
            JSONObject elu = elus.getJSONObject(i);
            boolean match = true;
            for (String[] filter : filters) {
                String value = query.get(filter[0]);
                if (value != null && value.length() > 0 && !value.equals(elu.getString(filter[1])))
                    match = false;
            }
            if (match)
                results.put(eluDetail(elu));
        }
        return results;
    }

    private JSONArray eluHistory(String code_elu, String key) throws JSONException {
        JSONObject elu = find("elus", "code_elu", code_elu);
        return elu == null ? null : elu.getJSONArray(key);
    }

    private JSONArray top(int limit) throws JSONException {
        List<JSONObject> rows = new ArrayList<>();
        JSONArray elus = data.getJSONArray("elus");
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < elus.length(); i++) {
            JSONObject elu = elus.getJSONObject(i);
            int nb_question = 0, nb_reponse = 0;
            for (int q = 0; q < questions.length(); q++) {
                JSONObject question = questions.getJSONObject(q);
                if (question.getString("code_elu").equals(elu.getString("code_elu"))) {
                    nb_question++;
                    nb_reponse += question.getJSONArray("reponses").length();
                }
            }
            rows.add(new JSONObject().put("elu_detail", eluDetail(elu)).put("nb_question", String.valueOf(nb_question)).put("nb_reponse", String.valueOf(nb_reponse)));
        }
        rows.sort((a, b) -> Integer.parseInt(b.optString("nb_reponse")) - Integer.parseInt(a.optString("nb_reponse")));
        return new JSONArray(rows.subList(0, Math.min(limit, rows.size())));
    }

    /** The élu as the client reads it: without login data, with region_titre and first/last name. */
    private JSONObject eluDetail(JSONObject elu) throws JSONException {
        JSONObject detail = new JSONObject(elu.toString());
        for (String key : new String[]{"username", "password", "email", "phone", "mandats", "votes"})
            detail.remove(key);
        JSONObject region = find("regions", "code_region", elu.getString("code_region"));
        detail.put("region_titre", region == null ? "" : region.getString("region_titre"));
        detail.put("first_name", elu.getString("prenom"));
        detail.put("last_name", elu.getString("nom"));
        return detail;
    }

    // ---- questions and answers

    private JSONArray questions(String key, String value, boolean withAsker, boolean pendingOnly) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            if (question.getString(key).equals(value) && (!pendingOnly || question.getJSONArray("reponses").length() == 0))
                results.put(questionRecord(question, withAsker, pendingOnly));
        }
        return results;
    }

    private JSONObject question(String code_question) throws JSONException {
        JSONObject question = find("questions", "code_question", code_question);
        return question == null ? null : questionRecord(question, true, false);
    }

    /** The asker's name and photo go with it when he chose to show them, or always for his élu's pending list. */
    private JSONObject questionRecord(JSONObject question, boolean withAsker, boolean asker_always) throws JSONException {
        JSONObject record = copy(question, "code_question", "question", "date_question", "code_theme", "type", "file");
        record.put("reponses", question.getJSONArray("reponses"));
        record.put("elu_detail", eluDetail(find("elus", "code_elu", question.getString("code_elu"))));
        if (withAsker && (asker_always || question.getString("afficher").equals("1"))) {
            JSONObject citoyen = find("citoyens", "username", question.getString("citoyen"));
            record.put("nom", citoyen.getString("last_name")).put("prenom", citoyen.getString("first_name")).put("image_profile", citoyen.getString("image_profile"));
        }
        return record;
    }

    private JSONArray lastAnswers(int limit) throws JSONException {
        List<JSONObject> answers = new ArrayList<>();
        JSONArray questions = data.getJSONArray("questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONObject question = questions.getJSONObject(i);
            JSONArray reponses = question.getJSONArray("reponses");
            for (int r = 0; r < reponses.length(); r++) {
                answers.add(copy(reponses.getJSONObject(r), "reponse", "date", "type", "file")
                        .put("code_question", question.getString("code_question"))
                        .put("elu_detail", eluDetail(find("elus", "code_elu", question.getString("code_elu")))));
            }
        }
        answers.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        return new JSONArray(answers.subList(0, Math.min(limit, answers.size())));
    }

    private JSONObject createQuestion(String username, Map<String, String> form) throws JSONException {
        String text = form.get("question");
        JSONObject elu = find("elus", "code_elu", form.get("code_elu"));
        if (text == null || text.length() == 0 || elu == null || find("themes", "code_type_question", form.get("code_theme")) == null)
            return null;
        JSONArray questions = data.getJSONArray("questions");
        String code_question = String.valueOf(questions.length() + 1);
        questions.put(new JSONObject().put("code_question", code_question).put("question", text).put("date_question", now())
                .put("code_theme", form.get("code_theme")).put("code_elu", elu.getString("code_elu")).put("citoyen", username)
                .put("afficher", "1".equals(form.get("afficher")) ? "1" : "0").put("type", form.getOrDefault("type", "0"))
                .put("file", form.getOrDefault("file", "")).put("reponses", new JSONArray()));
        JSONObject citoyen = find("citoyens", "username", username);
        notify("elu:" + elu.getString("code_elu"), citoyen.getString("first_name") + " " + citoyen.getString("last_name") + " vous a posé une question", code_question, elu.getString("code_elu"));
        return new JSONObject().put("code_question", code_question);
    }

    private JSONObject createReponse(String code_elu, Map<String, String> form) throws JSONException {
        JSONObject question = find("questions", "code_question", form.get("code_question"));
        if (question == null || !question.getString("code_elu").equals(code_elu))
            return null;
        String type = form.getOrDefault("type", "0");
        String file = "";
        String content = form.getOrDefault("file", "");
        if (content.length() > 0) {
            boolean video = "4".equals(form.get("destination_file"));
            file = "reponse_" + question.getString("code_question") + "_" + UUID.randomUUID() + (video ? ".mp4" : ".3gp");
            files.put((video ? "video/" : "audio/") + file, Base64.getMimeDecoder().decode(content));
        }
        question.getJSONArray("reponses").put(new JSONObject().put("date", now()).put("reponse", form.getOrDefault("reponse", "")).put("type", type).put("file", file));
        JSONObject elu = find("elus", "code_elu", code_elu);
        notify("citoyen:" + question.getString("citoyen"), elu.getString("prenom") + " " + elu.getString("nom") + " a répondu à votre question", question.getString("code_question"), code_elu);
        return new JSONObject().put("type", type).put("file", file);
    }

    // ---- notifications and contact

    private void notify(String to, String message, String id_question, String code_elu) throws JSONException {
        // Only records the notification for later notifications calls. No push message goes out to
        // the devices kept in mobiles.
        data.getJSONArray("notifications").put(new JSONObject().put("to", to).put("state", "0").put("date", now())
                .put("message", message).put("id_question", id_question).put("code_elu", code_elu));
    }

    private JSONArray notifications(String user) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("notifications");
        for (int i = 0; i < all.length(); i++) {
            JSONObject notification = all.getJSONObject(i);
            if (notification.getString("to").equals(user))
                list.add(copy(notification, "state", "date", "message", "id_question", "code_elu"));
        }
        Collections.reverse(list);
        return new JSONArray(list);
    }

    private JSONObject contact(Map<String, String> form) throws JSONException {
        String email = form.get("email");
        if (form.get("nom") == null || form.get("message") == null || email == null || !email.contains("@"))
            return null;
        if (!data.has("contacts"))
            data.put("contacts", new JSONArray());
        data.getJSONArray("contacts").put(new JSONObject().put("nom", form.get("nom")).put("email", email).put("message", form.get("message")).put("date", now()));
        return new JSONObject();
    }

    // ---- helpers

    private boolean isCitoyen(String user) {
        return user != null && user.startsWith("citoyen:");
    }

    private String id(String user) {
        return user.substring(user.indexOf(':') + 1);
    }

    /** The first record of a list whose fields hold the given values (key, value, key, value ...). */
    private JSONObject find(String list, String... keyValues) throws JSONException {
        JSONArray array = data.getJSONArray(list);
        for (int i = 0; i < array.length(); i++) {
            JSONObject record = array.getJSONObject(i);
            boolean match = true;
            for (int k = 0; k < keyValues.length; k += 2)
                match &= keyValues[k + 1] != null && keyValues[k + 1].equals(record.optString(keyValues[k], null));
            if (match)
                return record;
        }
        return null;
    }

    private static JSONObject copy(JSONObject from, String... keys) throws JSONException {
        JSONObject to = new JSONObject();
        for (String key : keys)
            to.put(key, from.get(key));
        return to;
    }

    private static int limit(Map<String, String> query) {
        try {
            return Integer.parseInt(query.get("limit"));
        } catch (Exception e) {
            return Integer.MAX_VALUE;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static Map<String, String> decode(String encoded) throws IOException {
        Map<String, String> values = new HashMap<>();
        if (encoded == null || encoded.isEmpty())
            return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", body.length > 0 && body[0] == '{' ? "application/json; charset=utf-8" : "application/octet-stream");
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code) {
            this.code = code;
        }
    }
}

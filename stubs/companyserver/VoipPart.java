// Stand-in for the company server, which can't be had (see README): the VoIP server (server.md section 8.3).
package companyserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VoIP server at {@code voipServerUrl} (= sysUrl + "voip"): plain HTTP, any 2xx is success.
 * An account is a member's phone number with the app's suffix ("_w"). {@code login} and
 * {@code register} take a company member's account; {@code duration} answers the remaining
 * minutes (section "voip" per account, else its default); {@code call} and {@code meeting} need a
 * logged-in account and are kept in the call log (section "voipCalls").
 */
public class VoipPart implements Part {

    private State state;
    private final Set<String> loggedIn = ConcurrentHashMap.newKeySet();

    @Override
    public void register(CompanyServer server) {
        state = server.state;
        server.route("voip/", this::answer);
    }

    /** The phone number of an account: the text before the suffix. */
    private static String number(String account) {
        int suffix = account.indexOf('_');
        return suffix < 0 ? account : account.substring(0, suffix);
    }

    private static Answer text(int status, String text) {
        return Answer.bytes(status, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private Answer answer(Call call) {
        String account = call.field("account");
        if (!state.registered(number(account))) {
            return text(403, "unknown account");
        }
        String action = call.path.substring("voip/".length());
        synchronized (state) {
            JSONObject row = state.find("voipAccounts", "account", account);
            switch (action) {
                case "login":
                    loggedIn.add(account);
                    return text(200, "ok");
                case "register":
                    if (row == null) {
                        row = new JSONObject(true);
                        row.put("account", account);
                        row.put("minutes", state.object("voip").getIntValue("minutes"));
                        state.section("voipAccounts").add(row);
                    }
                    return text(200, "ok");
                case "duration":
                    return text(200, String.valueOf(row != null ? row.getIntValue("minutes")
                            : state.object("voip").getIntValue("minutes")));
                case "call":
                case "meeting":
                    if (!loggedIn.contains(account)) {
                        return text(401, "not logged in");
                    }
                    String to = "call".equals(action) ? call.field("to") : call.field("members");
                    if (to.isEmpty()) {
                        return text(400, "no callee");
                    }
                    JSONObject entry = new JSONObject(true);
                    entry.put("type", action);
                    entry.put("account", account);
                    entry.put("to", to);
                    entry.put("name", call.field("name"));
                    entry.put("dept", call.field("dept"));
                    entry.put("time", System.currentTimeMillis());
                    state.section("voipCalls").add(entry);
                    return text(200, "ok");
                default:
                    return text(404, "no such path");
            }
        }
    }
}

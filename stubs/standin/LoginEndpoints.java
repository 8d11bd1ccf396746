// Stand-in for the sign-in services (account server, random names, real-name check), which cannot
// be had here. It registers accounts and logs them in, issues tokens and remembers them, so the
// game-server stand-in can answer for a token it issued (userForToken).
package standin;

import android.net.Uri;

import com.qihoo.gamecenter.sdk.login.plugin.register.realname.RealNameRegisterMainLayout;

import org.json.JSONObject;

import java.util.Map;
import java.util.regex.Pattern;

public final class LoginEndpoints {

    private static final Pattern ID_NUMBER = Pattern.compile("\\d{17}[\\dXx]");

    private LoginEndpoints() {
    }

    static void install(StandInServer server) {
        Uri auth = Uri.parse(RealNameRegisterMainLayout.AUTH_URL);
        server.endpoint(auth.getHost(), auth.getPath(), new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                return realName(request.params());
            }
        });
    }

    /**
     * The real-name check: qid 1000 asks whether the form is wanted (always, switch on); any other
     * qid submits a name and an ID number, 999 for a name with a well-formed 18-character ID.
     */
    private static String realName(Map<String, String> params) throws Exception {
        JSONObject ret = new JSONObject().put("switch", "1").put("prompt", "1");
        if ("1000".equals(params.get("qid"))) {
            ret.put("code", "").put("msg", "");
        } else {
            String name = params.get("name");
            String id = params.get("id");
            boolean ok = name != null && !name.trim().isEmpty() && id != null && ID_NUMBER.matcher(id).matches();
            ret.put("code", ok ? "999" : "4001").put("msg", ok ? "认证成功" : "身份证号格式不正确");
        }
        return new JSONObject().put("ret", ret).toString();
    }
}

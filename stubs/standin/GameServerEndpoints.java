// Stand-in for the game's own server: its account check (verifyAccount), which S360Function asks
// after a login. It answers for a token that the sign-in stand-in issued, with that account's id
// and name, and with an error code for any other token.
package standin;

import org.json.JSONObject;

final class GameServerEndpoints {

    static final String HOST = "203.0.113.10";

    private GameServerEndpoints() {
    }

    static void install(StandInServer server) {
        server.endpoint(HOST, "/S360/verifyAccount.aspx", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) throws Exception {
                LoginEndpoints.User user = LoginEndpoints.userForToken(request.params().get("token"));
                if (user == null) {
                    return new JSONObject().put("code", "4010201").put("msg", "token无效").toString();
                }
                return new JSONObject().put("code", "0").put("id", user.qid).put("name", user.name)
                        .put("avatar", "").toString();
            }
        });
    }
}

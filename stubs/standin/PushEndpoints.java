// Stand-in for the push server, which cannot be had here: it holds the messages that the run gives
// for an app and hands them to the push worker (PushSdkWorker) that asks for that app, each once.
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushEndpoints {

    private static final Map<String, List<String>> sMessages = new HashMap<String, List<String>>();

    static void install(StandInServer server) {
        synchronized (sMessages) {
            sMessages.clear();
        }
        // the worker's pull: {"errno":0,"messages":[...]} with every message not yet handed out
        server.endpoint("push.example", "/pull", new StandInServer.Endpoint() {
            @Override
            public String handle(StandInServer.Request request) {
                String appId = request.params().get("appid");
                StringBuilder answer = new StringBuilder("{\"errno\":0,\"messages\":[");
                synchronized (sMessages) {
                    List<String> messages = sMessages.remove(appId);
                    for (int i = 0; messages != null && i < messages.size(); i++) {
                        answer.append(i == 0 ? "" : ",").append(messages.get(i));
                    }
                }
                return answer.append("]}").toString();
            }
        });
        // a script gives one message for the app its URL names (pull?appid=...), handed out once
        server.store("push.example", "/pull", new StandInServer.Store() {
            @Override
            public void give(StandInServer.Request url, String content) {
                PushEndpoints.give(url.params().get("appid"), content);
            }
        });
    }

    /** Gives one message (a JSON object in the push worker's form) for the app. */
    public static void give(String appId, String messageJson) {
        synchronized (sMessages) {
            List<String> messages = sMessages.get(appId);
            if (messages == null) {
                messages = new ArrayList<String>();
                sMessages.put(appId, messages);
            }
            messages.add(messageJson);
        }
    }

    /** How many messages wait for the app. */
    public static int waiting(String appId) {
        synchronized (sMessages) {
            List<String> messages = sMessages.get(appId);
            return messages == null ? 0 : messages.size();
        }
    }
}

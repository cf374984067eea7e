// Stand-in for the video host (apps.videohost.example), which can't be had here: its device API
// over HTTPS on 127.0.0.1:443, keyed by -Djavax.net.ssl.keyStore.
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.net.InetSocketAddress;
import java.util.StringJoiner;
import java.util.UUID;
import javax.net.ssl.SSLContext;

public class VideoHost {

    static final String[][] VIDEOS = {{"vT6xeP1TR3o", "3:05"}, {"k9Lp2sQwZ1A", "4:20"},
            {"Yb3cN8mHd0E", "2:47"}, {"q7WfJ5tKx2U", "5:12"}};

    public static HttpsServer start() throws Exception {
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/video/kids/device_api.php", exchange -> {
            String query = "&" + exchange.getRequestURI().getQuery() + "&";
            String response = null;
            if (query.contains("&cmd=new_device&")) {
                response = "{\"token\":\"" + UUID.randomUUID() + "\"}";
            } else if (query.contains("&cmd=suggested_videos&")) {
                StringJoiner videos = new StringJoiner(",", "{\"videos\":[", "]}");
                for (String[] video : VIDEOS) {
                    if (!query.contains("&info=" + video[0] + "&")) {
                        videos.add(String.format("{\"video_id\":\"%s\",\"img\":\"https://i.ytimg.com/vi/%1$s/mqdefault.jpg\","
                                + "\"duration\":\"%s\"}", video[0], video[1]));
                    }
                }
                response = videos.toString();
            }
            byte[] body = ("{\"response\":" + response + "}").getBytes();
            exchange.sendResponseHeaders(response == null ? 400 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start();
    }
}

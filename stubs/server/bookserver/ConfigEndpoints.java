// Stand-in for the book server (test source): the app configuration endpoints.
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** server_mode and server_check: answered from state.config (tests may change it). */
final class ConfigEndpoints {

    private ConfigEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // reading-mode and ad switches, all int
        server.route("server_mode", (req, user) -> {
            ServerState.ServerMode m = st.config.server_mode;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("mode", m.mode);
            d.put("splash", m.splash);
            d.put("chapter_video", m.chapter_video);
            d.put("video_count", m.video_count);
            d.put("chapter_after", m.chapter_after);
            d.put("video_content", m.video_content);
            d.put("chapter_bottom", m.chapter_bottom);
            return Reply.ok(d);
        });

        // ad type, festival skin, the splash image with the page it opens, the person centre's images and
        // the home's pop-up; images as absolute URLs on this server
        server.route("server_check", (req, user) -> {
            ServerState.ServerCheck c = st.config.server_check;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("ad_type", c.ad_type);
            d.put("splashscreen", req.url(c.splashscreen));
            d.put("splashscreen_url", req.url(c.splashscreen_url));
            d.put("is_festival", c.is_festival);
            c.images.forEach((name, path) -> d.put(name, req.url(path)));
            if (c.activities != null) {
                Map<String, Object> pop = new LinkedHashMap<>();
                pop.put("image", req.url(c.activities.image));
                pop.put("url", c.activities.url);
                pop.put("payment_url", c.activities.payment_url);
                d.put("activities", pop);
            }
            return Reply.ok(d);
        });
    }
}

// Stand-in for the book server (test source): login, the current user, logout.
package bookserver;

import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.Map;

/** channel_login, getUserBean, user_logout, and the user JSON the app's UserBean reads. */
public final class UserEndpoints {

    private UserEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // device login: the device id is the "sn" header; a new device gets a new account
        server.route("channel_login", (req, user) -> {
            String sn = req.header("sn");
            if (sn == null || sn.trim().isEmpty()) {
                return Reply.fail("缺少设备号");
            }
            ServerState.User u = st.userBySn(sn.trim());
            if (u == null) {
                u = st.newUser(sn.trim());
            }
            String token = st.newToken(u);
            req.setResponseHeader("token", token);
            Map<String, Object> d = userJson(st, req, u);
            d.put("token", token);
            return Reply.ok("登录成功", d);
        });

        // the logged-in user
        server.userRoute("getUserBean", (req, user) -> Reply.ok(userJson(st, req, user)));

        // logout: the token stops working
        server.userRoute("user_logout", (req, user) -> {
            user.token = null;
            return Reply.ok("退出成功", null);
        });
    }

    /** The user as the app's UserBean reads it; counts and flags are computed from the state. */
    public static Map<String, Object> userJson(ServerState st, Req req, ServerState.User u) {
        LocalDate today = st.today();
        long now = System.currentTimeMillis() / 1000;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("user_id", u.user_id);
        d.put("user_nickname", u.user_nickname);
        d.put("user_oldnickname", u.user_oldnickname);
        d.put("user_avatar", req.url(u.user_avatar));
        d.put("user_gender", u.user_gender);
        d.put("user_birthday", u.user_birthday);
        d.put("user_qq", u.user_qq);
        d.put("user_mobile", u.user_mobile);
        d.put("user_mobile_is_bind", isEmpty(u.user_mobile) ? 0 : 1);
        d.put("user_real_point", u.user_real_point);
        d.put("user_false_point", u.user_false_point);
        d.put("monthly_ticket", u.monthly_ticket);
        boolean vip = u.monthly_type != 0 && u.end_time > now;
        d.put("monthly_type", vip ? u.monthly_type : 0);
        d.put("end_time", vip ? u.end_time : 0L);
        d.put("user_vip_class", u.user_vip_class);
        d.put("is_author", u.is_author);
        d.put("has_role", u.has_role);
        d.put("user_sign", u.user_sign);
        d.put("sign_notice", u.sign_notice);
        int follow = 0;
        for (Integer id : u.follows) {
            if (id != null && st.userById(id) != null) follow++;
        }
        int fans = 0;
        for (ServerState.User o : st.users) {
            if (o != u && o.follows.contains(u.user_id)) fans++;
        }
        d.put("user_follow", follow);
        d.put("user_fans", fans);
        SocialEndpoints.userCounts(st, u, d);
        boolean signedToday = u.signin_days.contains(today.toString());
        d.put("issign", signedToday ? 1 : 0);
        int days = 0;
        for (LocalDate day = signedToday ? today : today.minusDays(1);
             u.signin_days.contains(day.toString()); day = day.minusDays(1)) {
            days++;
        }
        d.put("continuous_signin_days", days);
        int total = 0;
        for (Integer s : u.read_seconds.values()) {
            total += s == null ? 0 : s;
        }
        Integer todaySeconds = u.read_seconds.get(today.toString());
        d.put("total_duration", total);
        d.put("today_duration", todaySeconds == null ? 0 : todaySeconds);
        // profile completeness: avatar, nickname, gender, birthday, mobile, 20 each
        int percent = (isEmpty(u.user_avatar) ? 0 : 20) + (isEmpty(u.user_nickname) ? 0 : 20)
                + (u.user_gender == 0 ? 0 : 20) + (u.user_birthday == 0 ? 0 : 20)
                + (isEmpty(u.user_mobile) ? 0 : 20);
        d.put("info_percent", percent);
        return d;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }
}

// Stand-in for the book server (test source): sign-in, the task list and the task screenshot upload.
package bookserver;

import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * user_signInfo, user_sign, user_signNotice, task_lists, uploadfile_create and
 * voiceduser_completeCommentTask. A sign-in streak goes in weeks of seven days: the n-th day of a
 * week earns sign_rewards[n] 花瓣 (user_false_point), the seventh is the gift day.
 */
final class TaskEndpoints {

    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(?:; filename=\"([^\"]*)\")?");

    private TaskEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // the streak, the rewards and the seven days of the streak's current week
        server.userRoute("user_signInfo", (req, user) -> {
            LocalDate today = st.today();
            int before = streak(user, today.minusDays(1));
            LocalDate first = today.minusDays(before % 7);
            List<Map<String, Object>> days = new ArrayList<>();
            int unsigned = 0;
            for (int i = 0; i < 7; i++) {
                LocalDate day = first.plusDays(i);
                boolean signed = user.signin_days.contains(day.toString());
                unsigned += signed ? 0 : 1;
                Map<String, Object> d = new LinkedHashMap<>();
                d.put("day", day.getMonthValue() + "." + day.getDayOfMonth());
                d.put("is_today", day.equals(today) ? 1 : 0);
                d.put("is_sign", signed ? 1 : 0);
                d.put("is_reward", i == 6 ? 1 : 0);
                d.put("reward_num", reward(st, i));
                days.add(d);
            }
            int total = 0;
            for (String day : user.signin_days) {
                total += reward(st, streak(user, LocalDate.parse(day).minusDays(1)) % 7);
            }
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("continuous_signin_days", before + (user.signin_days.contains(today.toString()) ? 1 : 0));
            d.put("get_reward_days", unsigned);
            d.put("total_reward_num", total);
            d.put("today_reward_num", reward(st, before % 7));
            d.put("list", days);
            return Reply.ok(d);
        });

        // signs in for today once, paying the day's reward
        server.userRoute("user_sign", (req, user) -> {
            LocalDate today = st.today();
            if (user.signin_days.contains(today.toString())) {
                return Reply.ever("今日已签到,明天再来吧");
            }
            int reward = reward(st, streak(user, today.minusDays(1)) % 7);
            user.signin_days.add(today.toString());
            user.user_false_point += reward;
            return Reply.ok("签到成功，获得" + reward + "花瓣", null);
        });

        // the sign-in reminder, 1 on 0 off (user_sign is the server's copy the app reads back)
        server.userRoute("user_signNotice", (req, user) -> {
            int notice = req.intParam("sign_notice", -1);
            if (notice != 0 && notice != 1) {
                return Reply.fail("参数错误");
            }
            user.sign_notice = notice;
            user.user_sign = notice;
            return Reply.ok("设置成功", null);
        });

        // today's and this week's tasks with the user's progress; the answer is not wrapped in data
        server.userRoute("task_lists", (req, user) -> Reply.ok(null).with("status", "success")
                .with("today_task_list", tasks(st, user, 0))
                .with("current_week_task_list", tasks(st, user, 1)));

        // a task screenshot (type 1 市场好评, 2 分享作品) in the multipart field named by "field"
        server.userRoute("uploadfile_create", (req, user) -> {
            int type = req.intParam("type", 0);
            if (type != 1 && type != 2) {
                return Reply.fail("参数错误");
            }
            StringBuilder filename = new StringBuilder();
            byte[] bytes = filePart(req, req.param("field", "imgfile"), filename);
            if (bytes == null || bytes.length == 0) {
                return Reply.fail("请选择图片");
            }
            int dot = filename.lastIndexOf(".");
            ServerState.Upload u = new ServerState.Upload();
            u.name = "upload" + (st.uploads.size() + 1)
                    + (dot < 0 ? "" : filename.substring(dot).replaceAll("[^A-Za-z0-9.]", ""));
            u.user_id = user.user_id;
            u.type = type;
            u.day = st.today().toString();
            u.bytes = bytes;
            st.uploads.add(u);
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("src", req.url("file/" + u.name));
            return Reply.ok("上传成功", d);
        });

        // the 市场好评 task is done once its screenshot is uploaded
        server.userRoute("voiceduser_completeCommentTask", (req, user) -> {
            for (ServerState.Upload u : st.uploads) {
                if (u.user_id == user.user_id && u.type == 1) return Reply.ok(null);
            }
            return Reply.fail("请先上传截图");
        });
    }

    private static int reward(ServerState st, int dayOfWeek) {
        return dayOfWeek < st.sign_rewards.size() ? st.sign_rewards.get(dayOfWeek) : 0;
    }

    /** Days signed in a row, ending with day. */
    private static int streak(ServerState.User u, LocalDate day) {
        int n = 0;
        while (u.signin_days.contains(day.minusDays(n).toString())) n++;
        return n;
    }

    /** The tasks of a period (0 today, 1 this week from Monday), as FineTaskBean reads them. */
    private static List<Map<String, Object>> tasks(ServerState st, ServerState.User u, int period) {
        LocalDate today = st.today();
        LocalDate from = period == 0 ? today : today.with(DayOfWeek.MONDAY);
        List<Map<String, Object>> out = new ArrayList<>();
        for (ServerState.Task t : st.tasks) {
            if (t.period != period) continue;
            int done = 0;
            for (LocalDate day = from; !day.isAfter(today); day = day.plusDays(1)) {
                String d = day.toString();
                if ("sign".equals(t.kind) && u.signin_days.contains(d)) done++;
                Integer seconds = u.read_seconds.get(d);
                if ("read".equals(t.kind) && seconds != null) done += seconds;
                for (ServerState.Upload up : st.uploads) {
                    if (up.user_id == u.user_id && d.equals(up.day)
                            && up.type == ("comment".equals(t.kind) ? 1 : "share".equals(t.kind) ? 2 : 0)) done++;
                }
            }
            if ("read".equals(t.kind)) done /= 60;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", String.valueOf(t.id));
            m.put("title", t.title);
            m.put("normal_reward", String.valueOf(t.normal_reward));
            m.put("vip_reward", String.valueOf(t.vip_reward));
            m.put("limit_num", String.valueOf(t.limit_num));
            m.put("is_first", String.valueOf(t.is_first));
            m.put("classify_id", t.kind);
            m.put("complete_num", Math.min(done, t.limit_num));
            m.put("is_complete", done >= t.limit_num ? 1 : 0);
            out.add(m);
        }
        return out;
    }

    /** The bytes of a multipart/form-data field (its filename into filename), or null. */
    static byte[] filePart(Req req, String field, StringBuilder filename) {
        String type = req.contentType == null ? "" : req.contentType;
        int at = type.indexOf("boundary=");
        if (at < 0) return null;
        String boundary = "--" + type.substring(at + 9).split(";")[0].replace("\"", "").trim();
        // ISO-8859-1 keeps one char per byte, so the file's bytes come back unchanged
        String body = new String(req.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || part.length() < end + 6) continue;
            Matcher m = PART_NAME.matcher(part.substring(0, end));
            if (!m.find() || !field.equals(m.group(1))) continue;
            filename.append(m.group(2) == null ? "" : m.group(2));
            // the part's data ends with the CRLF before the next boundary
            return part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }
}

// Stand-in for the book server (test source): the profile (sex, birthday, nickname, QQ, mobile, avatar) and the update check.
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** user_info, user_name, user_qq, user_mobile, user_avatar and app_Upate. */
final class ProfileEndpoints {

    private ProfileEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        // sex (1 男, 2 女) or birthday (unix seconds), whichever is sent
        server.userRoute("user_info", (req, user) -> {
            String gender = req.param("user_gender");
            String birthday = req.param("user_birthday");
            if (gender != null) {
                int g = req.intParam("user_gender", 0);
                if (g != 1 && g != 2) return Reply.fail("性别错误");
                user.user_gender = g;
            } else if (birthday != null) {
                long b = req.longParam("user_birthday", -1);
                if (b <= 0 || b > System.currentTimeMillis() / 1000) return Reply.fail("生日错误");
                user.user_birthday = b;
            } else {
                return Reply.fail("参数错误");
            }
            return Reply.ok("修改成功", null);
        });

        // the nickname may be changed once
        server.userRoute("user_name", (req, user) -> {
            String name = req.param("user_nickname", "").trim();
            if (name.isEmpty()) return Reply.fail("昵称不能为空");
            if (user.user_oldnickname != 0) return Reply.fail("昵称已经修改过");
            user.user_nickname = name;
            user.user_oldnickname = 1;
            return Reply.ok("修改成功", null);
        });

        server.userRoute("user_qq", (req, user) -> {
            String qq = req.param("user_qq", "").trim();
            if (!qq.matches("[1-9][0-9]{4,10}")) return Reply.fail("请输入正确的QQ号");
            user.user_qq = Long.parseLong(qq);
            return Reply.ok("修改成功", null);
        });

        // binds the mobile (no SMS code: that is the sign-in service); one account per number
        server.userRoute("user_mobile", (req, user) -> {
            String mobile = req.param("user_mobile", "").trim();
            if (!mobile.matches("1[3-9][0-9]{9}")) return Reply.fail("请输入正确的手机号");
            for (ServerState.User o : st.users) {
                if (o != user && mobile.equals(o.user_mobile)) return Reply.fail("该手机号已绑定其他账号");
            }
            user.user_mobile = mobile;
            return Reply.ok("绑定成功", null);
        });

        // the picture in the multipart field named by "field", kept and served at /file/NAME
        server.userRoute("user_avatar", (req, user) -> {
            StringBuilder filename = new StringBuilder();
            byte[] bytes = TaskEndpoints.filePart(req, req.param("field", "imgfile"), filename);
            if (bytes == null || bytes.length == 0) return Reply.fail("请选择图片");
            int dot = filename.lastIndexOf(".");
            ServerState.Upload u = new ServerState.Upload();
            u.name = "avatar" + (st.uploads.size() + 1)
                    + (dot < 0 ? "" : filename.substring(dot).replaceAll("[^A-Za-z0-9.]", ""));
            u.user_id = user.user_id;
            u.day = st.today().toString();
            u.bytes = bytes;
            st.uploads.add(u);
            user.user_avatar = "file/" + u.name;
            return Reply.ok("上传成功", req.url(user.user_avatar));
        });

        // the latest release; the app compares its version_code with its own
        server.route("app_Upate", (req, user) -> {
            ServerState.AppVersion v = st.app_version;
            Map<String, Object> d = new LinkedHashMap<>();
            d.put("version_code", v.version_code);
            d.put("version_name", v.version_name);
            d.put("url", req.url(v.url));
            d.put("content", v.content);
            return Reply.ok(d);
        });
    }
}

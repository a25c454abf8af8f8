// Stand-in for the book server (test source): one answer in the app's Base shape.
package bookserver;

import java.util.LinkedHashMap;
import java.util.Map;

/** One JSON answer: {"code":..,"message":"..","data":..} plus any extra top-level Base fields. */
public final class Reply {
    // codes as the app's ApiCodeEnum names them
    public static final int SUCCESS = 200;
    public static final int FAILURE = 201;
    public static final int EVER = 202;
    public static final int NOLOGIN = 401;

    public final int code;
    public final String message;
    public final Object data;
    /** extra top-level fields of Base (count, follow_status, unread_*_num, has_role ...) */
    public final Map<String, Object> extra = new LinkedHashMap<>();

    private Reply(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    public static Reply of(int code, String message, Object data) {
        return new Reply(code, message, data);
    }

    public static Reply ok(Object data) {
        return new Reply(SUCCESS, "成功", data);
    }

    public static Reply ok(String message, Object data) {
        return new Reply(SUCCESS, message, data);
    }

    public static Reply fail(String message) {
        return new Reply(FAILURE, message, null);
    }

    public static Reply ever(String message) {
        return new Reply(EVER, message, null);
    }

    public static Reply noLogin() {
        return new Reply(NOLOGIN, "请先登录", null);
    }

    /** Adds a top-level field next to code/message/data; returns this. */
    public Reply with(String key, Object value) {
        extra.put(key, value);
        return this;
    }
}

// Stand-in for the book server (test source): VIP and recharge orders, and the monthly package.
package bookserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * pay_appalipaymonthly, pay_wapwechatmonthly, pay_apphuaweimonthly (orders for a VIP plan),
 * pay_rechargelist and pay_appalipay (recharge amounts and their order), book_monthly. The server
 * only makes orders: paying them is the payment services' word, and their stand-ins answer unpaid,
 * so no order here changes a balance or a VIP end.
 */
public final class PayEndpoints {

    static final int PAGE_SIZE = 10;

    private PayEndpoints() {
    }

    static void register(BookServer server) {
        ServerState st = server.state();

        server.userRoute("pay_appalipaymonthly", (req, user) -> {
            ServerState.Order o = vipOrder(st, req, user, "alipay");
            return o == null ? Reply.fail("没有这个会员套餐") : Reply.ok(one("pay_str", payString(o)));
        });

        // WeChat pays on a web page of the order
        server.userRoute("pay_wapwechatmonthly", (req, user) -> {
            ServerState.Order o = vipOrder(st, req, user, "wechat");
            if (o == null) {
                return Reply.fail("没有这个会员套餐");
            }
            ServerState.Page p = new ServerState.Page();
            p.title = "微信支付";
            p.text = o.subject + "，" + o.money + "元，订单号 " + o.order_no;
            st.pages.put("wxpay" + o.order_no, p);
            return Reply.ok(one("pay_info", req.url("page/wxpay" + o.order_no)));
        });

        server.userRoute("pay_apphuaweimonthly", (req, user) -> {
            ServerState.Order o = vipOrder(st, req, user, "huawei");
            if (o == null) {
                return Reply.fail("没有这个会员套餐");
            }
            Map<String, Object> d = one("amount", o.money);
            d.put("order_no", o.order_no);
            d.put("private_key", "");
            return Reply.ok(d);
        });

        server.route("pay_rechargelist", (req, user) -> Reply.ok(st.recharge_amounts));

        server.userRoute("pay_appalipay", (req, user) -> {
            int money = req.intParam("money", 0);
            for (ServerState.RechargeAmount a : st.recharge_amounts) {
                if (a.money == money) {
                    ServerState.Order o = order(st, user, "alipay", "recharge_" + money,
                            a.point + "花贝", money + ".00");
                    return Reply.ok(one("pay_str", payString(o)));
                }
            }
            return Reply.fail("没有这个充值金额");
        });

        // the monthly books, a page at a time; page 1 also names the recommended ones (the banner)
        server.route("book_monthly", (req, user) -> {
            int page = req.intParam("page", 1);
            List<ServerState.Book> monthly = new ArrayList<>();
            List<Map<String, Object>> recommand = new ArrayList<>();
            for (ServerState.Book b : st.books) {
                if (b.monthly == 1) {
                    monthly.add(b);
                    if (b.recommend) recommand.add(monthlyBook(st, req, user, b));
                }
            }
            List<Map<String, Object>> data = new ArrayList<>();
            for (ServerState.Book b : Books.page(monthly, page, PAGE_SIZE)) {
                data.add(monthlyBook(st, req, user, b));
            }
            Map<String, Object> d = one("recommand", page <= 1 ? recommand : null);
            d.put("data", data);
            return Reply.ok(d);
        });
    }

    /** The book JSON; its book_url carries the book's page in "url", which the app opens. */
    private static Map<String, Object> monthlyBook(ServerState st, Req req, ServerState.User user, ServerState.Book b) {
        Map<String, Object> m = Books.bookJson(st, req, user, b);
        String page = req.url("page/book" + b.book_id);
        m.put("book_url", page + "?url=" + URLEncoder.encode(page, StandardCharsets.UTF_8));
        return m;
    }

    /** An order for the VIP plan named by product_id; null if the server sells no such plan. */
    private static ServerState.Order vipOrder(ServerState st, Req req, ServerState.User user, String method) {
        for (ServerState.VipProduct p : st.vip_products) {
            if (p.product_id.equals(req.param("product_id"))) {
                return order(st, user, method, p.product_id, p.name, p.price);
            }
        }
        return null;
    }

    private static ServerState.Order order(ServerState st, ServerState.User user, String method,
                                           String productId, String subject, String money) {
        ServerState.Order o = new ServerState.Order();
        o.time = System.currentTimeMillis() / 1000;
        o.order_no = o.time + String.format("%04d", st.orders.size() + 1);
        o.user_id = user.user_id;
        o.method = method;
        o.product_id = productId;
        o.subject = subject;
        o.money = money;
        st.orders.add(o);
        return o;
    }

    /** The order as the payment service reads it. */
    private static String payString(ServerState.Order o) {
        return "out_trade_no=" + o.order_no + "&total_amount=" + o.money + "&subject="
                + URLEncoder.encode(o.subject, StandardCharsets.UTF_8);
    }

    private static Map<String, Object> one(String key, Object value) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put(key, value);
        return d;
    }
}

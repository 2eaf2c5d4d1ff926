package backend;

import java.util.HashSet;
import java.util.Set;

/**
 * Plain stand-in of the outside payment service (WeChat pay), which can't be had here. Asked about
 * a trade (the order number), it answers unpaid ("NOTPAY"), as no payer can pay through it. A trade
 * counts as paid only after a payment notification for it reached /pay/weixin/notify, the address
 * where WeChat's server tells the merchant of a payment; nothing in the app or the backend sends
 * one.
 */
final class WxPay {
	private static final Set<String> paid = new HashSet<>();

	private WxPay() {
	}

	static void register() {
		Backend.route("/pay/weixin/notify", WxPay::notifyPaid);
	}

	/** The trade state of an order: "SUCCESS" once paid, else "NOTPAY". */
	static synchronized String query(String orderNo) {
		return paid.contains(orderNo) ? "SUCCESS" : "NOTPAY";
	}

	private static Object notifyPaid(Backend.Req req) {
		if (!"SUCCESS".equals(req.get("result_code")) || req.get("out_trade_no") == null)
			return "FAIL";
		synchronized (WxPay.class) {
			paid.add(req.get("out_trade_no"));
		}
		return "SUCCESS";
	}
}

/*
 * Builds an operation result from either a JSON reply or an XML stream. OK is true only when code
 * is 1. The JSON path sets 1 or 0 from type, while the XML path stores errorCode as sent. fromJSON
 * and fromJSONExObject share fromJSONObject, and the second also keeps one named field in object,
 * which getExMessage turns into text. Parsing never sets exCode; only callers do.
 */
package net.velsaro.app.bean;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import net.tortavia.app.AppException;
import net.velsaro.app.common.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 操作结果实体类
 * JSON 形式：{"type":"true"|"false","msg":"..."}，type 为 true 时 code 为 1
 * XML 形式：&lt;result&gt;&lt;errorCode/&gt;&lt;errorMessage/&gt;&lt;/result&gt;
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private int code;
	private String message;
	private Object object;// fromJSONExObject 取出的附加字段
	private int exCode;// 调用方附带的编号（如取消关注的用户ID）

	public boolean OK() {
		return code == 1;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public int getExCode() {
		return exCode;
	}

	public void setExCode(int exCode) {
		this.exCode = exCode;
	}

	/**
	 * fromJSONExObject 取出的附加字段，没有时为 null
	 */
	public Object getObject() {
		return object;
	}

	/**
	 * fromJSONExObject 取出的附加字段的文字（如新建问题的 id），没有时为 null
	 */
	public String getExMessage() {
		// opt returns JSONObject.NULL for an explicit JSON null. Mapping it to null keeps callers
		// from getting the text "null".
		return object == null || object == JSONObject.NULL ? null : String.valueOf(object);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 解析 {"type":...,"msg":...}；缺少 type 或不是 JSON 时抛出 AppException
	 */
	public static Result fromJSON(String json) throws AppException {
		try {
			return fromJSONObject(new JSONObject(json));
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/**
	 * 同 fromJSON，并取出名为 classname 的字段（对象或字符串）作为附加结果
	 */
	public static Result fromJSONExObject(String json, String classname)
			throws AppException {
		try {
			JSONObject jsonObject = new JSONObject(json);
			Result res = fromJSONObject(jsonObject);
			// opt returns null for a missing field, so getObject is null in that case.
			res.object = jsonObject.opt(classname);
			return res;
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	private static Result fromJSONObject(JSONObject jsonObject)
			throws JSONException {
		Result res = new Result();
		// type 可能是字符串 "true" 也可能是布尔值 true
		String type = jsonObject.getString("type");
		res.setCode("true".equals(type) ? 1 : 0);
		// A missing msg becomes the empty string.
		res.setMessage(jsonObject.optString("msg"));
		return res;
	}

	/**
	 * 解析 XML 结果，读完后关闭流
	 */
	public static Result parse(InputStream stream) throws IOException,
			AppException {
		Result res = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(stream, "UTF-8");
			int evtType = xmlParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlParser.getName();
				if (evtType == XmlPullParser.START_TAG) {
					// Each result start tag makes a new Result, so with several of them the last
					// one wins. Child tags seen before any result tag are ignored.
					if (tag.equalsIgnoreCase("result")) {
						res = new Result();
					} else if (res != null) {
						if (tag.equalsIgnoreCase("errorCode")) {
							// A non-numeric errorCode becomes -1, which OK treats as failure.
							res.setCode(StringUtils.toInt(xmlParser.nextText(), -1));
						} else if (tag.equalsIgnoreCase("errorMessage")) {
							res.setMessage(xmlParser.nextText().trim());
						}
					}
				}
				evtType = xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			// The stream is closed on every path, including a parse failure.
			stream.close();
		}
		// This is null when the document has no result tag.
		return res;
	}
}

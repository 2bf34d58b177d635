/*
 * Static string helpers for XMPP addresses: splitting a jid into local part, domain and resource,
 * escaping and unescaping node characters, and escaping XML. It also reads fields out of JSON
 * message bodies with fastjson and hex-encodes bytes. The methods share no state and do not call
 * each other, except isValidJid, which uses the three part getters, and isNotEmpty, which negates
 * isEmpty.
 */
package com.quadavia.im.xmpp.text;

import com.alibaba.fastjson.JSON;

public class JidUtils {

	/**
	 * Returns str itself when nothing needs escaping, and a StringBuilder otherwise. dirty is the
	 * start of the run not yet copied, so plain runs are appended in one call. Example: "a<b"
	 * becomes "a&lt;b".
	 */
	public static CharSequence escapeXml(String str) {
		if (str == null) {
			return null;
		}

		char[] chars = str.toCharArray();
		int length = chars.length;
		StringBuilder sb = new StringBuilder((int) (1.3 * length));
		int dirty = 0;
		for (int i = 0; i < length; i++) {
			char c = chars[i];
			String subst = null;
			switch (c) {
				case '<':
					subst = "&lt;";
					break;
				case '>':
					subst = "&gt;";
					break;
				case '\"':
					subst = "&quot;";
					break;
				case '\'':
					subst = "&apos;";
					break;
				case '&':
					subst = "&amp;";
					break;
			}
			if (subst != null) {
				if (i > dirty) {
					sb.append(chars, dirty, i - dirty);
				}
				sb.append(subst);
				dirty = i + 1;
			}
		}

		// dirty stays 0 only when no character matched, because every substitution sets it to at
		// least 1.
		if (dirty == 0) {
			return str;
		}
		else if (dirty <= length - 1) {
			// Copies the tail after the last substitution. When the last character was replaced,
			// dirty equals length and nothing remains.
			sb.append(chars, dirty, length - dirty);
		}
		return sb;
	}

	/**
	 * Each reserved character becomes a backslash and two hex digits of its code, and any
	 * whitespace becomes \20; for example, "a b@c" gives "a\20b\40c".
	 */
	public static String escapeJidNode(String node) {
		if (node == null) {
			return null;
		}
		StringBuilder buf = new StringBuilder(node.length() + 8);
		for (int i = 0, n = node.length(); i < n; i++) {
			char c = node.charAt(i);
			switch (c) {
				case '"':
					buf.append("\\22");
					break;
				case '&':
					buf.append("\\26");
					break;
				case '\'':
					buf.append("\\27");
					break;
				case '/':
					buf.append("\\2f");
					break;
				case ':':
					buf.append("\\3a");
					break;
				case '<':
					buf.append("\\3c");
					break;
				case '>':
					buf.append("\\3e");
					break;
				case '@':
					buf.append("\\40");
					break;
				case '\\':
					buf.append("\\5c");
					break;
				default: {
					if (Character.isWhitespace(c)) {
						buf.append("\\20");
					}
					else {
						buf.append(c);
					}
				}
			}
		}
		return buf.toString();
	}

	/**
	 * json must be non-null. A string without '{' is returned unchanged; otherwise it is parsed
	 * and its content field returned, which is null when absent.
	 */
	public static String getContentFromJson(String json) {
		if (!json.contains("{")) {
			return json;
		}
		return JSON.parseObject(json).getString("content");
	}

	/**
	 * Returns an empty string when there is no slash or it is at index 0; "room@conf/nick" gives
	 * "room@conf".
	 */
	public static String getBeforeSlash(String from) {
		int index = from.indexOf("/");
		if (index <= 0) {
			return "";
		}
		else {
			return from.substring(0, index);
		}
	}

	/**
	 * Splits at the first '@', unlike getLocalPart, which uses the last: "a@b@c" gives "a" here
	 * but "a@b" there.
	 */
	public static String getBeforeAt(String from) {
		int index = from.indexOf("@");
		if (index <= 0) {
			return "";
		}
		else {
			return from.substring(0, index);
		}
	}

	/**
	 * Unlike getResource, a slash at index 0 yields an empty string: "/x" gives "" here and "x"
	 * there.
	 */
	public static String getAfterSlash(String from) {
		int index = from.indexOf("/");
		if (index <= 0) {
			return "";
		}
		else {
			return from.substring(index + 1, from.length());
		}
	}

	public static String getUrlFromJson(String body) {
		return JSON.parseObject(body).getString("url");
	}

	/**
	 * 判断字符串是否为合法的jid
	 */
	public static boolean isValidJid(String jid) {
		// jid must be non-null, and all three parts must be non-empty: "u@d/r" passes, while "u@d"
		// fails for lack of a resource.
		return getLocalPart(jid).length() > 0 && getDomain(jid).length() > 0 && getResource(jid).length() > 0;
	}

	public static boolean hasAtSign(String jid) {
		// An '@' at index 0 counts as absent.
		return jid.indexOf("@") > 0;
	}

	/**
	 * Returns the XMPP address without the resource
	 */
	public static String getBareJid(String jid) {
		if (jid == null) {
			return null;
		}
		int slash = jid.indexOf("/");
		if (slash < 0) {
			return jid;
		}
		// "u@d/r" gives "u@d"; a leading slash gives an empty string.
		return (slash == 0) ? "" : jid.substring(0, slash);
	}

	/**
	 * 获取用户名
	 * @return 返回用户名
	 */
	public static String getLocalPart(String jid) {
		if (jid == null) {
			return null;
		}
		int atIndex = jid.lastIndexOf("@");
		return (atIndex <= 0) ? "" : jid.substring(0, atIndex);
	}

	/**
	 * 获取jid中的resource
	 */
	public static String getResource(String jid) {
		if (jid == null) {
			return null;
		}
		int slashIndex = jid.indexOf("/");
		// Uses the first slash, so "u@d/r/s" gives "r/s"; a trailing slash gives an empty string.
		return (slashIndex + 1 > jid.length() || slashIndex < 0) ? "" : jid.substring(slashIndex + 1);
	}

	public static String getDomain(String jid) {
		if (jid == null) {
			return null;
		}

		// With no '@', atIndex is -1 and the domain starts at index 0, so "d/r" gives "d". A slash
		// before the '@' is ignored: "a/b@c" gives "c".
		int atIndex = jid.lastIndexOf("@");
		if (atIndex + 1 > jid.length()) {
			return "";
		}
		else {
			int slashIndex = jid.indexOf("/");
			if (slashIndex > 0 && slashIndex > atIndex) {
				return jid.substring(atIndex + 1, slashIndex);
			}
			else {
				return jid.substring(atIndex + 1);
			}
		}
	}

	/**
	 * Reverses escapeJidNode. A backslash needs two more characters after it, and an unrecognised
	 * sequence is copied as is; "a\40b" gives "a@b". Any whitespace escaped as \20 comes back as a
	 * plain space.
	 */
	public static String unescapeJidNode(String jid) {
		if (jid == null) {
			return null;
		}
		char[] sequence = jid.toCharArray();
		StringBuilder sb = new StringBuilder(sequence.length);
		for (int i = 0, n = sequence.length; i < n; i++) {
			char c = jid.charAt(i);
			if (c == '\\' && i + 2 < n) {
				char c2 = sequence[i + 1];
				char c3 = sequence[i + 2];
				// a recognised escape consumes the two following characters
				if (c2 == '2') {
					if (c3 == '0') {
						sb.append(' ');
						i += 2;
						continue;
					}
					else if (c3 == '2') {
						sb.append('\"');
						i += 2;
						continue;
					}
					else if (c3 == 'f') {
						sb.append('/');
						i += 2;
						continue;
					}
					else if (c3 == '6') {
						sb.append('&');
						i += 2;
						continue;
					}
					else if (c3 == '7') {
						sb.append('\'');
						i += 2;
						continue;
					}
				}
				else if (c2 == '3') {
					if (c3 == 'a') {
						sb.append(':');
						i += 2;
						continue;
					}
					else if (c3 == 'c') {
						sb.append('<');
						i += 2;
						continue;
					}
					else if (c3 == 'e') {
						sb.append('>');
						i += 2;
						continue;
					}
				}
				else if (c2 == '4') {
					if (c3 == '0') {
						sb.append("@");
						i += 2;
						continue;
					}
				}
				else if (c2 == '5') {
					if (c3 == 'c') {
						sb.append("\\");
						i += 2;
						continue;
					}
				}
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String bytesToHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			// Masks the byte to 0..255 and pads values below 16 with a zero: 15 gives "0f", and -1
			// gives "ff".
			int i = b & 255;
			if (i < 16) {
				sb.append("0");
			}
			sb.append(Integer.toString(i, 16));
		}
		return sb.toString();
	}

	public static boolean isNotEmpty(CharSequence sequence) {
		return !isEmpty(sequence);
	}

	/**
	 * True for null or zero length only; whitespace counts as content.
	 */
	public static boolean isEmpty(CharSequence sequence) {
		return (sequence == null) || (sequence.length() == 0);
	}

	/**
	 * 创建图文消息的文字摘要
	 *
	 * @param body 图文内容
	 * @param type 图文消息类型
	 * @return 图文消息文字摘要
	 */
	public static String buildImageTextSummary(String body, int type) {
		// For type 80 the body is one JSON object; for any other type it is an array, and the
		// first element's title is used. A prefix ending in ": {" or ": [" is cut off two
		// characters past its start, so "Ann: {...}" parses from the brace.
		if (type == 80) {
			int trimStartThumb = body.indexOf(": {");
			if( trimStartThumb != -1 ) {
				body = body.substring(trimStartThumb + 2);
			}
			return "[图文]" + JSON.parseObject(body).getString("title");
		} else {
			int trimStartThumb = body.indexOf(": [");
			if( trimStartThumb != -1 ) {
				body = body.substring(trimStartThumb + 2);
			}
			return "[图文]" + JSON.parseArray(body).getJSONObject(0).getString("title");
		}
	}
}

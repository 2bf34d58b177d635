package com.quadavia.im.xmpp.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * JidUtils' rules for a chat address (user@host/resource) and a message body. The app itself
 * parses addresses with Smack's XmppStringUtils (CoreService); nothing calls JidUtils.
 */
public class JidUtilsTest {

    @Test
    public void aJidSplitsIntoUserHostAndResourceAndItsNodeEscapesBothWays() {
        String jid = "20001@localhost/android";
        assertEquals("20001", JidUtils.getLocalPart(jid));
        assertEquals("localhost", JidUtils.getDomain(jid));
        assertEquals("android", JidUtils.getResource(jid));
        assertEquals("20001@localhost", JidUtils.getBareJid(jid));
        assertTrue(JidUtils.isValidJid(jid));
        // A bare address has no resource, so it is not a valid full JID.
        assertFalse(JidUtils.isValidJid("20001@localhost"));
        assertEquals("localhost", JidUtils.getDomain("localhost/android"));

        assertEquals("a\\20b\\40c\\2fd", JidUtils.escapeJidNode("a b@c/d"));
        assertEquals("a b@c/d", JidUtils.unescapeJidNode("a\\20b\\40c\\2fd"));
        assertEquals("a&lt;b&amp;c", JidUtils.escapeXml("a<b&c").toString());

        // A body is either plain text or JSON whose "content" is the text.
        assertEquals("你好", JidUtils.getContentFromJson("你好"));
        assertEquals("你好", JidUtils.getContentFromJson("{\"type\":1,\"content\":\"你好\"}"));
        assertEquals("[图文]春季联谊", JidUtils.buildImageTextSummary("x: {\"title\":\"春季联谊\"}", 80));
        assertEquals("[图文]春季联谊", JidUtils.buildImageTextSummary("[{\"title\":\"春季联谊\"}]", 81));
    }
}

/*
 * Checks XmlHelper's XPath reads: string values come back trimmed, and a missing element gives the
 * default; integer reads also fall back to the default on empty or non-numeric text, and malformed
 * XML parses to null.
 */
package com.ralvalor.basecode.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.dom4j.Document;
import org.junit.Test;

/** XmlHelper as SysConfigDWR and DictCache read the system configuration. */
public class XmlHelperTest {

    @Test
    public void valuesByXPathFallBackToTheDefault() {
        Document doc = XmlHelper.getDoc("<root><jkxh> 440100 </jkxh><province/><use_dict_cache>0</use_dict_cache>"
                + "<bad>x1</bad></root>");
        assertEquals("440100", XmlHelper.getValue(doc, "/root/jkxh", ""));
        // An element that is present but empty yields its empty text, not the default.
        assertEquals("", XmlHelper.getValue(doc, "/root/province", "豫"));
        assertEquals("2", XmlHelper.getValue(doc, "/root/dzjc_lr_type", "2"));
        assertEquals(0, XmlHelper.getValue(doc, "/root/use_dict_cache", 1));
        assertEquals(1, XmlHelper.getValue(doc, "/root/none", 1));
        // Read as an integer, the same empty element gives the default instead.
        assertEquals(1, XmlHelper.getValue(doc, "/root/province", 1));
        assertEquals(7, XmlHelper.getValue(doc, "/root/bad", 7));

        assertNull(XmlHelper.getDoc("<root><a></root>"));
        assertEquals("d", XmlHelper.getValue(null, "/root/jkxh", "d"));
    }
}

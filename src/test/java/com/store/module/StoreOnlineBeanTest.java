/*
 * Checks how StoreOnlineBean.parse, given null as its second argument, resolves paths against a
 * rootUrl, splits '#'-separated lists, and passes fields and recommends from a module to its
 * children.
 */
package com.store.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StoreOnlineBeanTest {

    private static StoreOnlineBean parse(String json) throws Exception {
        return StoreOnlineBean.parse(new JSONObject(json), null);
    }

    @Test
    public void pathsResolveAgainstTheNearestRootUrl() throws Exception {
        StoreOnlineBean root = parse("{\"id\":\"r\",\"rootUrl\":\"http://h/s/\",\"icon\":\"i.png\",\"downurl\":\"http://o/x.zip\","
                + "\"jumpUrl\":\"j\",\"story\":\"url://st\",\"child\":[{\"id\":\"c\",\"banner\":\"b.png\"},"
                + "{\"id\":\"d\",\"rootUrl\":\"http://k\",\"banner\":\"b.png\"}]}");
        assertEquals("http://h/s/i.png", root.getIcon());
        assertEquals("http://o/x.zip", root.getDownUrl());
        assertEquals("j", root.getJumpUrl());
        assertEquals("url://http://h/s/st", root.getStory());
        assertEquals("", root.getBanner());
        assertEquals("http://h/s/b.png", root.getChildModules().get(0).getBanner());
        assertEquals("http://k/b.png", root.getChildModules().get(1).getBanner());
    }

    @Test
    public void previewsAndStickersSplitOnHash() throws Exception {
        StoreOnlineBean bean = parse("{\"rootUrl\":\"http://h/\",\"preview\":\"a#b\",\"stickerUrls\":\"x#y\"}");
        // Each '#' part is resolved alone, then the parts are joined again with '#'.
        assertEquals("http://h/a#http://h/b", bean.getPreview());
        assertEquals(Arrays.asList("http://h/x", "http://h/y"), bean.getStickerUrls());

        // Only separators: preview is kept as is, while stickerUrls drops the empty parts.
        StoreOnlineBean hashes = parse("{\"preview\":\"##\",\"stickerUrls\":\"##\"}");
        assertEquals("##", hashes.getPreview());
        assertEquals(0, hashes.getStickerUrls().size());

        // A missing field gives "" for preview but null for stickerUrls.
        StoreOnlineBean none = parse("{}");
        assertEquals("", none.getPreview());
        assertNull(none.getStickerUrls());
    }

    @Test
    public void childrenInheritAndRecommendsFollowChildOrder() throws Exception {
        StoreOnlineBean root = parse("{\"id\":\"r\",\"author\":\"A\",\"time\":\"t\",\"recommend\":[\"c2\",\"\",\"zz\",\"c1\"],"
                + "\"child\":[{\"id\":\"c1\"},5,{\"id\":\"c2\",\"author\":\"B\",\"cId\":\"x\"}]}");
        // The entry 5 is not an object, so it is skipped.
        assertEquals(2, root.getChildModules().size());
        StoreOnlineBean c1 = root.getChildModules().get(0);
        // c1 takes author and time from the root and the root's id as category; c2's own author
        // and cId win.
        assertEquals("A", c1.getAuthor());
        assertEquals("t", c1.getLastUpdate());
        assertEquals("r", c1.getCategoryId());
        assertEquals("B", root.getChildModules().get(1).getAuthor());
        assertEquals("x", root.getChildModules().get(1).getCategoryId());
        // Recommends follow child order, c1 before c2, and drop the blank id and "zz", which
        // matches no child.
        assertEquals("c1", root.getRecommends().get(0).getId());
        assertEquals("c2", root.getRecommends().get(1).getId());
        assertEquals(2, root.getRecommends().size());
        // Without a recommend field a child has null recommends and lock position -1.
        assertNull(c1.getRecommends());
        assertEquals(-1, c1.getLockPosition());
    }
}

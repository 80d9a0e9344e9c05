/*
 * Checks that GetParams and PostParams build their strings in insertion order, and that PostParams
 * collects only existing files, kept apart from the string.
 */
package com.obvadex.zhuanqian.net.params;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.io.File;

/** Request parameters as one string, in the order they were added. */
public class ParamsTest {
    @Test
    public void getAndPostParamStrings() throws Exception {
        GetParams get = new GetParams();
        // Nothing added gives an empty string.
        assertEquals("", get.toString());
        get.addParams("source", "check_update");
        get.addParams("version", "1.4.0");
        get.addParams("device_id", "abc");
        // Pairs are joined with "&" in insertion order, values as given.
        assertEquals("source=check_update&version=1.4.0&device_id=abc", get.toString());

        PostParams post = new PostParams();
        post.addParams("uid", "u1");
        post.addParams("channel", "qq");
        assertEquals("uid=u1&channel=qq", post.getString());
        assertFalse(post.isHasFile());
        File shot = File.createTempFile("shot", ".png");
        post.addFile("image", shot);
        // A file that does not exist is expected to be left out.
        post.addFile("missing", new File(shot.getParentFile(), "no-such-file.png"));
        assertTrue(post.isHasFile());
        assertEquals(1, post.getFormFile().inputStreamValueList.size());
        assertEquals(shot, post.getFormFile().inputStreamValueList.get("image"));
        // Files never appear in the parameter string.
        assertEquals("uid=u1&channel=qq", post.getString());
        shot.delete();
    }
}

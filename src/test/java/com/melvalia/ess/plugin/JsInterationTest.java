/*
 * Checks that JsInteration.back() gives an empty string before any login, and after
 * TestSupport.loggedIn saves a token, a value that EncryptUtils.aesDecrypt turns back into that
 * token.
 */
package com.melvalia.ess.plugin;

import static org.junit.Assert.assertEquals;

import com.melvalia.ess.TestSupport;
import com.melvalia.ess.util.EncryptUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JsInterationTest {

    @Test
    public void backGivesTheTokenTheLoginSavedOrEmpty() throws Exception {
        JsInteration js = new JsInteration(RuntimeEnvironment.getApplication());
        assertEquals("", js.back());
        TestSupport.loggedIn("00001234", "tok-1");
        assertEquals("tok-1", EncryptUtils.aesDecrypt(js.back()));
    }
}

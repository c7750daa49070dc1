package com.drarodor.cloud2;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
    @Test
    public void appName() {
        assertEquals("掌上医院", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}

package com.sellalin.elegant.coinalarm;

import static org.junit.Assert.assertNotNull;

import com.sellalin.elegant.coinalarm.Utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @Test
    public void onCreateSetsUpPreferencesAndRestClient() {
        assertNotNull(AppPreferences.getInstance());
        assertNotNull(Application.getRestService());
    }
}

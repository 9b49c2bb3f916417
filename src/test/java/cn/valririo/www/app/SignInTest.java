package cn.valririo.www.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import api.ApiConfig;
import app.printer.config.AppState;
import cn.valririo.www.android_phone_pos.activity.loginout.SignIn;
import settings.PosSettings;

/** The account and cashier of the settings file signed in, under the app's own checks. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static void start(String settings) throws IOException {
        File file = File.createTempFile("pos", ".properties");
        try (FileWriter out = new FileWriter(file)) {
            out.write(settings);
        }
        System.setProperty("pos.settings", file.getPath());
        PosSettings.load(ManagerApp.getInstance());
        SignIn.signIn();
    }

    @After
    public void tearDown() {
        System.clearProperty("pos.settings");
    }

    @Test
    public void cashierOfTheSettingsHoldsOnlyTheGrantedPermissions() throws IOException {
        start("account=s1\npassword=p\nuserId=7\ncashierUid=501\ncashierJobNumber=1001\ncashierAuths=11, 12\n");
        assertTrue(AppState.valririoAccount.isCorrect());
        assertEquals(501L, AppState.getCashierUid());
        assertTrue(AppState.hasAuth(12L));
        assertFalse(AppState.hasAuth(13L));
        assertEquals("s1", ApiConfig.commonParams.get("account"));
    }

    @Test
    public void accountWithoutPasswordSignsNoOneIn() throws IOException {
        start("account=s1\npassword=\ncashierJobNumber=1001\ncashierAuths=11\n");
        assertFalse(AppState.valririoAccount.isCorrect());
        assertNull(AppState.cashierData);
        assertFalse(AppState.hasAuth(11L));
    }
}

package com.weltania.android.platform;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.api.TheeOptions;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.provider.OperateProvider;
import com.weltania.android.Await;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.ActivityHolder;
import com.weltania.android.core.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class BR3387ChannelTest {
    ActivityController<Activity> controller;
    WeltaNiaChannel channel;
    /**
     * A copy-on-write list lets the listener add entries, possibly from another thread, while the
     * test thread streams over them.
     */
    final List<String> heard = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        Await.platform(new File("."));
        controller = Robolectric.buildActivity(Activity.class).setup();
        channel = ContextHolder.getChannel();
        channel.setListener((event, success, data) -> heard.add(event + ":" + success + ":" + data));
        channel.onInit(channel.getState());
    }

    @After
    public void tearDown() {
        TheeOperate.logout();
    }

    /**
     * Waits up to Await's 15 seconds, then returns the newest match; with ["init:true:null",
     * "init:false:x"], last("init") gives "init:false:x".
     */
    String last(String event) {
        Await.until(() -> heard.stream().anyMatch(h -> h.startsWith(event)));
        return heard.stream().filter(h -> h.startsWith(event)).reduce((a, b) -> b).get();
    }

    @Test
    public void initHandsTheGameIdAndActivityToTheProviderOrFailsWithoutOne() {
        assertEquals("init:true:null", last("init"));
        assertSame(controller.get(), OperateProvider.getInstance().gameActivity());
        // A second init whose options lack a game id reports through its own callback, with no
        // listener involved; the game id from setUp's init, 1001, must survive it.
        TheeOperate.init(controller.get(), new TheeOptions.Builder(controller.get()).build(), (s, c, m) -> heard.add("init:" + s + ":" + m));
        assertEquals("init:false:The options carry no game id", last("init"));
        assertEquals("1001", TheeOperate.getOptions().getGameId());
    }

    @Test
    public void loginGivesTheAccountAsUid() {
        channel.onLogin(false);
        String login = last("login");
        assertTrue(login, login.matches("login:true:u[0-9a-f]+"));
        assertTrue(TheeOperate.isLogin() && OperateProvider.getInstance().getToken() != null);
        assertEquals(login.substring(11), ImProvider.getUid());
    }

    @Test
    public void loginFailsWithAMessageWhenTheApiIsUnreachable() {
        // With the HTTP server closed, the login request cannot connect, and the failure message
        // must still be non-empty.
        PlatformStub.stop();
        channel.onLogin(false);
        assertTrue(last("login").matches("login:false:.+"));
        assertFalse(TheeOperate.isLogin());
    }

    @Test
    public void roleFieldsReachTheApiWithNullsAsEmpty() {
        WeltaNiaRole role = new WeltaNiaRole();
        role.roleName = "Hero";
        channel.onUpRole(channel.getState(), role);
        assertEquals("role:true:null", last("role"));
        assertEquals("Hero", PlatformStub.posts.get("role").get("role_name"));
        // roleGuild was never set, so a null field has to reach the API as an empty string.
        assertEquals("", PlatformStub.posts.get("role").get("role_guild"));
    }

    @Test
    public void paymentGoesToRechargeInUnitsAndIsUnpaid() {
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.productPrice = "600";
        pay.orderNum = "O-1";
        channel.onPayment(channel.getState(), pay);
        assertEquals("payment:false:order not paid", last("payment"));
        assertEquals("6.0", PlatformStub.posts.get("recharge").get("amount"));
        assertEquals("O-1", PlatformStub.posts.get("recharge").get("order_num"));
    }

    @Test
    public void logoutReachesTheGameThroughTheUserListener() {
        channel.onLogin(false);
        // Logout needs a finished login first; otherwise there would be no session for it to end.
        last("login");
        channel.onLogout(channel.getState());
        assertEquals("logout:true:null", last("logout"));
        assertFalse(TheeOperate.isLogin() || channel.getState().loggedIn);
        assertNull(ImProvider.getUid());
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        channel.onExit();
        // The negative button must report exit false; the positive button below reports true.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("exit:false:null", last("exit"));
        channel.onExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("exit:true:null", last("exit"));
    }

    @Test
    public void activityLifecycleReachesTheChannelHooks() {
        controller.pause().stop().destroy();
        ActivityHolder.onActivityResult(1, 2, null);
        ActivityHolder.onRequestPermissionsResult(3, new String[0], new int[0]);
        RuntimeEnvironment.getApplication().onConfigurationChanged(new Configuration());
        StringBuilder logged = new StringBuilder();
        // Every hook must have logged "on<Hook>...start..." under the WELTANIA tag; the lines are
        // joined first, so order does not matter.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WELTANIA")) logged.append(item.msg);
        for (String hook : new String[]{"ActivityCreated", "ActivityStarted", "ActivityResumed", "ActivityPaused", "ActivityStopped",
                "ActivityDestroyed", "ActivityResult", "RequestPermissionsResult", "Configuration"}) {
            assertTrue(hook, logged.toString().contains("on" + hook + "...start..."));
        }
    }
}

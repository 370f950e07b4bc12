package com.weltania.android.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.mivaria.operate.api.TheeOperate;
import com.mivaria.operate.provider.OperateProvider;
import com.weltania.android.Await;
import com.weltania.android.bean.WeltaNiaPay;
import com.weltania.android.bean.WeltaNiaRole;
import com.weltania.android.core.ContextHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.PlatformStub;

@RunWith(RobolectricTestRunner.class)
public class BR3387ChannelTest {
    ActivityController<Activity> controller;
    Activity activity;
    WeltaNiaChannel channel;
    final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() {
        Await.platform(new File("."));
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        channel = ContextHolder.getChannel();
        channel.setListener((event, success, data) -> heard.add(event + ":" + success + ":" + data));
        channel.onInit(channel.getState());
    }

    @After
    public void tearDown() {
        PlatformStub.stop();
        TheeOperate.logout();
    }

    String last(String event) {
        Await.until(() -> heard.stream().anyMatch(h -> h.startsWith(event + ":")));
        return heard.stream().filter(h -> h.startsWith(event + ":")).reduce((a, b) -> b).get();
    }

    @Test
    public void initHandsTheGameIdAndActivityToTheProvider() {
        assertTrue(channel instanceof BR3387Channel);
        assertEquals("init:true:null", last("init"));
        assertSame(activity, OperateProvider.getInstance().gameActivity());
        assertEquals("1001", TheeOperate.getOptions().getGameId());
        assertTrue(channel.getState().initialized);
    }

    @Test
    public void loginGivesTheAccountAsUid() {
        channel.onLogin(false);
        String login = last("login");
        assertTrue(login, login.matches("login:true:u[0-9a-f]+"));
        assertTrue(TheeOperate.isLogin());
        assertNotNull(OperateProvider.getInstance().getToken());
        assertEquals(login.substring(11), channel.getState().uid);
    }

    @Test
    public void loginFailsWithAMessageWhenTheApiIsUnreachable() {
        PlatformStub.stop();
        channel.onLogin(false);
        String login = last("login");
        assertTrue(login, login.startsWith("login:false:") && login.length() > "login:false:".length());
        assertFalse(TheeOperate.isLogin());
    }

    @Test
    public void roleFieldsReachTheApiWithNullsAsEmpty() {
        WeltaNiaRole role = new WeltaNiaRole();
        role.serverId = "s1";
        role.roleName = "Hero";
        channel.onUpRole(channel.getState(), role);
        assertEquals("role:true:null", last("role"));
        Map<String, String> posted = PlatformStub.posts.get("role");
        assertEquals("s1", posted.get("server_id"));
        assertEquals("Hero", posted.get("role_name"));
        assertEquals("", posted.get("role_guild"));
    }

    @Test
    public void paymentGoesToRechargeInUnitsAndIsUnpaid() {
        WeltaNiaPay pay = new WeltaNiaPay();
        pay.productPrice = "600";
        pay.orderNum = "O-1";
        pay.roleId = "r9";
        channel.onPayment(channel.getState(), pay);
        assertEquals("payment:false:order not paid", last("payment"));
        Map<String, String> posted = PlatformStub.posts.get("recharge");
        assertEquals("6.0", posted.get("amount"));
        assertEquals("O-1", posted.get("order_num"));
        assertEquals("r9", posted.get("role_id"));
    }

    @Test
    public void logoutReachesTheGameThroughTheUserListener() {
        channel.onLogin(false);
        last("login");
        channel.onLogout(channel.getState());
        assertEquals("logout:true:null", last("logout"));
        assertFalse(TheeOperate.isLogin());
        assertFalse(channel.getState().loggedIn);
    }

    @Test
    public void exitDialogConfirmsOrCancels() {
        channel.onExit();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("exit:false:null", last("exit"));
        channel.onExit();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("exit:true:null", last("exit"));
    }

    @Test
    public void activityLifecycleReachesTheChannelHooks() {
        controller.pause().stop().destroy();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WELTANIA")) logged.add(item.msg.replaceAll("\\.\\.\\..*", ""));
        for (String hook : new String[]{"onActivityCreated", "onActivityStarted", "onActivityResumed",
                "onActivityPaused", "onActivityStopped", "onActivityDestroyed"}) {
            assertTrue(hook, logged.contains(hook));
        }
    }
}

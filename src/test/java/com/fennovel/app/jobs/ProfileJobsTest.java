/*
 * Robolectric tests that drive the profile screens against an in-process TrackerServer while
 * signed in as user 1001, checking both what the screens show and what the server's Store holds
 * afterwards. profile() reaches the profile screen through the main screen's me tab and keeps its
 * ActivityController. Each editor screen is opened from that screen, submitted, and then returned
 * from through back(), which replays the parent's lifecycle and hands over the child's result the
 * way the system would. Most checks go through Host.waitFor, since the screens change only after
 * the server has answered.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.MineInfoActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.views.wheelview.views.WheelView;
import com.fennovel.app.yunche.activity.ResetPassWordActivity;
import com.fennovel.app.yunche.activity.RestPhoneNumberActivity;
import com.fennovel.app.yunche.entity.MineInfo;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /** The me tab of the main screen, then its profile row: the profile screen, kept to come back to. */
    private static ActivityController<MineInfoActivity> profile(TrackerServer server) {
        // Signs in as the store's user keyed "1001", the same key user() reads back.
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        // The tab is switched and idled first so that the profile row exists and can take the next
        // click.
        main.findViewById(R.id.main_rb_me).performClick();
        Host.idle();
        main.findViewById(R.id.viewMineInfo).performClick();
        // Under Robolectric the click only records the intent, so the intent is checked and then
        // turned into a live screen through Host.screen.
        Intent intent = Host.started();
        assertEquals(MineInfoActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MineInfoActivity> c = Host.screen(intent);
        // Waiting for the stored nickname to appear means the profile has loaded from the server
        // before any test starts changing it.
        Host.waitFor(() -> "张三".equals(text(c.get(), R.id.etNickName)));
        return c;
    }

    /** Back from child to the screen of c: its result, then c shows again. */
    private static void back(ActivityController<? extends Activity> c, Activity child) {
        // Precondition: the child must already have finished itself, as a save or a cancel does.
        assertTrue(child.isFinishing());
        // The profile screen is stopped while the child is on top, and the result is handed to it
        // before the restart, so its resume code runs with the updated data.
        c.pause().stop();
        // A child that finished without setting a result intent gets no result call, only the
        // restart.
        if (shadowOf(child).getResultIntent() != null) {
            shadowOf(c.get()).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        }
        c.restart().start().resume();
        Host.idle();
    }

    /**
     * The server-side record read straight from the store, which shows what was actually saved
     * rather than what is displayed.
     */
    private static Store.User user(TrackerServer server) {
        return server.store().users.get("1001");
    }

    /**
     * Edits four fields in turn, each through its own editor screen, and checks the profile screen
     * and then the store after each one.
     */
    @Test
    public void profileEditsAreSavedAndShownBack() {
        TrackerServer server = Host.start();
        ActivityController<MineInfoActivity> c = profile(server);
        MineInfoActivity info = c.get();
        assertEquals("男", text(info, R.id.tvSex));
        assertEquals("138****0001", text(info, R.id.tvPhoneNumber));

        // nickname
        info.findViewById(R.id.viewNickName).performClick();
        // The screen that the row click started.
        Activity nick = Host.next();
        ((EditText) nick.findViewById(R.id.mine_account_content_text)).setText("小张");
        ((BaseActivity) nick).getNavigation().getRightButton().performClick();
        Host.waitFor(nick::isFinishing);
        back(c, nick);
        Host.waitFor(() -> "小张".equals(text(info, R.id.etNickName)));
        assertEquals("小张", user(server).userName);

        // real name
        info.findViewById(R.id.viewTrueName).performClick();
        Activity real = Host.next();
        ((EditText) real.findViewById(R.id.mine_account_content_text)).setText("张小三");
        ((BaseActivity) real).getNavigation().getRightButton().performClick();
        Host.waitFor(real::isFinishing);
        back(c, real);
        Host.waitFor(() -> "张小三".equals(text(info, R.id.tvName)));

        // sex
        info.findViewById(R.id.viewSex).performClick();
        Activity sex = Host.next();
        sex.findViewById(R.id.view_sex_female).performClick();
        sex.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(sex::isFinishing);
        back(c, sex);
        // shown from the result at once; the profile the next editor gets is reloaded after
        Host.waitFor(() -> "女".equals(text(info, R.id.tvSex))
                && "2".equals(((MineInfo) ReflectionHelpers.getField(info, "mMinfInfo")).getSex()));
        assertEquals("2", user(server).sex);

        // birthday
        info.findViewById(R.id.viewBirthday).performClick();
        FragmentActivity birth = (FragmentActivity) Host.next();
        DialogFragment picker = (DialogFragment) birth.getSupportFragmentManager().findFragmentByTag("all");
        // The year wheel starts at 1900, so index 1991 - 1900 = 91 selects 1991; the month and day
        // wheels are left where the picker opened them, which gives the 06 and 15 expected below.
        wheel(picker.getView(), 0).setCurrentItem(1991 - 1900);
        picker.getView().findViewById(R.id.views_picker_submit).performClick();
        Host.idle();
        // The editor shows the date as yyyy年MM月dd日, while the profile screen shows it as
        // yyyy-MM-dd.
        assertEquals("1991年06月15日", text(birth, R.id.tvBirthday));
        birth.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(birth::isFinishing);
        back(c, birth);
        Host.waitFor(() -> "1991-06-15".equals(text(info, R.id.tvBirthDay)));
        Store.User u = user(server);
        // All four saved fields are joined into one string, so a failure shows every one of them
        // at once.
        assertEquals("小张 张小三 2 1991-06-15", u.userName + " " + u.realUserName + " " + u.sex + " " + u.birthDay);
    }

    @Test
    public void phoneAndPasswordChangeThenSignOutAndInAgain() {
        TrackerServer server = Host.start();
        ActivityController<MineInfoActivity> c = profile(server);
        MineInfoActivity info = c.get();

        info.findViewById(R.id.viewPhoneNumber).performClick();
        Activity phone = Host.next();
        ((EditText) phone.findViewById(R.id.mAccountEdit)).setText("13900000009");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        // The app only asks the server to send a code, so the test reads the issued code from the
        // server's record for that number.
        Host.waitFor(() -> server.lastSmsCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.mValidCodeEdit)).setText(server.lastSmsCode("13900000009"));
        phone.findViewById(R.id.btNext).performClick();
        Host.waitFor(phone::isFinishing);
        back(c, phone);
        // The display keeps the first three digits and the last four: 13900000009 is shown as
        // 139****0009.
        Host.waitFor(() -> "139****0009".equals(text(info, R.id.tvPhoneNumber)));
        assertEquals("13900000009", user(server).phone);

        info.findViewById(R.id.viewChangePassWord).performClick();
        Activity pw = Host.next();
        ((EditText) pw.findViewById(R.id.mOldPassWord)).setText("abc123456");
        ((EditText) pw.findViewById(R.id.mPassWord)).setText("new_pw88");
        ((EditText) pw.findViewById(R.id.mPassWordAgin)).setText("new_pw88");
        pw.findViewById(R.id.btNext).performClick();
        Host.waitFor(pw::isFinishing);
        back(c, pw);

        info.findViewById(R.id.btn_logout).performClick();
        // Sign-out asks for confirmation in a dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.views_alert_ok).performClick();
        Host.waitFor(info::isFinishing);
        // Signing out removes the session token on the server side.
        assertTrue(server.store().tokens.isEmpty());
        Activity type = Host.next();
        assertEquals(LoginTypeActivity.class, type.getClass());
        type.findViewById(R.id.btn_login_account).performClick();
        Activity login = Host.next();
        ((EditText) login.findViewById(R.id.et_account)).setText("13900000009");
        ((EditText) login.findViewById(R.id.et_password)).setText("new_pw88");
        login.findViewById(R.id.btn_login).performClick();
        // (a request of the signed-out session may still be answered "expired" and open the chooser first)
        Host.waitFor(() -> {
            Intent next = Host.started();
            return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // Token values are user ids, so a token for 1001 shows that the new phone and password
        // signed the same account back in.
        assertTrue(server.store().tokens.containsValue("1001"));
    }

    @Test
    public void avatarIsUploadedAndSaved() throws Exception {
        TrackerServer server = Host.start();
        // The permissions are granted up front so that taking a photo is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        ActivityController<MineInfoActivity> c = profile(server);
        MineInfoActivity info = c.get();
        info.findViewById(R.id.viewHeadImage).performClick();
        // The popup offers the picture sources, and tvTake is the camera option.
        Host.popup().findViewById(R.id.tvTake).performClick();
        Host.idle();
        // the camera app, then the crop app: each writes the picture where the app asked (the crop
        // app also hands back its file)
        ShadowActivity.IntentForResult shot = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera returns RESULT_OK with no data because it has already written to the
        // EXTRA_OUTPUT location.
        picture(info, shot.intent);
        shadowOf(info).receiveResult(shot.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // a crop left with back changes nothing, and the picture can still be cropped
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        // The crop output is written again, and its file uri is returned as the result data.
        shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(info, crop.intent))));
        // The upload is complete once the stored head image name ends in _1.jpg.
        Host.waitFor(() -> user(server).headImage.endsWith("_1.jpg"));
        String url = user(server).headImage;
        // The saved address must be served from the test server's img/ path, match the one kept on
        // the phone, and name a file the server holds.
        assertTrue(url, url.startsWith(server.baseUrl() + "img/"));
        assertEquals(url, SharedPre.getInstance(info).getUserHeadImage());
        assertTrue(server.store().files.keySet().stream().anyMatch(url::endsWith));
    }

    @Test
    public void passwordRulesAndWrongOldPasswordAreRefused() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Activity pw = Host.launch(ResetPassWordActivity.class);
        String before = user(server).password;
        // Each row holds the old password, the new password, its repeat and the expected toast:
        // digits only, too short (3 characters), a mismatch, an empty old password, and a wrong
        // old password that passes the format checks.
        String[][] cases = {
                {"abc123456", "12345678", "12345678", "请输入6~16位字母、符号或数字的密码"},
                {"abc123456", "ab1", "ab1", "请输入6~16位字母、符号或数字的密码"},
                {"abc123456", "abc99999", "abc88888", "两次密码输入不一致，请确认重新输入"},
                {"", "abc99999", "abc99999", "请输入密码"},
                {"wrong1234", "abc99999", "abc99999", "原密码错误"}};
        for (String[] k : cases) {
            ((EditText) pw.findViewById(R.id.mOldPassWord)).setText(k[0]);
            ((EditText) pw.findViewById(R.id.mPassWord)).setText(k[1]);
            ((EditText) pw.findViewById(R.id.mPassWordAgin)).setText(k[2]);
            // The toast is cleared before each click, so a toast left over from the previous row
            // cannot satisfy the wait.
            ShadowToast.reset();
            pw.findViewById(R.id.btNext).performClick();
            Host.waitFor(() -> k[3].equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(pw.isFinishing());
        assertEquals(before, user(server).password);
    }

    @Test
    public void phoneChangeRefusesBadNumbersAndWrongCodes() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Activity phone = Host.launch(RestPhoneNumberActivity.class);
        EditText number = phone.findViewById(R.id.mAccountEdit);
        // Ten digits fail the format check, and the toast appears at once without any request
        // being made.
        number.setText("1390000000");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        assertEquals("格式错误，请输入11位正确的手机号", ShadowToast.getTextOfLatestToast());
        // 13800000002 already belongs to another account, so the server refuses to send a code;
        // the button stays enabled, which means no countdown was started.
        number.setText("13800000002");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        Host.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(phone.findViewById(R.id.mBtnGetCode).isEnabled());
        number.setText("13900000009");
        phone.findViewById(R.id.mBtnGetCode).performClick();
        Host.waitFor(() -> server.lastSmsCode("13900000009") != null);
        ((EditText) phone.findViewById(R.id.mValidCodeEdit)).setText("000000".equals(server.lastSmsCode("13900000009")) ? "111111" : "000000");
        phone.findViewById(R.id.btNext).performClick();
        // (the answer to the code request may come after this one)
        Host.waitFor(() -> ShadowToast.showedToast("验证码错误或已失效"));
        assertEquals("13800000001", user(server).phone);
        assertEquals("13800000001", SharedPre.getInstance(phone).getAccount());
    }

    /** Writes a small JPEG where the intent's EXTRA_OUTPUT (a FileProvider uri of the cache folder) points. */
    private static File picture(Activity a, Intent intent) throws Exception {
        // The uri's last segment names the file that the app's provider maps to the picture folder
        // under the external cache, or under the internal cache when no external one exists.
        Uri uri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File base = a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir();
        File file = new File(new File(base, "picture"), uri.getLastPathSegment());
        // The bytes begin with the JPEG start marker FF D8 and end with the end marker FF D9.
        Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9});
        return file;
    }

    /** The year (0), month (1) or day (2) wheel of a date picker dialog's view. */
    private static WheelView wheel(View root, int index) {
        // The picker layout's children are the year, month and day wheels, in that order.
        return (WheelView) ((ViewGroup) root.findViewById(R.id.views_time_picker)).getChildAt(index);
    }
}

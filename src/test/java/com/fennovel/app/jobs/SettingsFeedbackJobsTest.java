/*
 * Robolectric tests of the me tab's side screens, run against an in-process TrackerServer and
 * signed in as user 1001: the update check and download, the version history list and the
 * agreement pages, clearing the cache and sharing, message settings, account deletion, and two
 * feedback forms. The tests press views, answer dialogs and start the next screens through Host,
 * then check the toasts, the texts and the Store records. Helpers build what the system would
 * normally supply. pullUp makes a drag gesture, and pick writes real PNG files and returns them as
 * a multi-select result. photoColour and shownPhoto then let a test tell which of those pictures
 * Glide has put in a slot.
 */
package com.fennovel.app.jobs;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.fennovel.app.Host;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.settings.MoreSettingsActivity;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.modules.setting.SettingActivity;
import com.fennovel.app.modules.user.LoginTypeActivity;
import com.fennovel.app.modules.user.OpinionActivity;
import com.fennovel.app.yunche.activity.ChangePassWordActivity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Store;
import server.TrackerServer;

import static com.fennovel.app.Host.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFeedbackJobsTest {

    /** Signed in as 1001, on the me tab of the main screen. */
    private static MainActivity meTab(TrackerServer server) {
        // The me tab is opened and idled so that its rows can be clicked straight away.
        Host.signIn(server, "1001");
        MainActivity main = Host.launch(MainActivity.class);
        main.findViewById(R.id.main_rb_me).performClick();
        Host.idle();
        return main;
    }

    /** The page MyWebViewActivity loads for this intent. */
    private static String webPage(Intent intent) {
        // Launches the web screen from the intent and returns the address its WebView last loaded,
        // as recorded by the WebView shadow.
        assertEquals(MyWebViewActivity.class.getName(), intent.getComponent().getClassName());
        Activity web = Host.launch(intent);
        return shadowOf((android.webkit.WebView) web.findViewById(R.id.my_web_view)).getLastLoadedUrl();
    }

    /** A drag upwards over the view, as a finger pulls a list past its end. */
    private static void pullUp(View v) {
        Host.idleFor(100);
        long t = SystemClock.uptimeMillis();
        // The drag starts at the horizontal middle and at two thirds of the view's height.
        float x = v.getWidth() / 2f, y = v.getHeight() * 2 / 3f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 4; i++) {
            // Four moves end at the top. For a height of 300, y starts at 200 and moves to 150,
            // 100, 50 and then 0, 10 ms apart.
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y - y * i / 4, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 0, 0));
        Host.idle();
    }

    @Test
    public void aboutChecksDownloadsAndOffersTheUpdate() throws Exception {
        TrackerServer server = Host.start();
        meTab(server).findViewById(R.id.mine_about_layout).performClick();
        AboutActivity about = (AboutActivity) Host.next();
        assertEquals("当前版本1.0.0", text(about, R.id.tv_now_version));
        // up to date: nothing offered
        List<Store.Version> versions = new ArrayList<>(server.store().versions);
        // Only 1.0.0 is left in the store, the same version as the one installed, so the check
        // finds nothing newer.
        server.store().versions.removeIf(v -> !"1.0.0".equals(v.versionName));
        about.findViewById(R.id.setting_about_layout).performClick();
        Host.waitFor(() -> "当前为最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(about.getSupportFragmentManager().findFragmentByTag("DownloadDialog"));
        // a newer version: offered, then downloaded and handed to the installer
        server.store().versions.addAll(versions);
        about.findViewById(R.id.setting_about_layout).performClick();
        Host.waitFor(() -> about.getSupportFragmentManager().findFragmentByTag("DownloadDialog") != null);
        View dialog = ((DialogFragment) about.getSupportFragmentManager().findFragmentByTag("DownloadDialog")).getView();
        assertEquals("v1.1.0", ((TextView) dialog.findViewById(R.id.tv_version)).getText().toString());
        // The version on offer is also saved on the phone under AppVersionInfo.
        assertTrue(SharedPre.getInstance(about).getString("AppVersionInfo", "").contains("1.1.0"));
        dialog.findViewById(R.id.btn_update).performClick();
        // Pressing update downloads the file and then starts the installer view, which the test
        // waits for.
        Intent install = Host.waitStarted();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(C.DownloadPath + "/update/update_1.1.0.apk");
        assertTrue(apk.length() > 0);
        // Once the installer is handed the file, the dialog is gone.
        assertNull(about.getSupportFragmentManager().findFragmentByTag("DownloadDialog"));
    }

    @Test
    public void versionListPagesAndEntriesAndAgreementsOpen() {
        TrackerServer server = Host.start();
        // Adds ten versions, 1.2.0 to 1.11.0. For i = 11 the id is "9511", the name is 1.11.0 and
        // the code is "12".
        for (int i = 2; i <= 11; i++) {
            Store.Version v = new Store.Version();
            v.versionIntroduceId = "95" + i;
            v.versionName = "1." + i + ".0";
            v.versionCode = "" + (i + 1);
            v.title = "1." + i + ".0 更新";
            server.store().versions.add(v);
        }
        meTab(server).findViewById(R.id.mine_about_layout).performClick();
        AboutActivity about = (AboutActivity) Host.next();
        about.findViewById(R.id.fl_version_about).performClick();
        Activity list = Host.next();
        ListView lv = list.findViewById(android.R.id.list);
        // rows between the list's header and footer: 10 a page, the newest first
        Host.waitFor(() -> lv.getAdapter().getCount() == 12);
        // Position 1 is the first row after the header, so the newest version comes first.
        assertEquals("1.11.0 更新", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_version)).getText().toString());
        // drag on past the end: the next page, then nothing more
        pullUp(list.findViewById(R.id.plv_version));
        // Page two adds only two rows, the last ones there are.
        Host.waitFor(() -> lv.getAdapter().getCount() == 14);
        // The drag is repeated up to five times until the no-more-data toast shows, as a single
        // drag may not be taken as a pull.
        for (int i = 0; i < 5 && !"没有更多数据了".equals(ShadowToast.getTextOfLatestToast()); i++) {
            pullUp(list.findViewById(R.id.plv_version));
        }
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
        assertEquals(14, lv.getAdapter().getCount());

        // Position 1 is version 1.11.0, whose id 9511 must appear in the address that opens.
        lv.performItemClick(null, 1, 0);
        String page = webPage(Host.started());
        assertTrue(page, page.startsWith(server.baseUrl() + "static/public/introduceVersion/index.html#/richText?")
                && page.contains("versionIntroduceId=9511"));

        TextView agreements = about.findViewById(R.id.tv_user_agreement);
        // The agreement text holds two clickable spans: the first opens the user agreement and the
        // second the privacy page.
        ClickableSpan[] spans = ((Spanned) agreements.getText()).getSpans(0, agreements.length(), ClickableSpan.class);
        spans[0].onClick(agreements);
        assertTrue(webPage(Host.started()).contains("appType=TAILING-USER"));
        spans[1].onClick(agreements);
        assertTrue(webPage(Host.started()).contains("appType=TAILING-PRIVACY"));
    }

    @Test
    public void settingsClearCacheAndShareTheApp() throws Exception {
        TrackerServer server = Host.start();
        meTab(server);
        File voice = new File(RuntimeEnvironment.getApplication().getExternalCacheDir() + C.FILE_PATH, "a.amr");
        File ad = new File(RuntimeEnvironment.getApplication().getExternalCacheDir() + C.ADS_PATH, "b.png");
        voice.getParentFile().mkdirs();
        ad.getParentFile().mkdirs();
        // Writes 2048 + 1024 = 3072 bytes across the two cache folders, which the screen shows as
        // 3kB.
        Files.write(voice.toPath(), new byte[2048]);
        Files.write(ad.toPath(), new byte[1024]);
        Activity settings = Host.launch(SettingActivity.class);
        assertEquals("3kB", text(settings, R.id.clear_cache_tv));
        settings.findViewById(R.id.setting_about_clear_layout).performClick();
        // Clearing happens only after the confirm button in the dialog is pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_clean_confirm).performClick();
        assertFalse(voice.exists() || ad.exists());
        assertEquals("0kB", text(settings, R.id.clear_cache_tv));

        settings.findViewById(R.id.setting_about_share_layout).performClick();
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.views_share_grid);
        // Picks the fourth share target in the grid; sharing shows its toast and closes the
        // dialog.
        grid.performItemClick(null, 3, 3);
        Host.idle();
        assertEquals("分享到QQ成功", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void messageSettingsAreSaved() {
        TrackerServer server = Host.start();
        meTab(server);
        Activity settings = Host.launch(SettingActivity.class);
        settings.findViewById(R.id.setting_about_msg_layout).performClick();
        Activity msg = Host.next();
        CheckBox sound = msg.findViewById(R.id.common_msg_noise_cb);
        // The sound box becomes checked once the settings have loaded from the server.
        Host.waitFor(sound::isChecked);
        // This is the live map in the store, so later reads see each saved change.
        Map<String, String> conf = server.store().users.get("1001").configure;

        msg.findViewById(R.id.common_msg_alarm_tone_layout).performClick();
        ListView tones = ShadowDialog.getLatestDialog().findViewById(R.id.prompt_tone_list);
        // Choosing the row at position 2 saves a tone file name and shows that tone's label.
        tones.performItemClick(null, 2, 2);
        Host.waitFor(() -> "ordinary_3.wav".equals(conf.get("promptTone")));
        assertEquals("提示音名称2", text(msg, R.id.current_alarm_tone));

        // Each switch saves its own key as "0" straight away, without a separate save button.
        msg.findViewById(R.id.common_msg_alarm_cb).performClick();
        Host.waitFor(() -> "0".equals(conf.get("message")));
        msg.findViewById(R.id.common_msg_shake_cb).performClick();
        Host.waitFor(() -> "0".equals(conf.get("shock")));
        assertEquals("0", conf.get("message"));
        sound.performClick();
        // the settings kept on the phone follow the saved ones
        Host.waitFor(() -> "0".equals(conf.get("sound")) && !SharedPre.getInstance(msg).getNoise()
                && !SharedPre.getInstance(msg).getVibrate());

        msg.findViewById(R.id.common_msg_disturb_layout).performClick();
        Activity disturb = Host.next();
        ((CheckBox) disturb.findViewById(R.id.disturb_switch)).setChecked(true);
        disturb.findViewById(R.id.disturb_start).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(23, 30);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        disturb.findViewById(R.id.disturb_save).performClick();
        Host.waitFor(disturb::isFinishing);
        assertEquals("0 23:30 07:00", conf.get("dayall") + " " + conf.get("startTime") + " " + conf.get("endTime"));
        // The disturb screen's result is delivered by hand, and the summary it produces shows
        // whole hours only: 23:30 to 07:00 appears as 23-7.
        shadowOf(msg).receiveResult(disturb.getIntent(), shadowOf(disturb).getResultCode(), shadowOf(disturb).getResultIntent());
        assertEquals("开启 23-7", text(msg, R.id.common_msg_disturb));
    }

    @Test
    public void accountDeletionGoesThroughItsScreensAndSignsOut() {
        TrackerServer server = Host.start();
        meTab(server);
        Activity more = Host.launch(MoreSettingsActivity.class);
        more.findViewById(R.id.fl_more_settings_account).performClick();
        Activity security = Host.next();
        security.findViewById(R.id.fl_account_security_cancel).performClick();
        Activity cancel = Host.next();
        cancel.findViewById(R.id.tv_cancel_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_command_confirm).performClick();
        Activity verify = Host.next();
        EditText phone = verify.findViewById(R.id.edt_verify_account_phone);
        EditText code = verify.findViewById(R.id.edt_verify_account_code);

        // A number that belongs to a different account is refused, and the code button stays
        // enabled.
        phone.setText("13800000002");
        verify.findViewById(R.id.tv_verify_account_code).performClick();
        Host.waitFor(() -> "手机号与当前账号不一致".equals(text(verify, R.id.tv_verify_account_error)));
        assertTrue(verify.findViewById(R.id.tv_verify_account_code).isEnabled());
        phone.setText("13800000001");
        verify.findViewById(R.id.tv_verify_account_code).performClick();
        Host.waitFor(() -> server.lastSmsCode("13800000001") != null);
        // After a code is sent for the account's own number, the button is disabled.
        assertFalse(verify.findViewById(R.id.tv_verify_account_code).isEnabled());
        String sms = server.lastSmsCode("13800000001");
        // A wrong code: 000000, or 111111 when 000000 is the real code.
        code.setText("000000".equals(sms) ? "111111" : "000000");
        verify.findViewById(R.id.tv_verify_account_cancel).performClick();
        Host.waitFor(() -> "验证码错误或已失效".equals(text(verify, R.id.tv_verify_account_error)));
        // The account must still exist after the wrong code.
        assertTrue(server.store().users.containsKey("1001"));

        code.setText(sms);
        verify.findViewById(R.id.tv_verify_account_cancel).performClick();
        Host.waitFor(verify::isFinishing);
        // With the right code the account is deleted, the token kept on the phone is emptied and
        // the sign-in chooser opens.
        assertFalse(server.store().users.containsKey("1001"));
        assertEquals("", SharedPre.getInstance(verify).getToken());
        assertEquals(LoginTypeActivity.class.getName(), Host.waitStarted().getComponent().getClassName());
    }

    @Test
    public void feedbackSendsTextPhoneAndUpToFourPhotos() throws Exception {
        TrackerServer server = Host.start();
        meTab(server).findViewById(R.id.mine_feedback_layout).performClick();
        Activity types = Host.next();
        ListView lv = types.findViewById(R.id.lv_feed_back_type);
        // The four feedback types come from the server; the row at position 1 is sent later as
        // typeId 2.
        Host.waitFor(() -> lv.getAdapter().getCount() == 4);
        assertEquals("定位不准", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tvType)).getText().toString());
        lv.performItemClick(null, 1, 1);
        // The feedback form runs in ChangePassWordActivity.
        ChangePassWordActivity form = (ChangePassWordActivity) Host.next();

        // Submitting with no text is refused at once with a toast.
        form.findViewById(R.id.btSubmit).performClick();
        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
        // Three pictures picked from the first slot fill slots one to three in order.
        pick(form, R.id.ivAddImage1, 3);
        // the second slot shows the second picture picked, not the load-error image
        ImageView second = form.findViewById(R.id.ivAddImage2);
        Host.waitFor(() -> shownPhoto(second) != null);
        Bitmap shown = shownPhoto(second);
        // Checks the size and the centre pixel, so a load-error image or a different picture would
        // fail.
        assertEquals(PHOTO_WIDTH + "x" + PHOTO_HEIGHT + " " + photoColour(R.id.ivAddImage1, 1),
                shown.getWidth() + "x" + shown.getHeight() + " " + shown.getPixel(PHOTO_WIDTH / 2, PHOTO_HEIGHT / 2));
        // Only one more picture fits, so the counter reaches its limit of 4/4.
        pick(form, R.id.ivAddImage4, 2);
        assertEquals("4/4张", text(form, R.id.tvCurrentImageNum));
        // Drains the queue of started activities so that the check below sees only what the tap on
        // the full slot starts.
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // what the main screen asked for before
        }
        // With four pictures, tapping a slot opens no picker.
        form.findViewById(R.id.ivAddImage4).performClick();
        assertNull(Host.started());

        ((EditText) form.findViewById(R.id.etContent)).setText("定位偏移两百米");
        ((EditText) form.findViewById(R.id.etPhoneNum)).setText("13800000001");
        form.findViewById(R.id.btSubmit).performClick();
        Host.waitFor(form::isFinishing);
        Map<String, String> sent = server.store().feedback.get(0);
        assertEquals("feedback 2 定位偏移两百米 13800000001", sent.get("kind") + " " + sent.get("typeId") + " "
                + sent.get("content") + " " + sent.get("phone"));
        // Images are sent as a comma-separated list of keys, and each key must name a file the
        // server stored.
        String[] keys = sent.get("images").split(",");
        assertEquals(4, keys.length);
        for (String key : keys) {
            assertTrue(key, server.store().files.containsKey(key));
        }
    }

    static final int PHOTO_WIDTH = 48, PHOTO_HEIGHT = 36; // fits the 48dp slot as it is

    /** The colour of the i-th picture picked from this slot. */
    private static int photoColour(int slot, int i) {
        // Red is slot % 200 and blue is 200. Green is 60 per pick index: 0, 60 and 120 for the
        // first three pictures, so each picture of one pick has its own colour.
        return Color.rgb(slot % 200, 60 * i, 200);
    }

    /** The picture Glide put in the slot, at the end of its cross-fade from the placeholder; null: none. */
    private static Bitmap shownPhoto(ImageView slot) {
        Drawable d = slot.getDrawable();
        // A Glide cross-fade wraps the picture in a TransitionDrawable whose layer 1 is the new
        // image and layer 0 the placeholder.
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(1);
        }
        return d instanceof GlideBitmapDrawable ? ((GlideBitmapDrawable) d).getBitmap() : null;
    }

    /** Taps the add slot and picks n pictures in the system picker the image picker opens. */
    private static void pick(Activity form, int slot, int n) throws Exception {
        form.findViewById(slot).performClick();
        Activity grid = Host.next();
        // The app's picture grid asks the system picker for a result.
        ShadowActivity.IntentForResult chooser = shadowOf(grid).getNextStartedActivityForResult();
        // Consumes the same start from the application's queue of started activities, so later
        // checks of started intents do not see it.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ClipData clip = null;
        for (int i = 0; i < n; i++) {
            // Each picture is a real PNG in the cache, named after the slot and its index so that
            // files from different picks do not collide.
            File f = new File(grid.getCacheDir(), "pic" + slot + "_" + i + ".png");
            Bitmap photo = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
            photo.eraseColor(photoColour(slot, i));
            try (FileOutputStream out = new FileOutputStream(f)) {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            ClipData.Item item = new ClipData.Item(Uri.fromFile(f));
            if (clip == null) {
                // The first item creates the ClipData, and each later item is added to it, as a
                // multi-select picker returns them.
                clip = new ClipData("photos", new String[]{"image/png"}, item);
            } else {
                clip.addItem(item);
            }
        }
        Intent picked = new Intent();
        picked.setClipData(clip);
        // The picker returns OK with the clip, and the grid finishes; its own result is then
        // handed to the form.
        shadowOf(grid).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        assertTrue(grid.isFinishing());
        shadowOf(form).receiveResult(grid.getIntent(), shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        Host.idle();
    }

    @Test
    public void opinionSendsCheckedCategoriesAndTextAndRefusesNone() {
        TrackerServer server = Host.start();
        Host.signIn(server, "1001");
        Activity op = Host.launch(OpinionActivity.class);
        EditText content = op.findViewById(R.id.user_option_content);
        content.setText("希望增加围栏提醒");
        op.findViewById(R.id.bt_submit).performClick();
        assertEquals("请至少选择一项反馈类型", ShadowToast.getTextOfLatestToast());
        ((CheckBox) op.findViewById(R.id.user_opinion_list_item_track)).setChecked(true);
        ((CheckBox) op.findViewById(R.id.user_opinion_list_item_1)).setChecked(true);
        // Text made only of spaces counts as empty.
        content.setText("   ");
        op.findViewById(R.id.bt_submit).performClick();
        assertEquals("请输入您的意见", ShadowToast.getTextOfLatestToast());
        Host.idle();
        assertTrue(server.store().feedback.isEmpty());

        content.setText("希望增加围栏提醒");
        ((EditText) op.findViewById(R.id.user_option_contacts)).setText("张三");
        ((EditText) op.findViewById(R.id.user_option_phone)).setText("13800000001");
        op.findViewById(R.id.bt_submit).performClick();
        Host.waitFor(op::isFinishing);
        Map<String, String> sent = server.store().feedback.get(0);
        // The two checked boxes are sent as one comma-joined type list, together with the text,
        // the phone and the contact name.
        assertEquals("suggestion 0,3 希望增加围栏提醒 13800000001 张三", sent.get("kind") + " " + sent.get("type") + " "
                + sent.get("content") + " " + sent.get("phone") + " " + sent.get("contacts"));
    }
}

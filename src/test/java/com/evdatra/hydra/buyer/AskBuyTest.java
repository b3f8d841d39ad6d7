package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdatra.hydra.buyer.activity.askbuy.AddAskBuyActivity;
import com.evdatra.hydra.buyer.activity.askbuy.AskBuyFragment;
import com.evdatra.hydra.buyer.pub.SinglerPhotoBrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubserver.ServerData;
import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AskBuyTest extends AppTest {

    /**
     * Set by askBuyTab and read by open and by the tests' pause().resume() calls, which make the
     * tab load its list again.
     */
    private ActivityController<MainActivity> main;

    /** The ask-buy tab of the main screen after login, once its list shows. */
    private View askBuyTab() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Clicking the tab brings up the ask-buy fragment; list then waits until that fragment's
        // dataListView holds at least one row.
        main.get().findViewById(R.id.askBuyTab).performClick();
        return list(main.get(), AskBuyFragment.class);
    }

    private AddAskBuyActivity open(View button) {
        button.performClick();
        // The click only records the Intent, because Robolectric does not launch it. The form is
        // therefore built here from that Intent, with whatever extras the row or button put in it.
        return start(AddAskBuyActivity.class, nextStarted(main.get()));
    }

    private static void fill(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /**
     * Returns the text of the newest toast, which is where the form reports a failed check.
     */
    private static String save(AddAskBuyActivity a) {
        a.findViewById(R.id.saveButton).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theListPagesAndItsRowsSwitchAndDelete() throws Exception {
        // With this model the assertions below expect a first page of 10 rows, and an 11th row
        // once the next page loads.
        ServerData.copy("leads", 2, 9);
        View list = askBuyTab();
        assertEquals(10, rows(list).getChildCount());
        // The first pull-up meets an ended login and loads nothing. Only the second pull adds a
        // row, which brings the count to 11.
        pullUpFailsThenPullAgain(list);
        waitFor(() -> rows(list).getChildCount() == 11);
        // Pausing and resuming the main screen reloads the tab from its first page, so the count
        // falls back to 10.
        main.pause().resume();
        waitFor(() -> rows(list).getChildCount() == 10);
        pull(list.findViewById(R.id.dataScrollView), false);
        waitFor(() -> rows(list).getChildCount() == 11);
        // Rows are tagged with their lead's integer id, so tag 1 finds lead 1 wherever it sits in
        // the list.
        View lead1 = rows(list).findViewWithTag(1);
        assertEquals("求购不锈钢保温杯", text(lead1, R.id.askbuySubjectTextView));
        assertEquals("求购分类:日用百货", text(lead1, R.id.askbuyTypeTextView));
        assertEquals("期望价格: ¥ 15-- ¥25", text(lead1, R.id.hopePriceTextView));
        assertEquals("过期: 2030-12-31", text(lead1, R.id.outDateTextView));
        assertEquals("查看数: 12", text(lead1, R.id.viewTotalTextView));
        assertEquals("有效", text(lead1, R.id.validStatusTextView));
        lead1.findViewById(R.id.validSwitchButton).performClick();
        // The status text of the same row view changes once the server has taken the switch.
        waitFor(() -> text(lead1, R.id.validStatusTextView).equals("无效"));
        rows(list).findViewWithTag(2).findViewById(R.id.delItemButton).performClick();
        confirmDialog();
        waitFor(() -> rows(list).findViewWithTag(2) == null);
        pull(list.findViewById(R.id.dataScrollView), true);
        // The count alone cannot show that the reload happened, since 11 rows less the deleted one
        // is already 10. A row view under tag 1 that differs from lead1 proves the list was
        // rebuilt.
        waitFor(() -> rows(list).getChildCount() == 10 && rows(list).findViewWithTag(1) != lead1);
        View reloaded = rows(list).findViewWithTag(1);
        // The reloaded row comes from the server, so these checks show the switch and the deletion
        // were stored, not just drawn.
        assertEquals("无效", text(reloaded, R.id.validStatusTextView));
        assertFalse(((CheckBox) reloaded.findViewById(R.id.validSwitchButton)).isChecked());
        assertEquals(null, rows(list).findViewWithTag(2));
    }

    @Test
    public void theListArrivingAfterTheMainScreenIsGoneIsSafe() {
        login();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewGroup list;
        synchronized (ShopServer.class) { // the stand-in server answers nothing while this is held
            main.get().findViewById(R.id.askBuyTab).performClick();
            waitFor(() -> main.get().getSupportFragmentManager().findFragmentByTag("ask_buy").getView() != null);
            // Keeps the fragment's row view itself, which the answer can still fill after the
            // activity is destroyed.
            list = rows(main.get().getSupportFragmentManager().findFragmentByTag("ask_buy").getView());
            main.pause().stop().destroy();
        }
        // The seeded model's two leads reach the detached list once the lock is released. The test
        // passes if that happens without an exception.
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void theFormChecksItsFieldsBeforeSaving() {
        login();
        AddAskBuyActivity a = start(AddAskBuyActivity.class, null);
        // Each save stops at the first empty or wrong field, so filling the fields one at a time
        // walks through the checks in order.
        assertEquals("求购主题不能为空.", save(a));
        fill(a, R.id.askbuySubjectEditText, "求购电饭煲");
        assertEquals("求购分类不能为空.", save(a));
        fill(a, R.id.askbuyCategoryEditText, "家用电器");
        assertEquals("最低价格不能为空.", save(a));
        fill(a, R.id.minPriceEditText, "300");
        assertEquals("最高价格不能为空.", save(a));
        fill(a, R.id.maxPriceEditText, "200");
        // A minimum of 300 above a maximum of 200 fails the range check. Setting the maximum to
        // 300 next shows that equal prices pass.
        assertEquals("最低价格不能大于最高价格.", save(a));
        fill(a, R.id.maxPriceEditText, "300");
        assertEquals("过期日期不能为空", save(a));
        // prices are typed as whole numbers, as the form reads them: the decimal point is not taken
        ((EditText) a.findViewById(R.id.minPriceEditText)).getText().replace(0, 3, "12.5");
        assertEquals("过期日期不能为空", save(a));
        // None of the failed saves closed the form.
        assertFalse(a.isFinishing());
    }

    @Test
    public void aNewLeadIsPostedWithItsUploadedPhotoAndPickedDate() throws Exception {
        View list = askBuyTab();
        AddAskBuyActivity a = open(list.findViewById(R.id.rightButton));
        assertEquals("发布求购", text(a.getWindow().getDecorView(), R.id.titleTextView));
        fill(a, R.id.askbuySubjectEditText, "求购电饭煲");
        fill(a, R.id.askbuyCategoryEditText, "家用电器");
        fill(a, R.id.minPriceEditText, "100");
        fill(a, R.id.maxPriceEditText, "200");
        a.findViewById(R.id.chooseDateButton).performClick();
        // pickDate takes a month counted from 1 and subtracts one for DatePicker, so 2031, 1, 2
        // appears as 2031-01-02 in the list below.
        pickDate(2031, 1, 2);
        File photo = new File(a.getCacheDir(), "photo.jpg");
        // The image goes into the activity's cache directory, so a file Uri to it can be handed
        // back as the album result.
        Files.copy(new File("stubs/server/img/goods1.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        a.findViewById(R.id.uploadPhotoButton).performClick();
        assertTrue(a.findViewById(R.id.photoChooseBar).isShown());
        a.findViewById(R.id.fromAlbumButton).performClick();
        Intent pick = nextStarted(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Delivers the file Uri as if the album picker had returned it with RESULT_OK.
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        ViewGroup grid = (ViewGroup) a.findViewById(R.id.photoGridView);
        // The upload ends off the main thread. Its flag showing in the grid's single cell marks it
        // done, and only then is the lead saved.
        waitFor(() -> grid.getChildCount() == 1 && grid.findViewById(R.id.upFinishFlag).isShown());
        save(a);
        waitForToast("创建求购成功!");
        assertTrue(a.isFinishing());
        main.pause().resume();
        // Three rows are the two seeded leads plus the new one, which the list puts at the top.
        waitFor(() -> rows(list).getChildCount() == 3);
        View row = rows(list).getChildAt(0);
        assertEquals("求购电饭煲", text(row, R.id.askbuySubjectTextView));
        assertEquals("过期: 2031-01-02", text(row, R.id.outDateTextView));
        AddAskBuyActivity edit = open(row.findViewById(R.id.editButton));
        ViewGroup photos = (ViewGroup) edit.findViewById(R.id.photoGridView);
        waitFor(() -> photos.getChildCount() == 1
                && ((ImageView) photos.findViewById(R.id.photoImageView)).getDrawable() != null);
        photos.findViewById(R.id.photoImageView).performClick();
        Intent browse = nextStarted(edit);
        assertEquals(SinglerPhotoBrowseActivity.class.getName(), browse.getComponent().getClassName());
        // The browser gets the URL of the uploaded copy on the image host, not the local file.
        assertTrue(browse.getStringExtra("photo_url").startsWith("http://img.shop.example/upload/"));
    }

    @Test
    public void editingALeadSavesTheChangedFields() {
        View list = askBuyTab();
        AddAskBuyActivity a = open(rows(list).findViewWithTag(1).findViewById(R.id.editButton));
        // The save button's label shows that the form opened in edit mode.
        assertEquals("保存修改", text(a.getWindow().getDecorView(), R.id.saveButton));
        // The fields fill only after the lead has been fetched, so the subject is waited for
        // before the other fields are read.
        waitFor(() -> text(a.getWindow().getDecorView(), R.id.askbuySubjectEditText).equals("求购不锈钢保温杯"));
        assertEquals("2030-12-31", text(a.getWindow().getDecorView(), R.id.outDateEditText));
        assertEquals(1, ((ViewGroup) a.findViewById(R.id.photoGridView)).getChildCount());
        fill(a, R.id.askbuySubjectEditText, "求购玻璃保温杯");
        fill(a, R.id.maxPriceEditText, "30");
        save(a);
        waitForToast("修改求购成功!");
        main.pause().resume();
        waitFor(() -> text(rows(list).findViewWithTag(1), R.id.askbuySubjectTextView).equals("求购玻璃保温杯"));
        // The minimum of 15 is kept from the loaded lead, while the maximum changes to 30.
        assertEquals("期望价格: ¥ 15-- ¥30", text(rows(list).findViewWithTag(1), R.id.hopePriceTextView));
    }
}

/*
 * Checks the picture carousel and the photo browsers it opens. Goods detail screens fill the
 * carousel, a tap passes the URLs and the tapped index on, and the browsers refuse missing extras.
 * The carousel's auto-play runs on threads of PicPlayFragment's nested classes. autoPlay finds
 * them across the whole JVM and subtracts those alive beforehand, so leftovers from earlier tests
 * do not count. A weak reference and repeated garbage collection check that a closed many-photo
 * browser is not kept in memory.
 */
package com.evdatra.hydra.buyer;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdatra.hydra.buyer.activity.goods.GoodsDetailActivity;
import com.evdatra.hydra.buyer.pub.ExampleFragment;
import com.evdatra.hydra.buyer.pub.ListItemFragment;
import com.evdatra.hydra.buyer.pub.ManyPicBrowseActivity;
import com.evdatra.hydra.buyer.pub.PicPlayFragment;
import com.evdatra.hydra.buyer.pub.SinglerPhotoBrowseActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import cn.pedant.SweetAlert.SweetAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PicturesTest extends AppTest {

    /**
     * Base of the stub image URLs that the goods pictures point at.
     */
    private static final String IMG = "http://img.shop-service.example/img/";

    /** The carousel of a goods' detail screen, once the goods has loaded. */
    private static ArrayList<View> carousel(int goodsId) {
        GoodsDetailActivity detail = start(GoodsDetailActivity.class, intent(GoodsDetailActivity.class, "id", goodsId));
        final PicPlayFragment play = (PicPlayFragment) detail.getSupportFragmentManager().findFragmentById(R.id.picPlayFragment);
        // The image list fills once the goods has loaded, so the wait ends with the carousel
        // built.
        waitFor(() -> !play.getPhotoImageViewList().isEmpty());
        return play.getPhotoImageViewList();
    }

    /** The carousels' auto-play threads now alive, other than those given. */
    private static Set<Thread> autoPlay(Set<Thread> others) {
        Set<Thread> alive = new HashSet<>();
        // Thread.getAllStackTraces lists every live thread in the JVM; only threads whose class is
        // nested in PicPlayFragment count.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.isAlive() && t.getClass().getName().startsWith(PicPlayFragment.class.getName() + "$")) alive.add(t);
        }
        if (others != null) alive.removeAll(others);
        return alive;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void goodsPicturesOpenTheManyPhotoBrowserAtTheTappedOneWhichIsFreedWhenClosed() throws InterruptedException {
        ArrayList<View> pictures = carousel(101);
        assertEquals(2, pictures.size());
        // Tapping the second picture passes both URLs and index 1 to the browser.
        pictures.get(1).performClick();
        Intent browse = nextStarted((Activity) pictures.get(1).getContext());
        assertArrayEquals(new String[]{IMG + "goods1.png", IMG + "goods1b.png"}, browse.getStringArrayExtra("photo_url_array"));
        assertEquals(1, browse.getIntExtra("photo_id", -1));
        ActivityController<ManyPicBrowseActivity> controller = Robolectric.buildActivity(ManyPicBrowseActivity.class, browse).setup();
        ManyPicBrowseActivity many = controller.get();
        // The browser counts from 1, so index 1 of 2 shows page 2/2.
        assertEquals("2/2", text(many, R.id.curpageTextView) + "/" + text(many, R.id.countPageTextView));
        // The local variable and the controller, which also holds the activity, are cleared so
        // that only something the app keeps can hold it past destroy.
        WeakReference<ManyPicBrowseActivity> closed = new WeakReference<>(many);
        many = null;
        controller.pause().stop().destroy();
        controller = null;
        // Up to 100 rounds of idling the looper, collecting garbage and sleeping 100 ms give the
        // activity about ten seconds to be freed.
        for (int i = 0; i < 100 && closed.get() != null; i++) {
            ShadowLooper.idleMainLooper();
            System.gc();
            Thread.sleep(100);
        }
        assertNull(closed.get());
    }

    /** The slip: a goods without a picture list shows its title picture once, not twice. */
    @Test
    public void goodsWithoutPictureListShowsItsTitlePictureOnceWhichOpensTheSinglePhoto() {
        ArrayList<View> pictures = carousel(105);
        assertEquals(1, pictures.size());
        pictures.get(0).performClick();
        Intent browse = nextStarted((Activity) pictures.get(0).getContext());
        assertEquals(IMG + "goods5.png", browse.getStringExtra("photo_url"));
        // The single browser loads photo_url, and its loading view is gone once the image is in.
        final SinglerPhotoBrowseActivity single = start(SinglerPhotoBrowseActivity.class, browse);
        waitFor(() -> ((ImageView) single.findViewById(R.id.photoImageView)).getDrawable() != null);
        assertEquals(View.GONE, single.findViewById(R.id.dataLoadingView).getVisibility());
    }

    @Test
    public void photoBrowsersWithoutTheirExtrasRefuseAndClose() {
        for (Class<? extends Activity> browser : Arrays.asList(SinglerPhotoBrowseActivity.class, ManyPicBrowseActivity.class)) {
            // Toasts are reset for each browser, so the check sees this browser's toast and not
            // the one before.
            ShadowToast.reset();
            // intent(browser) carries no extras.
            Activity a = start(browser, intent(browser));
            assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
            assertTrue(a.isFinishing());
        }
    }

    @Test
    public void exampleFragmentShowsItsPartsAndItsButtonsOpenDialogsAndBrowsers() {
        Set<Thread> earlier = autoPlay(null);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = controller.get();
        ExampleFragment example = new ExampleFragment();
        // A bare FragmentActivity hosts the fragment, and commitNow adds it at once, so its child
        // fragments and views exist for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, example).commitNow();
        PicPlayFragment play = (PicPlayFragment) example.getChildFragmentManager().findFragmentById(R.id.picPlayFragment);
        assertEquals(3, play.getPhotoImageViewList().size());
        ShadowLooper.idleMainLooper();
        play.setPicUrlArray(new String[]{IMG + "goods5.png"}); // played again with one picture: one page, no auto-play
        play.startPlay();
        assertEquals(1, play.getPhotoImageViewList().size());
        // The auto-play thread started earlier must end once the carousel is played again with a
        // single picture.
        waitFor(() -> autoPlay(earlier).isEmpty());
        play.setPicUrlArray(new String[]{IMG + "goods1.png", IMG + "goods1b.png"});
        play.startPlay();
        // Two pictures start auto-play again with exactly one thread, so replaying leaves no
        // second thread running.
        waitFor(() -> autoPlay(earlier).size() == 1);
        ListItemFragment item = (ListItemFragment) example.getChildFragmentManager().findFragmentById(R.id.itemFragment);
        assertEquals("列表项目", ((TextView) item.getView().findViewById(R.id.itemLabelTextView)).getText().toString());
        assertNotNull(host.findViewById(R.id.circularImageView));

        host.findViewById(R.id.normalButton).performClick();
        // Each button's dialog is read as the latest dialog shown.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("这是一个普通消息对话框", dialog.getContentText());
        host.findViewById(R.id.warningButton).performClick();
        dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        // The warning dialog's confirm and cancel buttons each toast which button was pressed.
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals("您点击了确定按钮", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.cancel_button).performClick();
        assertEquals("您点击了取消按钮", ShadowToast.getTextOfLatestToast());

        host.findViewById(R.id.singlePhotoBrowseButton).performClick();
        assertEquals(SinglerPhotoBrowseActivity.class.getName(), nextStarted(host).getComponent().getClassName());
        host.findViewById(R.id.morePhotoBrowseButton).performClick();
        Intent many = nextStarted(host);
        assertEquals(3, many.getStringArrayExtra("photo_url_array").length);
        // The many-photo button passes three URLs and opens at index 1.
        assertEquals(1, many.getIntExtra("photo_id", -1));
        // Destroying the host must end the carousel's auto-play thread.
        controller.destroy();
        waitFor(() -> autoPlay(earlier).isEmpty());
    }
}

/*
 * Opens MirrorProducerActivity the way MainActivity starts it, for an app faked in the package
 * manager and stored in space 0, and checks what making and installing a mirror leaves behind. The
 * work runs in the background, so tests poll with MainScreen.await and the teardown waits for that
 * work to finish. A made mirror shows up in the stored list entry and as a name-newline-icon value
 * in the asm_mirrors preferences. The first package tested gets an icon grid and a name field.
 * Another package is made at once without them, and a launch request makes, installs and opens the
 * mirror with no input.
 */
package com.android.app.mirror.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.app.bean.AppItem;
import com.android.app.ui.AppViewHolder;
import com.melletro.muter.R;
import com.melletro.muter.ui.MainScreen;
import com.melletro.muter.abi.AppInfo;
import com.melletro.muter.abi.AppListStore;
import com.melletro.muter.app.platforms.ASM;
import com.melletro.muter.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MirrorProducerActivityTest {
    private Application app;

    @After
    public void awaitWorkDone() throws Exception {
        MainScreen.awaitWorkDone();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** A device app with a launcher entry, added to space 0 of the app's list. */
    private void addApp(String pkg, String label) {
        // The app is registered three ways: an installed PackageInfo carrying the label, a
        // launcher ResolveInfo for the MAIN/LAUNCHER intent limited to the package, and a space 0
        // entry in AppListStore.
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = pkg;
        launcher.activityInfo.name = pkg + ".Main";
        launcher.activityInfo.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), launcher);
        // Appends to whatever list is already stored, then writes the whole list back.
        ArrayList<AppInfo> list = AppListStore.load(app);
        list.add(new AppInfo(pkg, label, 0));
        AppListStore.save(app, list);
    }

    /** Opened from the main screen as the grid's mirror choice does. */
    private MirrorProducerActivity open(String pkg) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MirrorProducerActivity.Companion.startActivity(main, pkg, false, 0);
        // The intent is the one MainActivity actually started for a result, so the screen receives
        // the extras Companion.startActivity built.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        MirrorProducerActivity screen = Robolectric.buildActivity(MirrorProducerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Fails the test when MainScreen.await reports that the condition was not reached.
        assertTrue(MainScreen.await(done));
    }

    private AppInfo stored(String pkg) {
        return AppListStore.find(AppListStore.load(app), 0, pkg);
    }

    private String mirror(String pkg) {
        // Keys combine package and space, as pkg@0. Values are the name and icon path joined by a
        // newline, so Notes with no icon is stored as Notes followed by a newline.
        return app.getSharedPreferences("asm_mirrors", 0).getString(pkg + "@0", null);
    }

    private static String text(MirrorProducerActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void mirrorWithAChosenIconAndTypedNameIsMadeInstalledAndShownInTheGrid() throws Exception {
        addApp("com.tencent.mm", "微信");
        MirrorProducerActivity screen = open("com.tencent.mm");
        RecyclerView icons = screen.findViewById(R.id.rv_app_icon);
        // Four icons are offered; position 1 is custom_photo, as the stored icon path below shows.
        assertEquals(4, icons.getAdapter().getItemCount());
        icons.findViewHolderForAdapterPosition(1).itemView.performClick();
        ((EditText) screen.findViewById(R.id.et_app_name)).setText("工作微信");

        screen.findViewById(R.id.tv_install).performClick();
        // Waits until the status text shows completion and the list entry carries the typed name.
        waitFor(() -> text(screen, R.id.tv_make_status).equals("分身制作完成") && "工作微信".equals(stored("com.tencent.mm").getAppName()));
        assertEquals("custom_photo", stored("com.tencent.mm").getIconPath());
        assertEquals("工作微信\ncustom_photo", mirror("com.tencent.mm"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_install).getVisibility());
        assertEquals("安装", text(screen, R.id.tv_install));

        // The same button, now labelled for install, installs the mirror with install type 1 and
        // closes the screen.
        screen.findViewById(R.id.tv_install).performClick();
        waitFor(screen::isFinishing);
        assertEquals(1, stored("com.tencent.mm").getAppInstallType());
        assertTrue(ASM.isInstalled(app, "com.tencent.mm", 0));
        // A fresh grid cell bound to the stored entry shows the typed name and the chosen
        // drawable.
        AppViewHolder cell = new AppViewHolder(LayoutInflater.from(app).inflate(R.layout.item_app_grid, null));
        cell.bind(new AppItem(stored("com.tencent.mm")));
        assertEquals("工作微信", ((TextView) cell.itemView.findViewById(R.id.tv_app_name)).getText().toString());
        assertEquals(R.drawable.custom_photo, shadowOf(((ImageView) cell.itemView.findViewById(R.id.iv_app_icon)).getDrawable()).getCreatedFromResId());
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> (app.getPackageName() + ".action.refresh.app").equals(i.getAction())));
    }

    @Test
    public void nameLeftEmptyKeepsTheAppsName() throws Exception {
        addApp("com.tencent.mm", "微信");
        MirrorProducerActivity screen = open("com.tencent.mm");
        screen.findViewById(R.id.tv_install).performClick();
        waitFor(() -> mirror("com.tencent.mm") != null);
        // An empty name falls back to the installed label, and with no icon picked the icon path
        // is empty.
        assertEquals("微信", stored("com.tencent.mm").getAppName());
        assertEquals("", stored("com.tencent.mm").getIconPath());
    }

    @Test
    public void otherAppsAreMadeAtOnceWithTheMergedIcon() throws Exception {
        addApp("com.example.notes", "Notes");
        MirrorProducerActivity screen = open("com.example.notes");
        // This package gets no edit area; making starts on its own.
        assertEquals(View.GONE, screen.findViewById(R.id.cl_edit_app).getVisibility());
        waitFor(() -> ((ImageView) screen.findViewById(R.id.icon)).getDrawable() != null && mirror("com.example.notes") != null);
        assertEquals("Notes\n", mirror("com.example.notes"));
        assertEquals("分身制作完成", text(screen, R.id.tv_make_status));
        assertEquals("安装Notes分身", text(screen, R.id.tv_install));
        assertNotNull(stored("com.example.notes"));
    }

    @Test
    public void launchOfAMirrorMakesInstallsAndOpensItWithoutAScreen() throws Exception {
        addApp("com.tencent.mm", "微信");
        // The saved name and icon are set first, so the launch path must make the mirror from
        // them.
        ArrayList<AppInfo> list = AppListStore.load(app);
        list.get(0).setAppName("工作微信");
        list.get(0).setIconPath("custom_game");
        AppListStore.save(app, list);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MirrorProducerActivity.Companion.startForLaunch(main, "com.tencent.mm", 0);
        MirrorProducerActivity screen = Robolectric.buildActivity(MirrorProducerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(screen::isFinishing);
        assertEquals("工作微信\ncustom_game", mirror("com.tencent.mm"));
        assertTrue(ASM.isInstalled(app, "com.tencent.mm", 0));
        // After finishing, the screen has started the mirrored package itself.
        assertEquals("com.tencent.mm", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }
}

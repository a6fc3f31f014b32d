/*
 * Starts MainActivity under Robolectric against a local PanelServer and waits until the first
 * Toast appears. It then checks that the activity is still open, that the version label reads
 * "3.9.9G", and that the database has exactly the listed tabela_ tables. It also checks that the
 * four Handlowiec folders exist on external storage, and finally draws the whole window into a
 * PNG.
 */
package com.selvilix.handlowiec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.selvilix.handlowiec.Database.Dbase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PanelServer;

/**
 * The app's start (README, "Start"): MainActivity under Robolectric with the stand-in server on its
 * default port, where APIClient.BASE_URL points. It writes the main screen to
 * target/main-screen.png, once the licence check has had its answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void mainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before the activity is built, so MainActivity already holds it
        // when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The server must listen on DEFAULT_PORT because APIClient.BASE_URL is fixed; the finally
        // block stops it even when an assertion fails, so the port is free for the next run.
        PanelServer panel = PanelServer.start(PanelServer.DEFAULT_PORT);
        try {
            MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
            // APIClient posts Retrofit callbacks to the main looper, and Robolectric runs them
            // only when idleMainLooper is called. So each 50 ms pass both lets the network thread
            // work and drains the main queue. After 20 s the loop gives up without failing, and
            // the assertions below decide.
            long end = System.currentTimeMillis() + 20000;
            while (ShadowToast.shownToastCount() == 0 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
            }

            assertFalse(a.isFinishing());
            assertEquals("3.9.9G", ((TextView) a.findViewById(R.id.textVer)).getText().toString());
            Dbase dbase = new Dbase(app);
            dbase.open();
            // Only tables starting with "tabela" are listed, ordered by name, so the comparison
            // below ignores tables SQLite or Android add and does not depend on creation order.
            Cursor c = dbase.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' AND name LIKE 'tabela_%' ORDER BY name");
            List<String> tables = new ArrayList<>();
            while (c.moveToNext()) tables.add(c.getString(0));
            c.close();
            assertEquals(Arrays.asList("tabela_firma", "tabela_grupy", "tabela_kasa", "tabela_kasa_raport_kasowy", "tabela_klient",
                    "tabela_klient_adres_dostaw", "tabela_kpir", "tabela_login", "tabela_login_rola", "tabela_order",
                    "tabela_order_header", "tabela_order_header_pay", "tabela_sale", "tabela_stolik", "tabela_towary",
                    "tabela_towary_grupa_rabatowa", "tabela_towary_magazyn", "tabela_towary_opcje", "tabela_wz", "tabela_wz_header"), tables);
            dbase.close();
            for (String dir : new String[]{"backup", "invoice", "wz", "kp"}) {
                assertTrue(dir, new File(Environment.getExternalStorageDirectory(), "Handlowiec/" + dir).isDirectory());
            }

            View decor = a.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size; the class-level NATIVE graphics
            // mode is what makes draw fill in real pixels.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // The target folder is relative to the working directory of the run.
            new File("target").mkdirs();
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            panel.stop();
        }
    }
}

package offo.vl.ru.offo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import offo.vl.ru.offo.db.DatabaseManager;
import offo.vl.ru.offo.rest.RestClient;
import offo.vl.ru.offo.ui.SplashScreen;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in Robolectric the way Android does: App comes up from the manifest, the launcher
 * activity SplashScreen starts, and the main looper runs so each screen hands over to the next.
 * Every screen reached is printed with its visible texts. Run with
 * {@code mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void launch() throws IOException {
        App app = App.getInstance();
        // What FirebaseInitProvider does on a device.
        if (FirebaseApp.getApps(app).isEmpty()) {
            FirebaseApp.initializeApp(app);
        }
        // With -Doffo.server=http://127.0.0.1:PORT the app's own custom-URL setting points it at
        // the replacement server (offo.push.url, offo.khab.url and offo.drive.rootUrl are read
        // by the app itself).
        String server = System.getProperty("offo.server");
        if (server != null) {
            App.SHOW_CUSTOM_URLS = true;
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("savedBaseUrl", server).commit();
            RestClient.getInstance().resetClients();
        }
        // With -Dlaunch.db=FILE the device holds the database an earlier install left (an offo.db,
        // e.g. a backup the Drive stub server stored); it is reopened as a restore does.
        String db = System.getProperty("launch.db");
        if (db != null) {
            DatabaseManager.getInstance().close();
            Files.copy(Paths.get(db), app.getDatabasePath("offo.db").toPath(), StandardCopyOption.REPLACE_EXISTING);
            DatabaseManager.getInstance().onLoad();
            app.updateCalculateInfo();
        }
        Intent next = new Intent(app, SplashScreen.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int screen = 0; next != null && screen < 8; screen++) {
            Activity activity = start(next);
            print(activity);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : texts) {
            System.out.println("  " + text);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

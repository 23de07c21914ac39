/*
 * Tells App whether one of its activities is on screen: true on each resume, false on each pause.
 */
package offo.vl.ru.offo.ui;

import androidx.appcompat.app.AppCompatActivity;

import offo.vl.ru.offo.App;

public class BaseActivity extends AppCompatActivity {

    @Override
    public void onPause() {
        super.onPause();
        App.getInstance().setAppOnScreen(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getInstance().setAppOnScreen(true);
    }
}

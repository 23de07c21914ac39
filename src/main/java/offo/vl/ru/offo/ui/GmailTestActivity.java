/*
 * Declares an empty activity that has only BaseActivity's behaviour.
 */
package offo.vl.ru.offo.ui;

public class GmailTestActivity extends BaseActivity {

}

package obrinia.witcher;

import android.app.Activity;

/**
 * Target of MainGroupActivity's MENU_ACCOUNT branch. No menu item leads here and nothing says what
 * it shows, so it is a plain Activity.
 */
public class AtvLXRDH extends Activity {
}

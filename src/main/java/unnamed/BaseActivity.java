package unnamed;

import android.app.Activity;

/**
 * Base of the app's screens; all they call on it is Activity's own.
 */
public class BaseActivity extends Activity {
}

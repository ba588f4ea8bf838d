/*
 * Activity that only sets the main layout in onCreate; it keeps no state and sets no listeners.
 */
package callername.announcer.appnoti;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
    }
}

/*
 * Shows the second about screen from the about2 layout; it holds no state or logic.
 */
package obrinia.witcher;

import android.app.Activity;
import android.os.Bundle;

public class AtvAbout2 extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about2);
    }
}

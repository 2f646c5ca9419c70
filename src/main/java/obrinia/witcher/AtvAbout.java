/*
 * Shows the about screen with a fixed version string written into its text view. An inner click
 * listener can open the AtvDBKZ remote-control screen.
 */
package obrinia.witcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AtvAbout extends Activity
{
    private TextView tvSysVer;
    private MyApplication myApp; //代理
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
        
        myApp = (MyApplication) getApplication();
        
        tvSysVer = (TextView)findViewById(R.id.about_sysver);
        tvSysVer.setText("Ver.1.0.20");
    }    
    
    /**
     * Starts AtvDBKZ with an explicit intent and no extras. AtvDBKZ reads the bound room's VODNUM
     * from the shared MyApplication instead.
     */
    class ButtonControlOnListener implements View.OnClickListener
    {
        public void onClick(View v) 
        {  
                Intent intent = new Intent();
                intent.setClass(AtvAbout.this,AtvDBKZ.class);
                
                startActivity(intent);	//启动Activity  
       }
    }
    
    
}

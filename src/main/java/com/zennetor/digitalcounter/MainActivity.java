/*
 * Runs a five-digit tally counter: on-screen buttons, volume keys and menu items change
 * counter_value, and each change is shown zero-padded through return_value and saved as a string
 * under "countervalue" in the default SharedPreferences. onCreate must run first, because it
 * restores the count and the button, reminder and night-mode states from preferences. It also
 * fills the static button fields that Prefs changes through the static setters while this activity
 * is still open.
 */
package com.zennetor.digitalcounter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    /**
     * Current count. count_up wraps anything past 99999 to 0 and count_down stops at 0, so those
     * paths keep it within five digits.
     */
    private int counter_value;
    private SharedPreferences getprefs;
    private TextView counter_value_display;
    private Switch nightmode_switch;
    private boolean night_mode_enabled;
    private ConstraintLayout layout;
    /**
     * These are static so Prefs can toggle visibility through the static setters. They point at
     * the views of whichever MainActivity ran onCreate last.
     */
    private static Button reset_button;
    private static Button countdown_button;
    private static Button count_button;
    /**
     * Decides whether count_up shows the reminder dialog. It is set from the "reminder" preference
     * in onCreate and by Prefs whenever that preference changes.
     */
    private static boolean rem_enable;

    /**
     * Holds the outer activity for anonymous listeners and dialog builders, where this would refer
     * to the listener instead.
     */
    final Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        counter_value = 0;

        layout = findViewById(R.id.mainlayout);

        count_button = findViewById(R.id.count_button);
        countdown_button = findViewById(R.id.countdown_button);
        reset_button = findViewById(R.id.reset_button);

        counter_value_display = findViewById(R.id.textView);

        nightmode_switch = findViewById(R.id.switch_nightmode);
        nightmode_switch.setTextColor(Color.DKGRAY);
        counter_value_display.setTextColor(Color.DKGRAY);

        getprefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The count is stored as a string, so it is parsed back here. With no saved value it
        // starts at 0.
        counter_value = Integer.parseInt(getprefs.getString("countervalue","0"));

        counter_value_display.setText(return_value(counter_value));

        // These defaults match the ones used on first launch: reset and count-down buttons shown,
        // reminder off, night mode off.
        if(getprefs.getBoolean("reset",true)==true){
            setResetButton(true);
        }
        else{
            setResetButton(false);
        }

        if(getprefs.getBoolean("countdown",true)==true){
            setCountDownButton(true);
        }
        else{
            setCountDownButton(false);
        }

        if(getprefs.getBoolean("reminder",false)==true){
            setReminder(true);
        }
        else{
            setReminder(false);
        }

        night_mode_enabled = getprefs.getBoolean("nightmode",false);

        // setChecked runs before the listener is attached below, so restoring the saved state does
        // not write it back to preferences.
        nightmode_switch.setChecked(night_mode_enabled);

        if(night_mode_enabled==true){
            layout.setBackgroundColor(Color.BLACK);
            nightmode_switch.setTextColor(Color.WHITE);
            counter_value_display.setTextColor(Color.WHITE);
        }
        else{
            layout.setBackgroundColor(Color.WHITE);
            nightmode_switch.setTextColor(Color.DKGRAY);
            counter_value_display.setTextColor(Color.DKGRAY);
        }

        // Recolors the screen and saves the new state under "nightmode" so the next onCreate
        // restores it.
        nightmode_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked==true){
                    layout.setBackgroundColor(Color.BLACK);
                    nightmode_switch.setTextColor(Color.WHITE);
                    counter_value_display.setTextColor(Color.WHITE);

                    SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefedit.putBoolean("nightmode",true);
                    prefedit.commit();
                }

                if(isChecked==false){
                    layout.setBackgroundColor(Color.WHITE);
                    nightmode_switch.setTextColor(Color.DKGRAY);
                    counter_value_display.setTextColor(Color.DKGRAY);

                    SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                    prefedit.putBoolean("nightmode",false);
                    prefedit.commit();
                }
            }
        });

        count_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count_up();
            }
        });

        countdown_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                count_down();
            }
        });

        reset_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });

    }

    /**
     * Only stores the flag; count_up reads it on each increment.
     */
    public static void setReminder(boolean state){
        rem_enable = state;
    }

    /**
     * Requires onCreate to have assigned reset_button first. GONE also removes the button from the
     * layout rather than leaving an empty gap.
     */
    public static void setResetButton(boolean state){
        if(state==true) {
            reset_button.setVisibility(View.VISIBLE);
        }

        else if (state==false){
            reset_button.setVisibility(View.GONE);
        }
    }

    /**
     * Works the same way as setResetButton, for the count-down button.
     */
    public static void setCountDownButton(boolean state){
        if(state==true) {
            countdown_button.setVisibility(View.VISIBLE);
        }

        else if (state==false){
            countdown_button.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.setvalue:
                LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                View set_value_dialog = layoutInflaterAndroid.inflate(R.layout.set_value, null);
                AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                alertDialogBuilderUserInput.setView(set_value_dialog);

                // Looked up inside the inflated dialog view rather than the activity, and final so
                // the Set listener can read it.
                final EditText valueEdit = set_value_dialog.findViewById(R.id.setvalue);
                alertDialogBuilderUserInput
                        .setPositiveButton("Set", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,int id) {
                            // Only numbers up to 99999 are applied. Larger numbers and text that
                            // does not parse, including an empty field, close the dialog and leave
                            // the count unchanged.
                            try{
                                int setval = Integer.parseInt(valueEdit.getText().toString());
                                if(setval<=99999){
                                counter_value = setval;
                                counter_value_display.setText(return_value(counter_value));

                                SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                                prefedit.putString("countervalue",Integer.toString(counter_value));
                                prefedit.commit();
                                }
                                else{
                                dialog.cancel();
                                }
                            }catch (NumberFormatException e){
                                dialog.cancel();
                            }
                            }
                        })
                        .setNegativeButton("Cancel",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,int id) {
                                        dialog.cancel();
                                    }
                                });
                AlertDialog alertDialog=alertDialogBuilderUserInput.create();
                alertDialog.show();
                // Each branch returns false after handling its item.
                return false;

            case R.id.reset:
                reset();
                return false;
            case R.id.preferences:
                // Launched by action string rather than by class, so the target is resolved
                // through intent filters.
                startActivity(new Intent("com.zennetor.digitalcounter.PREFS"));
                return false;
            default:
                return false;
        }
    }

    //volume keys control the counter; back exits the app
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for both volume keys consumes the press, so the system volume does not
        // change. The count itself changes on key up.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case KeyEvent.KEYCODE_BACK:
                // Back ends the whole process instead of only finishing the activity.
                System.exit(0);
        }
        return false;
    }


    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Counting on key up gives exactly one step per press and release, even though key down
        // fires first.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                count_up();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                count_down();
                return true;
            default:
                return false;
        }
    }

    /**
     * Zero-pads to five characters by finding the first power of ten the value falls below. For
     * 42: 42/10 is 4 and 42/100 is 0, so it returns "000"+42, giving "00042". Values of 10000 or
     * more get no padding.
     */
    public static String return_value(int value){
        if((value/10)==0){
            return "0000"+value;
        }

        else if((value/100)==0){
            return "000"+value;
        }

        else if((value/1000)==0){
            return "00"+value;
        }

        else if ((value/10000)==0){
            return "0"+value;
        }

        return ""+value;
    }

    /**
     * Increments with wraparound, so 99999 becomes 0, then shows and saves the value. When
     * reminders are on, it also shows a dialog at each multiple of the interval.
     */
    void count_up(){
        counter_value++;
        if(counter_value>99999){
            counter_value = 0;
        }
        counter_value_display.setText(return_value(counter_value));

        // commit writes synchronously, so the stored count matches the display even if the process
        // exits right after, as it does on Back.
        SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        prefedit.putString("countervalue",Integer.toString(counter_value));
        prefedit.commit();

        if(rem_enable==true){
            //an interval of 0 would divide by zero, thus check and avoid
            if(Integer.parseInt(getprefs.getString("reminderinterval","10"))!=0) {
                // With interval 10, reaching 20 gives 20 % 10 == 0 and shows the prompt. Wrapping
                // around to 0 also matches.
                if (counter_value % Integer.parseInt(getprefs.getString("reminderinterval", "10")) == 0) {
                    LayoutInflater layoutInflaterAndroid = LayoutInflater.from(context);
                    View prompt_count_value = layoutInflaterAndroid.inflate(R.layout.prompt_layout, null);
                    AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(context);
                    alertDialogBuilderUserInput.setView(prompt_count_value);
                    TextView counter_pvalue = prompt_count_value.findViewById(R.id.countvalue);
                    // The prompt shows the raw number without the zero padding used on the main
                    // display.
                    counter_pvalue.setText("Counter Value: "+counter_value);

                    alertDialogBuilderUserInput
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alertDialog=alertDialogBuilderUserInput.create();
                    alertDialog.show();
                }
            }
        }
    }

    void count_down(){
        // At 0 a press does nothing and nothing is written, so this path never goes below zero.
        if(counter_value>0) {
            counter_value--;
            counter_value_display.setText(return_value(counter_value));

            SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
            prefedit.putString("countervalue", Integer.toString(counter_value));
            prefedit.commit();
        }
    }

    /**
     * Asks for confirmation first. Only the positive button clears and saves the count; the
     * negative button just dismisses the dialog.
     */
    void reset(){
        new AlertDialog.Builder(context)
                .setTitle("Reset Value?")
                .setMessage("Are you sure you want to reset the counter value to 0?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        counter_value = 0;
                        counter_value_display.setText(return_value(counter_value));

                        SharedPreferences.Editor prefedit = PreferenceManager.getDefaultSharedPreferences(context).edit();
                        prefedit.putString("countervalue",Integer.toString(counter_value));
                        prefedit.commit();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
    }

}

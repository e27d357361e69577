/*
 * Shows the settings screen built from R.xml.prefs and keeps MainActivity in step with it. A
 * change listener on the screen's SharedPreferences pushes the reminder flag and button visibility
 * into MainActivity's static setters. The same listener keeps the reminder interval a nonzero
 * number. It is registered in onCreate and removed in onDestroy.
 */
package com.zennetor.digitalcounter;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class Prefs extends PreferenceActivity {

    SharedPreferences sp;
    CheckBoxPreference reminder_pref;
    CheckBoxPreference reset_show;
    CheckBoxPreference countdown_show;
    EditTextPreference reminder_interval;
    SharedPreferences.OnSharedPreferenceChangeListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.prefs);

        sp = getPreferenceScreen().getSharedPreferences();
        reminder_pref = (CheckBoxPreference)findPreference("reminder");
        reminder_interval = (EditTextPreference)findPreference("reminderinterval");
        reset_show = (CheckBoxPreference)findPreference("reset");
        countdown_show = (CheckBoxPreference)findPreference("countdown");

        // The summary shows the stored interval and is refreshed whenever the interval changes.
        reminder_pref.setSummary("prompt after every "+reminder_interval.getText()+" counts");

        // The interval field can be edited only while the reminder is on; the listener repeats
        // this rule on each toggle.
        if(reminder_pref.isChecked()==true){
            reminder_interval.setEnabled(true);
        }
        else{
            reminder_interval.setEnabled(false);
        }

        listener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
                if(key.equals("reminder")){
                    if(reminder_pref.isChecked()==true){
                        reminder_interval.setEnabled(true);
                    }
                    else{
                        reminder_interval.setEnabled(false);
                    }
                    MainActivity.setReminder(reminder_pref.isChecked());
                }
                else if(key.equals("reminderinterval")){
                    // Zero or non-numeric input is replaced with 10. setText stores that value and
                    // fires this listener again, and on that pass 10 is kept. This matches the
                    // zero check in count_up.
                    try {
                        if(Integer.parseInt(reminder_interval.getText().toString()) ==0){
                            reminder_interval.setText("10");
                        }
                    }
                    catch (NumberFormatException e){
                        reminder_interval.setText("10");
                    }
                    reminder_pref.setSummary("prompt after every "+reminder_interval.getText()+" counts");
                }
                else if(key.equals("reset")){
                    if(reset_show.isChecked()==true){
                        MainActivity.setResetButton(true);
                    }
                    else{
                        MainActivity.setResetButton(false);
                    }
                }
                else if(key.equals("countdown")){
                    if(countdown_show.isChecked()==true){
                        MainActivity.setCountDownButton(true);
                    }
                    else{
                        MainActivity.setCountDownButton(false);
                    }
                }
            }
        };
        // Keys reported here are the same ones MainActivity reads: reminder, reminderinterval,
        // reset and countdown.
        sp.registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pairs with the registration in onCreate, so callbacks stop once this screen is
        // destroyed.
        sp.unregisterOnSharedPreferenceChangeListener(listener);
    }

}

/*
 * Collects a teacher's registration details in a modal dialog and registers them with the cloud
 * service. Tapping the register container reads the eight text fields into a parameter map and
 * starts a CloudPostTask. Its callback runs after a successful response and closes the form only
 * when both id and pin came back; it then stores them in the app's private preferences and shows
 * them in a second alert that cannot be cancelled. Callers construct the object and then call
 * show.
 */
package com.belvanor.belvanor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.common.base.Function;

import java.util.HashMap;
import java.util.Map;

class RegistrationDialog {

    private final Activity activity;
    private final Dialog dialog;

    public RegistrationDialog(Activity activity) {

        this.activity = activity;

        dialog = new Dialog(this.activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.register);
        // With back and outside taps disabled, the form closes only through dismiss in the
        // registration callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        LinearLayout container = dialog.findViewById(R.id.idRegisterAccountContainer);
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The fields are read on each click, so the current text is sent; any empty field
                // stops the request in CloudPostTask's constructor.
                EditText meLastName = dialog.findViewById(R.id.edRegLastName);
                EditText meFirstName = dialog.findViewById(R.id.edRegFirstName);
                EditText meMiddleName = dialog.findViewById(R.id.edRegMiddleName);
                EditText meMail = dialog.findViewById(R.id.edRegMail);
                EditText meCity = dialog.findViewById(R.id.edRegCity);
                EditText meSchool = dialog.findViewById(R.id.edRegSchool);
                EditText meSchoolNumber = dialog.findViewById(R.id.edRegSchoolNumber);
                EditText meSubject = dialog.findViewById(R.id.edRegSubject);

                Map<String,String> params = new HashMap<>();
                params.put("lastname",meLastName.getText().toString());
                params.put("firstname",meFirstName.getText().toString());
                params.put("middlename",meMiddleName.getText().toString());
                params.put("mail",meMail.getText().toString());
                params.put("city",meCity.getText().toString());
                params.put("school",meSchool.getText().toString());
                params.put("schoolnumber",meSchoolNumber.getText().toString());
                params.put("subject",meSubject.getText().toString());

                // CloudPostTask may swap this URL's scheme and host for a value stored in
                // preferences.
                CloudPostTask task = new CloudPostTask(activity, "https://cloud.example/api/register.php", params, new Function<Map<String, Object>, Void>() {
                    @Override
                    public Void apply(Map<String, Object> map) {

                        // If either key is missing, the form stays open for another try;
                        // CloudPostTask has already shown the server's message as a toast.
                        if(map.get("id") != null && map.get("pin") != null) {

                            dialog.dismiss();

                            // The casts expect org.json to have parsed both values as Integer.
                            int id = (Integer)map.get("id");
                            int pin = (Integer)map.get("pin");

                            SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putInt("TEACHER_BELVANOR_ID_KEY",id);
                            editor.putInt("TEACHER_BELVANOR_ID_PIN",pin);
                            // apply updates the in-memory preferences at once and writes them to
                            // disk in the background.
                            editor.apply();

                            showIdDialog(id,pin);
                        }

                        return null;
                    }
                });
                task.execute((Void)null);
            }
        });
    }

    private void showIdDialog(int id, int pin) {

        AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(activity,android.R.style.Theme_Material_Light_Dialog_Alert);

        String text = String.format("Запишите ваши Nimbus ID и PIN, они пригодятся в будущем\n\nNimbus ID: %d\nPIN: %d",id,pin);

        dlgAlert.setMessage(text);
        // The listener is empty because pressing the button already closes the alert, and with
        // cancel disabled that is the only way to close it.
        dlgAlert.setPositiveButton("OK",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        AlertDialog alert = dlgAlert.create();
        alert.setCanceledOnTouchOutside(false);
        alert.setCancelable(false);
        alert.show();
    }

    public void show() {
        dialog.show();
    }
}

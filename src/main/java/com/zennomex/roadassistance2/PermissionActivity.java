/*
 * Fills the five form fields from BaseActivity's static profile fields on creation. On confirm, it
 * returns whatever the fields then hold as string extras, pairing each field with the extra name
 * at the same position in EXTRAS.
 */
package com.zennomex.roadassistance2;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Asks consent to send the help SMS with the profile values from BaseActivity's fields. The confirm
 * button returns them as shown; back leaves the result cancelled.
 */
public class PermissionActivity extends AppCompatActivity {
    /**
     * FIELD_IDS, EXTRAS and the values array in onCreate are matched by index, so all three must
     * keep the same order and length.
     */
    private static final int[] FIELD_IDS = {R.id.name, R.id.phone, R.id.vehicle_number, R.id.vehicle_mark,
            R.id.vehicle_model};
    private static final String[] EXTRAS = {"Name", "Phone", "Vehicle number", "Vehicle mark", "Vehicle model"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form);
        String[] values = {BaseActivity.fieldName, BaseActivity.fieldPhone, BaseActivity.fieldVehicleID,
                BaseActivity.fieldVehicleMark, BaseActivity.fieldVehicleModel};
        for (int i = 0; i < FIELD_IDS.length; i++)
            ((EditText) findViewById(FIELD_IDS[i])).setText(values[i]);
    }

    public void onClick(View v)
    {
        Intent data = new Intent();
        for (int i = 0; i < FIELD_IDS.length; i++)
            data.putExtra(EXTRAS[i], ((EditText) findViewById(FIELD_IDS[i])).getText().toString());
        // The result is always RESULT_OK and no field is checked, so a cleared field goes back as
        // an empty string.
        setResult(RESULT_OK, data);
        finish();
    }
}

/*
 * Shows a fixed layout, set during the base class's pre-create hook.
 */
package com.galrero.pbmobile;

public class PbStrandHoggActivity extends PbBaseActivity {

    @Override
    public void onPreCreated() {
        super.onPreCreated();
        setContentView(R.layout.activity_pb_strand_hogg);
    }
}

/*
 * Saves the attribute screen's edits when the inputs pass validation. The alias and the three
 * gauge limits go into the private preferences file, after which the variable file is reloaded and
 * the screen closes. If validation fails, the screen stays open and nothing is written.
 */
package dorvitro.software.DataRecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

final class OkClickListener
    implements android.view.View.OnClickListener
{

    OkClickListener(Variables_Attribute_Activity variables_attribute_activity)
    {
        activity = variables_attribute_activity;
    }

    public final void onClick(View view)
    {
        Main_service.preferences = activity.getSharedPreferences("personal_config.xml", Context.MODE_PRIVATE);
        if(activity.validateInputs())
        {
            SharedPreferences.Editor editor = Main_service.preferences.edit();
            // For example, a variable named N gets the keys N, N|min, N|2nd and N|max.
            editor.putString(activity.varName, activity.varAlias);
            editor.putFloat(activity.varName + "|min", activity.minValue);
            editor.putFloat(activity.varName + "|2nd", activity.secondValue);
            editor.putFloat(activity.varName + "|max", activity.maxValue);
            // commit writes synchronously, so the reload below sees the new values.
            editor.commit();
            Main_service.preferences = activity.getSharedPreferences("personal_config.xml", Context.MODE_PRIVATE);
            Main_service.loadVariableFile();
            activity.finish();
        }
    }

    final Variables_Attribute_Activity activity;
}

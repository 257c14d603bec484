/*
 * Shows a short toast whose view is the inflated toast_view layout holding the given text.
 */
package uz.sapphire.assorty.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import uz.sapphire.assorty.R;

public class Notif {

    private static TextView mToastView;
    private static Toast mToast;

    public static void makeText (Context context, String text) {
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        mToastView = (TextView) LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        mToastView.setText(text);
        mToast = new Toast(context);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.setView(mToastView);
        mToast.show();
    }
}
